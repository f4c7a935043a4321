/*
 * Gson-mapped wrapper carrying a single points value as a double.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class PointsHolder {
    @SerializedName("points")
	public double points;
}

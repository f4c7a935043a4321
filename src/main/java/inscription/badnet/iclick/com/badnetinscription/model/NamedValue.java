/*
 * Gson-mapped name paired with a numeric double value.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class NamedValue {
    @SerializedName("name")
	public String name;
    @SerializedName("value")
	public double value;
}

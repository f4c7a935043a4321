/*
 * Gson-mapped venue naming a location and its sport halls; toString shows just the location, which
 * may be null.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Venue {
    @SerializedName("location")
	public String location;
    @SerializedName("sporthalls")
	public List<SportHall> halls;

	@Override
	public String toString() {
		return location;
	}
}

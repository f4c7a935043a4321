/*
 * Gson-mapped sport hall with address, city, integer postcode, courts kept as a string and its
 * opening Schedule entries.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SportHall {
    @SerializedName("id")
	public String id;
    @SerializedName("name")
	public String name;
    @SerializedName("adress")
	public String address;
    @SerializedName("city")
	public String city;
    @SerializedName("postcode")
	public int postcode;
    @SerializedName("courts")
	public String courts;
    @SerializedName("schedules")
	public List<Schedule> schedules;
}

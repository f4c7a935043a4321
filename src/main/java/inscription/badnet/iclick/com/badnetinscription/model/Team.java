/*
 * Gson-mapped team entry with rounds, next tie, association and captain. Its label helpers append
 * the team number to the stamp or name unless that text already ends with the same digit.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Team {
    @SerializedName("id")
	public String id;
    @SerializedName("nexttie")
	public Match nextTie;
    @SerializedName("stamp")
	private String stamp;
    @SerializedName("rounds")
	public List<Round> rounds;
    @SerializedName("number")
	public int number;
    @SerializedName("name")
	public String name;
    @SerializedName("numasso")
    public String numAsso;
    @SerializedName("captainlicence")
	public String captainLicence;
    @SerializedName("event")
	public Tournament event;

	public String getStamp() {
		return stamp;
	}

	/**
	 * A null stamp gives a space then the number, and a number of 0 is never appended. For
	 * example, ABC2 with number 2 stays ABC2 and ABC with 2 becomes ABC 2. A number of 12 is
	 * always appended, since only one character is compared.
	 */
	public String getLabel() {
		if (stamp == null) {
            return " " + number;
        }

        try {
            // the stamp may already end with the team number
            if (stamp.length() > 0 && Integer.parseInt(String.valueOf(stamp.charAt(stamp.length() - 1))) == number) {
				return stamp;
			}

            if (number == 0) {
                return stamp;
            }

            return stamp + " " + number;
        } catch (NumberFormatException e) {
            if (number == 0) {
                return stamp;
            }

            return stamp + " " + number;
        }
    }

    public String getNameWithNumber() {
        // Follows the same rule as getLabel but without the null and zero cases; name must be
        // non-empty, because charAt then throws an exception the catch does not handle.
        try {
            if (Integer.parseInt(String.valueOf(name.charAt(name.length() - 1))) == number) {
				return name;
			}
            return name + " " + number;
        } catch (NumberFormatException e) {
            return name + " " + number;
        }
    }
}

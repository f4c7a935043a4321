/*
 * Gson-mapped wrapper around a single message string.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class Notice {
    @SerializedName("message")
	public String message;
}

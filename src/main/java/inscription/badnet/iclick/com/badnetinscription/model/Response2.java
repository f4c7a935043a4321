/*
 * Gson-mapped wrapper whose message key holds a SelectableMember object.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class Response2 {
    @SerializedName("message")
	public SelectableMember message;
}

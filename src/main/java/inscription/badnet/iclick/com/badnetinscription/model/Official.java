/*
 * Gson-mapped association official; the two-argument constructor sets only function and mail,
 * leaving both name fields null.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class Official {
    @SerializedName("function")
    public String function;
    @SerializedName("firstname")
    public String firstName;
    @SerializedName("lastname")
    public String lastName;
    @SerializedName("mail")
    public String mail;

    public Official(String function, String mail) {
        this.function = function;
        this.mail = mail;
    }
}

/*
 * Gson-mapped account payload carrying mail, licence, password and a date of birth held as a long.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class Account {

    @SerializedName("mail")
    public String mail;

    @SerializedName("licence")
    public String licence;

    @SerializedName("password")
    public String password;

    @SerializedName("dob")
    public long dob;
}

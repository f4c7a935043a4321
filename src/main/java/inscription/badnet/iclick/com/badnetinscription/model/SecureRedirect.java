/*
 * Gson-mapped holder for one secure-mode redirect URL read from the SecureModeRedirectURL key.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class SecureRedirect {
    @SerializedName("SecureModeRedirectURL")
    public String secureModeRedirectUrl;
}

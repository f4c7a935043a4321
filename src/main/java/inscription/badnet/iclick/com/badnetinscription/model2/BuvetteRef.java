/*
 * Holds one Wallet that Gson maps to and from the JSON key "buvette".
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Wallet;

public class BuvetteRef {

    @SerializedName("buvette")
    public Wallet buvette;

}

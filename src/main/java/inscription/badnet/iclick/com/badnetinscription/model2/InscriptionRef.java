/*
 * Holds one InscriptionData object that Gson binds to the JSON key "inscription".
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.InscriptionData;

public class InscriptionRef {

    @SerializedName("inscription")
    public InscriptionData inscription;

}

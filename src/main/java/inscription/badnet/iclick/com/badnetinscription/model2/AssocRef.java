/*
 * Carries a single Association, bound by Gson to the JSON key "asso" in both directions.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Association;

public class AssocRef {

    @SerializedName("asso")
    public Association asso;

}

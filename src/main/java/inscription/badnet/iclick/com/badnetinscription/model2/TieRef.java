/*
 * Holds one Match that Gson maps to the JSON key "tie".
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Match;

public class TieRef {
    @SerializedName("tie")
    public Match tie;
}

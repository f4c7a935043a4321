/*
 * Holds one Match2 that Gson maps to the JSON key "match".
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Match2;

public class MatchRef {

    @SerializedName("match")
    public Match2 match;

}

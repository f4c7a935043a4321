/*
 * Wraps Round objects under the JSON key "rounds"; the constructor keeps the caller's list itself,
 * so changes on either side are shared.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Round;

import java.util.List;

public class RoundList {

    @SerializedName("rounds")
    public List<Round> rounds;

    public RoundList(List<Round> r){
        this.rounds = r;
    }

}

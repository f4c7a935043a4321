/*
 * Wraps TieResult entries under the JSON key "teamranks"; the constructor stores the passed list
 * as is, null included, without copying.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.TieResult;

import java.util.List;

public class TeamRankList {

    @SerializedName("teamranks")
    public List<TieResult> teamRanks;

    public TeamRankList(List<TieResult> t){
        this.teamRanks = t;
    }


}

/*
 * Match objects exchanged under the JSON key "ties" are held in this list.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Match;

import java.util.List;

public class TieList {
    @SerializedName("ties")
    public List<Match> ties;
}

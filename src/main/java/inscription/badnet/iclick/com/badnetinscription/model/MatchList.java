/*
 * Holds the list of matches that Gson reads from the "matchs" key.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MatchList
{
    @SerializedName("matchs")
    public List<Match2> matches;
}

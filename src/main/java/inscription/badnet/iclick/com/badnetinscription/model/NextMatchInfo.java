/*
 * Carries two Match2 entries, nextmatch and nextmatchplayer, plus a long advance value, all read
 * by Gson.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class NextMatchInfo
{
    @SerializedName("nextmatch")
    public Match2 nextMatch;

    @SerializedName("nextmatchplayer")
    public Match2        nextMatchPlayer;

    @SerializedName("advance")
    public long          advance;

}

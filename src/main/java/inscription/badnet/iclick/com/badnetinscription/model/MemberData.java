/*
 * Groups a Player with lists of Team and Tournament objects, which Gson reads from the keys
 * member, teams and events.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MemberData
{
    @SerializedName("member")
    public Player            member;
    @SerializedName("teams")
    public List<Team>        teams;
    @SerializedName("events")
    public List<Tournament> events;
}

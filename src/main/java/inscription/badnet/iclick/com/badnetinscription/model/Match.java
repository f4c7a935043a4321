/*
 * Match within a tie round, with its teams, both team scores, place, name and schedule time;
 * equals treats matches with the same id as equal.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Match
{
    @SerializedName("id")
    public String id;
    @SerializedName("roundid")
    public String roundId;
    @SerializedName("teams")
    public List<Team> teams;
    @SerializedName("scoreteam1")
    public int scoreTeam1;
    @SerializedName("scoreteam2")
    public int scoreTeam2;
    @SerializedName("place")
    public String place;
    @SerializedName("tieround")
    public TieRound tieRound;
    @SerializedName("name")
    public String name;
    @SerializedName("schedule")
    public long schedule;

    @Override
    public boolean equals(Object o)
    {
        // Reads the other match's id first, so if that id is null a NullPointerException is thrown
        // here.
        if (o instanceof Match)
            return ((Match)o).id.equals(id);

        return false;
    }
}

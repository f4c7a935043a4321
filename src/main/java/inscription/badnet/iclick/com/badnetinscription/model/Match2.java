/*
 * Describes one match as received by Gson: its id, ranking flags, points, number, score, court,
 * discipline, the two pairs, draw, round, tie, result, timing, order, event name, code and sports
 * hall. Equality rests on matchId alone. copyFrom refreshes an existing instance in place from
 * another one, so holders of this object see the new data without replacing their reference.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class Match2
{
    @SerializedName("id")
    public String        matchId;
    @SerializedName("isranked")
    public boolean       isRanked;
    @SerializedName("isic")
    public boolean       isIc;
    @SerializedName("points")
    public double        points;
    @SerializedName("pointsmax")
    public double        pointsMax;
    @SerializedName("number")
    public int           number;
    @SerializedName("score")
    public String        score;
    @SerializedName("court")
    public int           court;
    @SerializedName("discipline")
    public Discipline    discipline;
    @SerializedName("pair1")
    public Pair          pair1;
    @SerializedName("pair2")
    public Pair          pair2;
    @SerializedName("status")
    public int           status;
    @SerializedName("draw")
    public Draw          draw;
    @SerializedName("round")
    public Round     round;
    @SerializedName("tie")
    public Match         tie;
    @SerializedName("result")
    public int           result;
    @SerializedName("pairwinner")
    public int           pairWinner;
    @SerializedName("begin")
    public long          begin;
    @SerializedName("end")
    public long          end;
    @SerializedName("order")
    public int           order;
    @SerializedName("islowest")
    public boolean       isLowest;

    @SerializedName("eventname")
    public String        eventName;
    @SerializedName("code")
    public int code;
    @SerializedName("sporthall")
    public SportHall     sporthall;

    @SerializedName("showForOwnMatches")
    public boolean showForOwnMatches;

    /**
     * Needs a non-null matchId on this side. Any Match2 with an equal id counts as equal whatever
     * its other fields hold, and a null obj fails the instanceof test and gives false.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Match2))
        {
            return false;
        }
        return matchId.equals(((Match2) obj).matchId);
    }

    // Copies every field except status and showForOwnMatches
    public void copyFrom(Match2 match2)
    {
        // Object fields such as discipline, pair1, pair2, draw, round, tie and sporthall are
        // assigned by reference, so both matches share those objects afterwards.
        matchId = match2.matchId;
        isRanked = match2.isRanked;
        isIc = match2.isIc;
        points = match2.points;
        pointsMax = match2.pointsMax;
        number = match2.number;
        score = match2.score;
        court = match2.court;
        discipline = match2.discipline;
        pair1 = match2.pair1;
        pair2 = match2.pair2;
        draw = match2.draw;
        round = match2.round;
        tie = match2.tie;
        eventName = match2.eventName;
        result = match2.result;
        pairWinner = match2.pairWinner;
        begin = match2.begin;
        end = match2.end;
        order = match2.order;
        isLowest = match2.isLowest;
        code = match2.code;
        sporthall = match2.sporthall;
    }
}

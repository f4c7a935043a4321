/*
 * Records a points amount and a rank under one RankDefinition; Gson maps amount from the key
 * "point" and rankDefinition from the key "ranking".
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class RankingEntry
{
    @SerializedName("point")
    public double amount;
    @SerializedName("rank")
    public int rank;
    @SerializedName("ranking")
    public RankDefinition rankDefinition;

    public RankingEntry(double amount, int rank, RankDefinition rankDefinition)
    {
        this.amount = amount;
        this.rank = rank;
        this.rankDefinition = rankDefinition;
    }
}

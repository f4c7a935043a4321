/*
 * Gson-mapped points value for one discipline, together with the rank definition that applies to
 * it.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class MatchRank {
    @SerializedName("rankdef")
	public RankDefinition rankDef;
    @SerializedName("points")
	public double points;
    @SerializedName("discipline")
	public Discipline discipline;
}

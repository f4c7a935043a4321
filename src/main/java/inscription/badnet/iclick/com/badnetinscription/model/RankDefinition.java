/*
 * Gson-mapped ranking level with point and rank bounds. copy builds a field-by-field duplicate,
 * and clone delegates to it.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class RankDefinition {
	/**
	 * id and name start empty rather than null, so a fresh instance reads as having no name in
	 * Ranking.isEmpty.
	 */
	@SerializedName("id")
	public String id = "";
    @SerializedName("system")
	public double system;
    @SerializedName("maxpoint")
	public double maxPoint;
    @SerializedName("minpoint")
	public double minPoint;
    @SerializedName("name")
	public String name = "";
    @SerializedName("minrank")
	public int minRank;
    @SerializedName("maxrank")
	public int maxRank;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public RankDefinition copy() {
		RankDefinition rankDef = new RankDefinition();
		rankDef.id = id;
		rankDef.name = name;
		rankDef.system = system;
		rankDef.minPoint = minPoint;
		rankDef.maxPoint = maxPoint;
		rankDef.minRank = minRank;
		rankDef.maxRank = maxRank;
		return rankDef;
	}

	/**
	 * Returns an empty string instead of null when JSON sets the name to null.
	 */
	@Override
	public String toString() {
		return name != null ? name : "";
	}
}

/*
 * Gson-mapped standing of a pair or team in a round, with tieWin, tieLoose and tieEqual counts,
 * points and rank. The constructor sets only rank.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class TieResult {
    @SerializedName("tiewin")
	public int tieWin;
    @SerializedName("tieloose")
	public int tieLoose;
    @SerializedName("tieequal")
	public int tieEqual;
    @SerializedName("points")
	public int points;
    @SerializedName("round")
	public Round round;
    @SerializedName("pair")
	public Pair pair;
    @SerializedName("team")
	public Team team;
    @SerializedName("rank")
	public int rank;

	public TieResult(int i) {
		rank = i;
	}
}

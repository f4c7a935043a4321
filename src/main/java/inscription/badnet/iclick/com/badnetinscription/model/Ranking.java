/*
 * Gson-mapped player ranking holding points, rank numbers, lowest-point records and a
 * RankDefinition for each of single, double and mixed, plus an age category. copy builds a new
 * Ranking by copying primitives and calling copy on each nested object. getRankingFor picks one
 * discipline's figures, and isEmpty tells whether any points or ranking names are present.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

public class Ranking {
	@SerializedName("pointssingle")
	public double pointsSingle;
	@SerializedName("pointsdouble")
	public double pointsDouble;
	@SerializedName("pointsmixed")
	public double pointsMixed;
	@SerializedName("ranksingle")
	public int rankSingle;
	@SerializedName("rankdouble")
	public int rankDouble;
	@SerializedName("rankmixed")
	public int rankMixed;
	@SerializedName("update")
	public long updateDate;
	@SerializedName("lowestmixedpoints")
	public double lowestMixedPoints;
	@SerializedName("lowestdoublepoints")
	public double lowestDoublePoints;
	@SerializedName("lowestsinglepoints")
	public double lowestSinglePoints;
	@SerializedName("lowestsingledate")
	public long lowestSingleDate;
	@SerializedName("lowestdoubledate")
	public long lowestDoubleDate;
	@SerializedName("lowestmixeddate")
	public long lowestMixedDate;
	@SerializedName("tocter")
	public int tocter;
	/**
	 * Nested objects start non-null, so copy and isEmpty can dereference them on a freshly built
	 * instance.
	 */
	@SerializedName("catage")
	public AgeCategory categoryAge = new AgeCategory();
	@SerializedName("rankingdouble")
	public RankDefinition rankingDouble = new RankDefinition();
	@SerializedName("rankingmixed")
	public RankDefinition rankingMixed = new RankDefinition();
	@SerializedName("rankingsingle")
	public RankDefinition rankingSingle = new RankDefinition();

	/**
	 * Delegates to copy instead of Object.clone, so nested objects are passed through their own
	 * copy methods rather than shared.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public Ranking copy() {
		Ranking ranking = new Ranking();
		ranking.pointsSingle = pointsSingle;
		ranking.pointsMixed = pointsMixed;
		ranking.pointsDouble = pointsDouble;
		ranking.tocter = tocter;
		ranking.rankDouble = rankDouble;
		ranking.rankSingle = rankSingle;
		ranking.rankMixed = rankMixed;
		ranking.updateDate = updateDate;
		ranking.lowestMixedPoints = lowestMixedPoints;
		ranking.lowestDoublePoints = lowestDoublePoints;
		ranking.lowestSinglePoints = lowestSinglePoints;
		ranking.lowestSingleDate = lowestSingleDate;
		ranking.lowestDoubleDate = lowestDoubleDate;
		ranking.lowestMixedDate = lowestMixedDate;
		ranking.categoryAge = categoryAge.copy();
		ranking.rankingDouble = rankingDouble.copy();
		ranking.rankingMixed = rankingMixed.copy();
		ranking.rankingSingle = rankingSingle.copy();
		return ranking;
	}

	/**
	 * Maps the discipline id to the single, double or mixed triple of points, rank and definition.
	 * Men's, women's and open variants share one triple, and any other id falls back to single.
	 */
	public RankingEntry getRankingFor(Discipline discipline) {
		int discId = discipline.id;
		if (discId == PaymentResultCodes.SINGLE_MEN || discId == PaymentResultCodes.SINGLE_WOMEN || discId == PaymentResultCodes.SINGLE) {
			return new RankingEntry(pointsSingle, rankSingle, rankingSingle);
		} else if (discId == PaymentResultCodes.DOUBLE_MEN || discId == PaymentResultCodes.DOUBLE_WOMEN || discId == PaymentResultCodes.DOUBLE) {
            return new RankingEntry(pointsDouble, rankDouble, rankingDouble);
        } else if (discId == PaymentResultCodes.MIXED) {
            return new RankingEntry(pointsMixed, rankMixed, rankingMixed);
        }
        return new RankingEntry(pointsSingle, rankSingle, rankingSingle);
	}

    /**
     * True only when all three point totals are zero and all three definition names are empty; it
     * requires non-null definitions and names.
     */
    public boolean isEmpty() {
        if (pointsSingle != 0) {
            return false;
        }
        if (pointsDouble != 0) {
            return false;
        }
        if (pointsMixed != 0) {
            return false;
        }
        if (!rankingSingle.name.isEmpty()) {
            return false;
        }
        if (!rankingDouble.name.isEmpty()) {
            return false;
        }
        if (!rankingMixed.name.isEmpty()) {
            return false;
        }
        return true;
    }
}

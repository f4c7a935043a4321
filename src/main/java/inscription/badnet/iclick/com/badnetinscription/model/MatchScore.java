/*
 * Holds up to three set scores for two sides, with -1 marking a score not entered, and derives the
 * winning side from them. computeWinner classifies sets through compareSet, which builds on
 * comparePoints, and stores the outcome in pairWinner. describe reads pairWinner, so it prints
 * nothing until pairWinner holds 1 or 2.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class MatchScore {
    @SerializedName("pairwinner")
	public int pairWinner;

    @SerializedName("ab")
	public boolean ab;
    
    @SerializedName("wo")
	public boolean wo;

    private int unset = -1;

    private int tie = 0;

    private int firstSide = 1;

    private int secondSide = 2;

    @SerializedName("set11")
	public int set11 = -1;

    @SerializedName("set12")
	public int set12 = -1;

    @SerializedName("set13")
	public int set13 = -1;

    @SerializedName("set21")
	public int set21 = -1;

    @SerializedName("set22")
	public int set22 = -1;

    @SerializedName("set23")
	public int set23 = -1;

    /**
     * Without ab, two sets won by the same side decide the match only when no third-set score is
     * entered, and split sets need a decided third set. For example, 21-15, 21-18 gives 1, and
     * 21-15, 15-21, 21-10 gives 1. Anything undecided returns -1 with pairWinner left at 0.
     */
    public int computeWinner() {
        int result = unset;
		if (!ab) {
			pairWinner = 0;
			int set1 = compareSet(set11, set21);
			int set2 = compareSet(set12, set22);
			int set3 = compareSet(set13, set23);
			if (set1 != unset && set1 == set2) {
				if (set13 == unset && set23 == unset) {
				    pairWinner = set1;
					return set1;
				}
				return result;
			} else if (set1 != unset && set2 != unset) {
				if (set3 != unset) {
				    pairWinner = set3;
					return set3;
				}
				return result;
			}
			return result;
		} else {
			// With ab set, pairWinner keeps the winner set from the absent boxes and the result
			// is only ever 0 or -1.
			int set1 = compareSet(set11, set21);
			if (set1 != unset) {
				if (set1 == tie) {
					if (set12 == unset && set13 == unset && set22 == unset && set23 == unset) {
						return tie;
					}
					return result;
				}
				int set2 = compareSet(set12, set22);
				if (set2 != unset) {
					if (set2 == tie) {
						if (set13 == unset && set23 == unset) {
							return tie;
						}
						return result;
					} else if (compareSet(set13, set23) != unset) {
						return tie;
					} else {
						return result;
					}
				} else {
					return result;
				}
			} else {
				return result;
			}
		}
	}

	/**
	 * 21-19 gives 1 and 19-21 gives 2; 21-20, longer sets and missing scores give -1 and are left
	 * for compareSet to settle.
	 */
	private int comparePoints(int i, int j) {
		if (i == unset || j == unset) {
			return unset;
		}
		if (i == 21 && j < 20) {
			return firstSide;
		} else if (j != 21 || i >= 20) {
			return unset;
		} else {
			return secondSide;
		}
	}

	// side that won the set, including extended sets up to 30, or unset
	private int compareSet(int i, int j) {
		int result = comparePoints(i, j);
		// Past 21 a two-point lead wins, and 30-29 wins either way: 22-20 gives 1, 20-22 gives 2,
		// and 21-20 stays -1. The result is never 0.
		if (result == unset) {
			if (i == 30 && j == 29) {
				return firstSide;
			} else if (j == 30 && i == 29) {
				return secondSide;
			} else if (i > 21 && i - j == 2) {
				return firstSide;
			} else if (j <= 21 || j - i != 2) {
				return unset;
			} else {
				return secondSide;
			}
		}
		return result;
	}

	/**
	 * Prints each set as winner-loser, adds the third set only when both its scores exist, and
	 * prefers ab over wo. For example, pairWinner 2 with 15-21, 18-21 gives 21-15 21-18.
	 */
	public String describe() {
		String text = "";
	    if (pairWinner == firstSide) {
			String formatScore = formatScore(set11);
			text = formatScore + "-" + formatScore(set21);
			text = text + " " + formatScore(set12) + "-" + formatScore(set22);
			if (set13 != unset && set23 != unset) {
				text = text + " " + formatScore(set13) + "-" + formatScore(set23);
			}
		} else if (pairWinner == secondSide) {
			text = formatScore(set21) + "-" + formatScore(set11);
			text = text + " " + formatScore(set22) + "-" + formatScore(set12);
			if (set23 != unset && set13 != unset) {
				text = text + " " + formatScore(set23) + "-" + formatScore(set13);
			}
		} else {
			return text;
		}
		if (ab) {
			text = text + " ab";
		} else if (wo) {
			text = text + " wo";
		}
		return text;
	}
	
	/**
	 * 5 becomes 05, while 0, -1 and 21 print unchanged.
	 */
	public String formatScore(int i) {
        if (i >= 10 || i <= 0) {
        	return String.valueOf(i);
		}
        return "0" + i;
	}
}

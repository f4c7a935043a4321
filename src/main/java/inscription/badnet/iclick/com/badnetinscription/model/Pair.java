/*
 * Holds up to two participants and builds a display name from their members.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class Pair {
    @SerializedName("id")
	public String id;
    @SerializedName("player1")
	public Participant player1;
    @SerializedName("player2")
	public Participant player2;

	/**
	 * Returns empty without player1. With two players it joins their last names as A/B and ignores
	 * shortName, which only chooses between last name and displayName for a lone player.
	 */
	public String getDisplayName(boolean shortName) {
		if (player1 != null) {
            if (player2 == null) {
                if (shortName) {
                	return player1.member.lastName;
				}
                return player1.member.displayName();
            }
			return player1.member.lastName + "/" + player2.member.lastName;
		}
		return "";
	}
}

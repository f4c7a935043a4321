/*
 * Gson-mapped wrapper carrying a single Ranking under the rank key.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class RankHolder {
    @SerializedName("rank")
	public Ranking rank;
}

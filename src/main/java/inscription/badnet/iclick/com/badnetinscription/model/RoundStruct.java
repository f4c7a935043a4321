/*
 * Gson-mapped entry pairing a Discipline with its order position in a round's structure list.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class RoundStruct {
    @SerializedName("discipline")
	public Discipline discipline;
    @SerializedName("order")
	public int order;
}

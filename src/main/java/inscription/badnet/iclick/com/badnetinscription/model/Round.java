/*
 * Gson-mapped round with its name, rank and RoundType. It also holds the discipline and order
 * pairs in roundStructs and the Draw it refers to.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Round {
    @SerializedName("id")
	public String id;
    @SerializedName("name")
	public String name;
    @SerializedName("rank")
	public int rank;
    @SerializedName("roundtype")
	public RoundType roundType;
    @SerializedName("roundstructs")
	public List<RoundStruct> roundStructs;
    @SerializedName("draw")
	public Draw draw;
}

/*
 * Gson-mapped round kind made of an integer nature plus isKo and isTeam flags.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class RoundType {
    @SerializedName("nature")
	public int nature;
    @SerializedName("isko")
	public boolean isKo;
    @SerializedName("isteam")
	public boolean isTeam;
}

/*
 * Holds one Team that Gson maps to the JSON key "team".
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Team;

public class TeamRef {

    @SerializedName("team")
    public Team team;

}

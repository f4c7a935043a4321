/*
 * Team objects exchanged under the JSON key "teams" are held in this list.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Team;

import java.util.List;

public class TeamList {

    @SerializedName("teams")
    public List<Team> teams;

}

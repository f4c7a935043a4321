/*
 * Wraps the Participant list under the JSON key "players"; both constructors leave it non-null,
 * starting empty when nothing is given.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Participant;

import java.util.ArrayList;
import java.util.List;

public class PlayerList {

    @SerializedName("players")
    public List<Participant> players;

    /**
     * The list is copied, so later edits to the caller's list do not reach players; a null
     * argument yields an empty list.
     */
    public PlayerList(List<Participant> l){
        if(l == null) players = new ArrayList<>();
        else players = new ArrayList<>(l);
    }

    public PlayerList() {
        players = new ArrayList<>();
    }

}

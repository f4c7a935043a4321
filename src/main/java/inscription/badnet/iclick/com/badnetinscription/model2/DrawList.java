/*
 * Wraps a Draw list under the JSON key "draws"; the constructor keeps the caller's list reference
 * rather than a copy.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Draw;

import java.util.List;

public class DrawList {

    @SerializedName("draws")
    public List<Draw> draws;

    public DrawList(List<Draw> d) {
        this.draws = d;
    }

}

/*
 * SportHall objects exchanged under the JSON key "sporthalls" are held in this list.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.SportHall;

import java.util.List;

public class SporthallList {
    @SerializedName("sporthalls")
    public List<SportHall> sporthalls;
}

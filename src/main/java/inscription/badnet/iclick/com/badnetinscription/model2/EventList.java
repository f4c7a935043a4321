/*
 * Tournament objects sent or received under the JSON key "events" are held in this list.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Tournament;

import java.util.List;

public class EventList {

    @SerializedName("events")
    public List<Tournament> events;

}

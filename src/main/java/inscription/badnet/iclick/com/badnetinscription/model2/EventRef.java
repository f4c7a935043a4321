/*
 * Wraps one Tournament that Gson binds to the JSON key "event".
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Tournament;

public class EventRef {

    @SerializedName("event")
    public Tournament event;

}

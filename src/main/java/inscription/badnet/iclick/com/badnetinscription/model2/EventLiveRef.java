/*
 * Wraps one NextMatchInfo that Gson binds to the JSON key "eventlive".
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.NextMatchInfo;

public class EventLiveRef{

    @SerializedName("eventlive")
    public NextMatchInfo eventLive;

}

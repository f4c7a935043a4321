/*
 * Wraps a list of draws so that Gson writes it under the single key "inscriptionsdraws".
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DrawsRequest
{
    /**
     * Keeps the caller's list itself, so later changes to that list show in the request.
     */
    public DrawsRequest(List<InscriptionDraw> inscriptionDraws)
    {
        draws = inscriptionDraws;
    }

    @SerializedName("inscriptionsdraws")
    public List<InscriptionDraw> draws;
}

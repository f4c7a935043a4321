/*
 * Holds one registration as mapped by Gson: the ids of the registration, event and member, the
 * licence, the chosen draws, dates, convocation details, price, status, payment and card fields.
 * copy() builds a new instance field by field, and clone() only delegates to it. The copy's draws
 * list is a new list that holds the same InscriptionDraw objects, so editing a draw through one
 * instance changes it in the other.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InscriptionData
{
    @SerializedName("id")
    public String                   inscriptionId;
    @SerializedName("eventid")
    public String                   eventId;
    @SerializedName("memberid")
    public String                   memberId;
    @SerializedName("licence")
    public String licence;
    @SerializedName("inscriptiondraws")
    public List<InscriptionDraw>    inscriptionDraws = new ArrayList<>();
    @SerializedName("inscriptiondate")
    public long                     inscriptionDate;
    @SerializedName("convocationplace")
    public String                   convocationPlace;
    @SerializedName("convocationdate")
    public long                     convocationDate;
    @SerializedName("price")
    public int                      price;
    @SerializedName("status")
    public int                status;
    @SerializedName("isjustsave")
    public boolean                  isJustSave;

    @SerializedName("comment")
    public String                   comment;
    @SerializedName("paid")
    public int paid;
    @SerializedName("cardData")
    public String cardData;
    @SerializedName("cardId")
    public String cardId;
    @SerializedName("regCardId")
    public String regCardId;
    @SerializedName("rememberCard")
    public boolean rememberCard;

    public InscriptionData()
    {
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    /**
     * The card fields cardData, cardId, regCardId and rememberCard are not copied, so they stay
     * null or false in the result.
     */
    public InscriptionData copy()
    {
        InscriptionData dataCopy = new InscriptionData();
        dataCopy.inscriptionId = inscriptionId;
        dataCopy.licence = licence;
        dataCopy.memberId = memberId;
        dataCopy.eventId = eventId;
        // A null or an empty source list both give a fresh empty list, so the copy never holds
        // null here.
        if (inscriptionDraws == null || inscriptionDraws.size() == 0)
        {
            dataCopy.inscriptionDraws = new ArrayList<>();
        }
        else
        {
            // A new list with the same draw objects in it, not copies of them.
            dataCopy.inscriptionDraws = new ArrayList<>(inscriptionDraws);
        }
        dataCopy.convocationDate = convocationDate;
        dataCopy.convocationPlace = convocationPlace;
        dataCopy.comment = comment;
        dataCopy.inscriptionDate = inscriptionDate;
        dataCopy.price = price;
        dataCopy.isJustSave = isJustSave;
        dataCopy.status = status;
        dataCopy.paid = paid;
        return dataCopy;
    }
}

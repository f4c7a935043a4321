/*
 * Gson-mapped wallet state: whether payment is possible, the balance, the amount to credit for an
 * event, and the same card fields that Cart carries (card data, registration id, card id and
 * remember flag).
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class Wallet {
    @SerializedName("canpay")
    public boolean canPay;
    @SerializedName("solde")
    public float balance;
    @SerializedName("tocredit")
    public float toCredit;
    @SerializedName("eventid")
    public String eventId;
    @SerializedName("cardData")
    public String cardData;
    @SerializedName("regCardId")
    public String regCardId;
    @SerializedName("cardId")
    public String cardId;
    @SerializedName("rememberCard")
    public boolean rememberCard;
}

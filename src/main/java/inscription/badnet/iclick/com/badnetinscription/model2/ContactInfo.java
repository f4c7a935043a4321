/*
 * Flat record of contact details that Gson fills from JSON keys unlike the field names, such as
 * "adress" for address and "mailtrez" for trezMail.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

public class ContactInfo {

    @SerializedName("mailsenior")
    public String seniorMail;
    @SerializedName("mailyoung")
    public String youngMail;
    @SerializedName("mailtrez")
    public String trezMail;
    @SerializedName("mailrespo")
    public String respoMail;
    @SerializedName("adress")
    public String address;
    @SerializedName("postcode")
    public int postcode;
    @SerializedName("city")
    public String city;
    @SerializedName("phone")
    public String phone;
    /**
     * Stays false, as postcode stays 0, when the JSON lacks the key, because Gson leaves absent
     * fields at their defaults.
     */
    @SerializedName("isclubcheckreg")
    public boolean clubCheckRegistered;

}

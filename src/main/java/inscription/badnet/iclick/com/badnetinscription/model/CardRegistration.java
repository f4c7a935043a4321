/*
 * Gson-mapped card registration whose JSON keys start with capitals, holding an id, an access key,
 * a registration URL and preregistration data.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class CardRegistration {
    @SerializedName("Id")
    public String id;

    @SerializedName("AccessKey")
    public String accessKey;

    @SerializedName("CardRegistrationURL")
    public String cardRegistrationUrl;

    @SerializedName("PreregistrationData")
    public String preregistrationData;
}

/*
 * Gson-serialized pair of a device code and a token; both package-private fields are set only
 * through the constructor.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistration
{
    public DeviceRegistration(int device, String token)
    {
        this.device = device;
        this.token = token;
    }

    @SerializedName("device")
    int device;

    @SerializedName("token")
    String token;
}

/*
 * Pairs a device number with a licence string, which Gson writes under the keys "device" and
 * "licence".
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class DeviceLicence
{
    @SerializedName("device")
    int device;
    @SerializedName("licence")
    String licence;


    public DeviceLicence(int device, String licence)
    {
        this.device = device;
        this.licence = licence;
    }
}

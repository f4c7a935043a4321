/*
 * Pairs a device number with a notification string for Gson; the constructor sets both
 * package-private fields, and no accessors exist.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class DeviceNotification
{
    @SerializedName("device")
    int    device;
    @SerializedName("notification")
    String notification;


    public DeviceNotification(int device, String notification)
    {
        this.device = device;
        this.notification = notification;
    }
}

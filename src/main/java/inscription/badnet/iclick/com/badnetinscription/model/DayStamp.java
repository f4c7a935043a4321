/*
 * Day marker built from a Date, storing it, its Unix time in whole seconds (1500 ms truncates to
 * 1), and a dd-MM-yyyy label formatted from those seconds.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;

public class DayStamp
{
    @SerializedName("d")
    public Date date;

    @SerializedName("name")
    public String name;

    @SerializedName("timestamp")
    public long timestamp;

    public DayStamp(Date d)
    {
        date = d;
        timestamp = date.getTime() / 1000;
        name = DateUtils.formatWithPattern(timestamp, "dd-MM-yyyy");
    }
}

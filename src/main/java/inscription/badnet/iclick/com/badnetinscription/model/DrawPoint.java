/*
 * Named point value for a tie-round step. The raw points stay private and are read only as text
 * through AppUtils.formatNumber, and copy() duplicates all four fields.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;

public class DrawPoint {

    @SerializedName("step")
    public int step;

    @SerializedName("tieroundId")
    public String tieRoundId;

    @SerializedName("name")
    public String name;

    /**
     * Private, so getFormattedPoints is the only way the shown code reads it.
     */
    @SerializedName("points")
    private double points;


    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public DrawPoint copy() {
        DrawPoint copy = new DrawPoint();
        copy.step = step;
        copy.tieRoundId = tieRoundId;
        copy.name = name;
        copy.points = points;
        return copy;
    }

    public String getFormattedPoints() {
        return AppUtils.formatNumber(points);
    }
}

/*
 * Draw of an event as sent by the server: eligibility bounds by age category, points, rank and
 * ranking, plus its discipline, point steps and a closed flag. copy() builds separate nested
 * objects, and equals matches draws by id alone.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Draw
{
    @SerializedName("id")
    public String id;
    @SerializedName("eventid")
    public String eventId;
    @SerializedName("name")
    public String name;
    @SerializedName("discipline")
    public Discipline discipline;
    @SerializedName("serial")
    public String serial;
    @SerializedName("stamp")
    public String stamp;
    @SerializedName("mincatage")
    public AgeCategory minCatAge;
    @SerializedName("maxcatage")
    public AgeCategory maxCatAge;
    @SerializedName("minpoint")
    public double minPoint;
    @SerializedName("maxpoint")
    public double maxPoint;
    @SerializedName("minrank")
    public int minRank;
    @SerializedName("maxrank")
    public int maxRank;
    @SerializedName("minranking")
    public RankDefinition minRanking;
    @SerializedName("maxranking")
    public RankDefinition maxRanking;
    @SerializedName("nexttietimestamp")
    public long nextTieTimestamp;
    @SerializedName("drawpoints")
    public List<DrawPoint> drawPoints;
    @SerializedName("isclose")
    public boolean isClose;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * discipline, minRanking and maxRanking are copied unconditionally, so each must be non-null
     * or a NullPointerException is thrown. The age categories and the point list are optional.
     */
    public Draw copy() {
        Draw copy = new Draw();
        copy.id = id;
        copy.eventId = eventId;
        copy.stamp = stamp;
        copy.name = name;
        copy.discipline = discipline.copy();
        copy.serial = serial;
        copy.minPoint = minPoint;
        copy.maxPoint = maxPoint;
        copy.minRank = minRank;
        copy.maxRank = maxRank;
        copy.nextTieTimestamp = nextTieTimestamp;
        copy.isClose = isClose;
        copy.minRanking = minRanking.copy();
        copy.maxRanking = maxRanking.copy();

        // The new list holds the same DrawPoint objects, so only the list itself is separate.
        if (drawPoints != null)
            copy.drawPoints = new ArrayList<>(drawPoints);

        if (minCatAge != null)
            copy.minCatAge = minCatAge.copy();

        if (maxCatAge != null)
            copy.maxCatAge = maxCatAge.copy();

        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (!(o instanceof Draw))
            return false;

        Draw other = (Draw)o;
        // Only id is compared, and it must be non-null here; two draws with the same id but
        // different bounds are equal.
        return id.equals(other.id);
    }
}

/*
 * Gson-mapped discipline with an id, a name, a stamp and a doubles flag; copy() duplicates all
 * four fields.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class Discipline
{
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("stamp")
    public String stamp;
    @SerializedName("isdouble")
    public boolean isDouble;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public Discipline copy() {
        Discipline copy = new Discipline();
        copy.id = id;
        copy.name = name;
        copy.isDouble = isDouble;
        copy.stamp = stamp;
        return copy;
    }

    /**
     * Falls back to stamp when name is null; if both are null it returns null.
     */
    public String getDisplayName() {
        return name != null ? name : stamp;
    }
}

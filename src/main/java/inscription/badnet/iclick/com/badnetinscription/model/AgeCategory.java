/*
 * Gson-mapped age category with an id, a full name that defaults to an empty string, and a short
 * name.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class AgeCategory
{
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name = "";
    @SerializedName("nameshort")
    public String shortName;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy() instead of Object.clone, so Cloneable is not needed and no exception
        // is actually raised.
        return copy();
    }

    public AgeCategory copy() {
        AgeCategory copy = new AgeCategory();
        copy.id = id;
        copy.name = name;
        copy.shortName = shortName;
        return copy;
    }
}

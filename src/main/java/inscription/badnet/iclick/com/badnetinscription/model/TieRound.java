/*
 * Gson-mapped tie round identified by a string id and carrying a display name.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class TieRound
{
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
}

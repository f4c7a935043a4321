/*
 * Gson-mapped tournament level that carries only a numeric id.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class Level
{
    @SerializedName("id")
    public int id;
}

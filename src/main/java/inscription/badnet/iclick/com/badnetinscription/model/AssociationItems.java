/*
 * Gson-mapped pairing of an Association with a type label and an item count read from nbitems.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class AssociationItems {
    @SerializedName("asso")
    public Association asso;

    @SerializedName("type")
    public String type;

    @SerializedName("nbitems")
    public int nbItems;
}

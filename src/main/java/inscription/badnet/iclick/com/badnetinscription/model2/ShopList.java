/*
 * AssociationItems objects exchanged under the JSON key "shops" are held in this list.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;

import java.util.List;

public class ShopList {

    @SerializedName("shops")
    public List<AssociationItems> shops;

}

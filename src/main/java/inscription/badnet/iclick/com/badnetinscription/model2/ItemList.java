/*
 * Product objects sent or received under the JSON key "items" are held in this list.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Product;

import java.util.List;

public class ItemList {

    @SerializedName("items")
    public List<Product> items;

}

/*
 * Holds one Product that Gson maps to the JSON key "item".
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Product;

public class ItemRef {

    @SerializedName("item")
    public Product item;

}

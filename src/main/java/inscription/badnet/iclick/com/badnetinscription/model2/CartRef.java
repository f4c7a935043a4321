/*
 * Holds one Cart that Gson maps to and from the JSON key "cart".
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Cart;

public class CartRef {

    @SerializedName("cart")
    public Cart cart;

}

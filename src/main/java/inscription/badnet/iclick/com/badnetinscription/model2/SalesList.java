/*
 * Order objects sent or received under the JSON key "ventes" are held in this list.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Order;

import java.util.List;

public class SalesList {

    @SerializedName("ventes")
    public List<Order> sales;

}

/*
 * Wraps one Order under the JSON key "vente", set either by the constructor or by Gson.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Order;

public class SaleRef {

    @SerializedName("vente")
    public Order sale;

    public SaleRef(Order o){
        this.sale = o;
    }

}

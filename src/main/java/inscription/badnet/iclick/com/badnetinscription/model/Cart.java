/*
 * Shopping cart of products deserialized by Gson. Items match each other through Product.equals,
 * and additions and removals adjust each product's qte and stock before persisting through
 * Session.INSTANCE.saveCart(). The item list may arrive null and is created lazily.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import inscription.badnet.iclick.com.badnetinscription.model2.CartRef;
import inscription.badnet.iclick.com.badnetinscription.session.Session;

public class Cart {
    @SerializedName("mrglId")
    public int mergeId;
    @SerializedName("items")
    private List<Product> items;
    @SerializedName("venteId")
    public String saleId;
    @SerializedName("creneauId")
    public String slotId;
    @SerializedName("cardData")
    public String cardData;
    @SerializedName("regCardId")
    public String regCardId;
    @SerializedName("cardId")
    public String cardId;
    @SerializedName("rememberCard")
    public boolean rememberCard;

    /**
     * Wraps this same cart, not a copy, in a new CartRef.
     */
    public CartRef toPurchaseDraft() {
        CartRef purchaseDraft = new CartRef();
        purchaseDraft.cart = this;
        return purchaseDraft;
    }

    /**
     * Goes through getItems, so an empty list is created here if items was null.
     */
    public boolean isEmpty() {
        return getItems().size() == 0;
    }


    /**
     * Sums price times qte as a float: items at 5.5 with qte 2 and 1 give 16.5. Returns 0 without
     * creating the list when items is null.
     */
    public float totalPrice() {
        if (items == null)
            return 0;

        float total = 0;
        for (int i = 0; i < items.size(); i++) {
            Product item = items.get(i);
            total += item.getPrice() * item.qte;
        }
        return total;
    }

    public int totalQuantity() {
        if (items == null)
            return 0;

        int total = 0;
        for (int i = 0; i < items.size(); i++) {
            Product item = items.get(i);
            total += item.qte;
        }
        return total;
    }

    /**
     * Returns the cart's own equal instance when one exists. Otherwise it resets the argument's
     * qte to 0 and returns the argument itself.
     */
    public Product findItem(Product item) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Product inCartItem = items.get(i);
                if (inCartItem.equals(item)) {
                    return inCartItem;
                }
            }
        }
        item.qte = 0;
        return item;
    }

    public List<Product> getItems() {
        if (items == null)
            items = new ArrayList<>();

        return items;
    }

    /**
     * An equal product already in the cart gains one unit and loses one stock, and the argument is
     * dropped. Otherwise the argument itself is stored, with qte raised to 1 only if it was 0.
     */
    public void addItem(Product item) {
        if (items == null)
            items = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            Product inCartItem = items.get(i);
            if (inCartItem.equals(item)) {
                inCartItem.qte++;
                inCartItem.stock--;
                Session.INSTANCE.saveCart();
                return;
            }
        }

        if (item.qte == 0)
            item.qte = 1;

        item.stock--;

        items.add(item);
        Session.INSTANCE.saveCart();
    }

    /**
     * Takes one unit off the first equal item and returns it to stock, dropping the entry when qte
     * reaches 0. With no match nothing changes and nothing is saved.
     */
    public void removeItem(Product item) {
        if (items == null)
            items = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            Product inCartItem = items.get(i);
            if (inCartItem.equals(item)) {
                inCartItem.qte--;
                inCartItem.stock++;
                if (inCartItem.qte == 0)
                    items.remove(item);

                Session.INSTANCE.saveCart();
                return;
            }
        }
    }
}

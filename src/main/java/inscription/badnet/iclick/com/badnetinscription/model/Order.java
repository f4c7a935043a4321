/*
 * Shop order of one product for a member, with delivery window, payment, paid and delivery status
 * codes, quantity and amount. equals matches orders by id, getDeliveryDayName turns deliveryDay
 * into a short weekday name, and toString builds a product label.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormatSymbols;

public class Order {
    @SerializedName("id")
    public String id;
    @SerializedName("item")
    public Product item;
    @SerializedName("date")
    public long date;
    @SerializedName("member")
    public Player member;
    @SerializedName("sporthall")
    public SportHall sporthall;
    @SerializedName("deliveryStatus")
    public int deliveryStatus;
    @SerializedName("paidStatus")
    public int paidStatus;
    @SerializedName("deliveryStart")
    public String deliveryStart;
    @SerializedName("deliveryEnd")
    public String deliveryEnd;
    @SerializedName("deliveryDay")
    public int deliveryDay;
    @SerializedName("qte")
    public int quantity;
    @SerializedName("mnt")
    public float amount;
    @SerializedName("paiement")
    public Reference payment;
    @SerializedName("cmt")
    public String comment;
    @SerializedName("size")
    public String size;
    @SerializedName("destination")
    public int destination;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Order order = (Order) o;

        return id.equals(order.id);

    }

    /**
     * getShortWeekdays is indexed by Calendar day constants and index 0 is empty. So deliveryDay 0
     * gives Sunday's short name, 6 gives Saturday's, and 7 or more throws
     * ArrayIndexOutOfBoundsException. The first letter is then capitalized.
     */
    public String getDeliveryDayName() {
        DateFormatSymbols dfs = DateFormatSymbols.getInstance();
        return org.apache.commons.lang3.StringUtils.capitalize(dfs.getShortWeekdays()[deliveryDay + 1]);
    }

    /**
     * Quantity is shown only above 1: quantity 2 with a textile gives the name followed by (2,
     * textile text), and quantity 1 without a textile gives the bare name. item must be non-null.
     */
    @Override
    public String toString() {
        if (quantity > 1) {
            if (item.textile != null)
                return item.name + " (" + quantity + ", " + item.textile.toString() + ")";
            else
                return item.name + " (" + quantity + ")";
        } else {
            if (item.textile != null)
                return item.name + " (" + item.textile.toString() + ")";
            else
                return item.name;
        }
    }
}

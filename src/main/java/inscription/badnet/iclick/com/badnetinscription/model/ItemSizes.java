/*
 * Garment size set in which each size has its own int flag, with 1 meaning selected. One
 * constructor sets a single flag from a size code, equals compares every flag, toString turns the
 * set flags into a space-separated label, and copy duplicates all fields including id.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.App;

public class ItemSizes {
    /**
     * Carried over by copy() but ignored by equals, so two sets with different ids and the same
     * flags are equal.
     */
    @SerializedName("id")
    public int id;
    @SerializedName("sizeXs")
    public int sizeXs;
    @SerializedName("sizeS")
    public int sizeS;
    @SerializedName("sizeM")
    public int sizeM;
    @SerializedName("sizeL")
    public int sizeL;
    @SerializedName("sizeXl")
    public int sizeXl;
    @SerializedName("sizeXxl")
    public int sizeXxl;
    @SerializedName("size5")
    public int size5;
    @SerializedName("size6")
    public int size6;
    @SerializedName("size8")
    public int size8;
    @SerializedName("size10")
    public int size10;
    @SerializedName("size12")
    public int size12;
    @SerializedName("size14")
    public int size14;
    @SerializedName("size34")
    public int size34;
    @SerializedName("size36")
    public int size36;
    @SerializedName("size38")
    public int size38;
    @SerializedName("size40")
    public int size40;
    @SerializedName("size42")
    public int size42;
    @SerializedName("size44")
    public int size44;
    @SerializedName("size46")
    public int size46;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Leaves every flag at 0; Gson can build through it and then fill the flags from JSON.
     */
    public ItemSizes() {
    }

    /**
     * Compares sizeCode exactly and case-sensitively against nineteen codes and sets only the
     * matching flag to 1. "M" or an unknown code leaves all flags at 0, and a null code throws a
     * NullPointerException on the first equals call.
     */
    public ItemSizes(String sizeCode) {
        if (sizeCode.equals("xs")) sizeXs = 1;
        if (sizeCode.equals("s")) sizeS = 1;
        if (sizeCode.equals("m")) sizeM = 1;
        if (sizeCode.equals("l")) sizeL = 1;
        if (sizeCode.equals("xl")) sizeXl = 1;
        if (sizeCode.equals("xxl")) sizeXxl = 1;
        if (sizeCode.equals("5")) size5 = 1;
        if (sizeCode.equals("6")) size6 = 1;
        if (sizeCode.equals("8")) size8 = 1;
        if (sizeCode.equals("10")) size10 = 1;
        if (sizeCode.equals("12")) size12 = 1;
        if (sizeCode.equals("14")) size14 = 1;
        if (sizeCode.equals("34")) size34 = 1;
        if (sizeCode.equals("36")) size36 = 1;
        if (sizeCode.equals("38")) size38 = 1;
        if (sizeCode.equals("40")) size40 = 1;
        if (sizeCode.equals("42")) size42 = 1;
        if (sizeCode.equals("44")) size44 = 1;
        if (sizeCode.equals("46")) size46 = 1;
    }

    /**
     * Flags are compared by value, not just as set or unset, so a flag of 2 differs from 1. The
     * exact class check means an instance of a subclass is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemSizes itemSizes = (ItemSizes) o;

        if (sizeXs != itemSizes.sizeXs) return false;
        if (sizeS != itemSizes.sizeS) return false;
        if (sizeM != itemSizes.sizeM) return false;
        if (sizeL != itemSizes.sizeL) return false;
        if (sizeXl != itemSizes.sizeXl) return false;
        if (sizeXxl != itemSizes.sizeXxl) return false;
        if (size5 != itemSizes.size5) return false;
        if (size6 != itemSizes.size6) return false;
        if (size8 != itemSizes.size8) return false;
        if (size10 != itemSizes.size10) return false;
        if (size12 != itemSizes.size12) return false;
        if (size14 != itemSizes.size14) return false;
        if (size34 != itemSizes.size34) return false;
        if (size36 != itemSizes.size36) return false;
        if (size38 != itemSizes.size38) return false;
        if (size40 != itemSizes.size40) return false;
        if (size42 != itemSizes.size42) return false;
        if (size44 != itemSizes.size44) return false;
        return size46 == itemSizes.size46;

    }

    /**
     * Appends a space and a label for each flag equal to exactly 1, in the order S, XS, M, L, XL,
     * XXL, 5 to 14, then 34 to 46. The lettered sizes and 5 to 14 come from string resources
     * through App.getInstance(), while 34 to 46 are written as digits.
     */
    @Override
    public String toString() {
        String size = "";
        if (sizeS == 1)
            size += " " + App.getInstance().getString(R.string.shop_item_size_s);
        if (sizeXs == 1)
            size += " " + App.getInstance().getString(R.string.shop_item_size_xs);
        if (sizeM == 1)
            size += " " + App.getInstance().getString(R.string.shop_item_size_m);
        if (sizeL == 1)
            size += " " + App.getInstance().getString(R.string.shop_item_size_l);
        if (sizeXl == 1)
            size += " " + App.getInstance().getString(R.string.shop_item_size_xl);
        if (sizeXxl == 1)
            size += " " + App.getInstance().getString(R.string.shop_item_size_xxl);
        if (size5 == 1)
            size += " " + App.getInstance().getString(R.string.shop_item_size_5);
        if (size6 == 1)
            size += " " + App.getInstance().getString(R.string.shop_item_size_6);
        if (size8 == 1)
            size += " " + App.getInstance().getString(R.string.shop_item_size_8);
        if (size10 == 1)
            size += " " + App.getInstance().getString(R.string.shop_item_size_10);
        if (size12 == 1)
            size += " " + App.getInstance().getString(R.string.shop_item_size_12);
        if (size14 == 1)
            size += " " + App.getInstance().getString(R.string.shop_item_size_14);
        if (size34 == 1)
            size += " 34";
        if (size36 == 1)
            size += " 36";
        if (size38 == 1)
            size += " 38";
        if (size40 == 1)
            size += " 40";
        if (size42 == 1)
            size += " 42";
        if (size44 == 1)
            size += " 44";
        if (size46 == 1)
            size += " 46";

        // Strips the single leading space. With sizeM and size38 set, the result is the M label
        // followed by a space and 38. With no flag set, it returns an empty string.
        if (size.length() > 0)
            size = size.substring(1);

        return size;
    }

    /**
     * Builds a fresh instance field by field; clone() delegates here.
     */
    public ItemSizes copy() {
        ItemSizes copy = new ItemSizes();
        copy.id = id;
        copy.sizeXs = sizeXs;
        copy.sizeS = sizeS;
        copy.sizeM = sizeM;
        copy.sizeL = sizeL;
        copy.sizeXl = sizeXl;
        copy.sizeXxl = sizeXxl;
        copy.size5 = size5;
        copy.size6 = size6;
        copy.size8 = size8;
        copy.size10 = size10;
        copy.size12 = size12;
        copy.size14 = size14;
        copy.size34 = size34;
        copy.size36 = size36;
        copy.size38 = size38;
        copy.size40 = size40;
        copy.size42 = size42;
        copy.size44 = size44;
        copy.size46 = size46;
        return copy;
    }
}

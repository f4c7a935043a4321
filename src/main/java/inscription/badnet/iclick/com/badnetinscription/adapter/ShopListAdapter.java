/*
 * Shows association shopping carts as list rows, one per AssociationItems entry, with the
 * association's name, cart type, item count, address and logo. getView recycles row views through
 * a holder stored as the view's tag and alternates the row's accent colour by position.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.utils.ImageLoader;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports zero rows, so getView is never called.
     */
    protected List<AssociationItems> shops;
    private LayoutInflater inflater;
    private Context context;

    public ShopListAdapter(Context context, List<AssociationItems> shops) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.shops = shops;
    }

    @Override
    public int getCount() {
        return (shops == null) ?  0 :  shops.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for an index past the end instead of throwing.
        if(shops.size() <= i) {
            return null;
        }else {
            return shops.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ShopViewHolder holder;

        // A new layout and holder are made only when no row is offered for reuse. Otherwise, the
        // holder saved in the tag gives direct access to the recycled row's views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cartouche_shop, null);

            holder = new ShopViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.shop_name);
            holder.imageView = (ImageView) convertView.findViewById(R.id.shop_image);
            holder.addressView = (TextView) convertView.findViewById(R.id.shop_adress);
            holder.itemsView = (TextView) convertView.findViewById(R.id.shop_items);
            holder.typeView = (TextView) convertView.findViewById(R.id.shop_type);
            holder.beginView = convertView.findViewById(R.id.begin_item);

            convertView.setTag(holder);

        } else {
            holder = (ShopViewHolder) convertView.getTag();
        }

        AssociationItems item = shops.get(i);

        // Counts of 0 and 1 both take the singular label, and anything above 1 takes the plural.
        if(item.nbItems <= 1) {
            holder.itemsView.setText(item.nbItems + " " + context.getString(R.string.shop_item_cart_number_item));
        }else {
            holder.itemsView.setText(item.nbItems + " " + context.getString(R.string.shop_item_cart_number_items));
        }

        holder.nameView.setText(item.asso.name);
        holder.typeView.setText(item.type);
        // The address shows only when infos is present and its city is non-empty. INVISIBLE rather
        // than GONE keeps the row's height the same either way.
        if(item.asso.infos != null && item.asso.infos.city.length() != 0) {
            holder.addressView.setVisibility(View.VISIBLE);

            holder.addressView.setText(item.asso.infos.address + ", " + item.asso.infos.postcode + " " + item.asso.infos.city);
        }else {
            holder.addressView.setVisibility(View.INVISIBLE);
        }

        // A loader is created on each bind, pointed at this row's image view with the default
        // poster drawable and the association's logo URL.
        new ImageLoader(holder.imageView, R.drawable.affiche_default, item.asso.logoUrl, false);

        // Even positions get cartBlueEven and odd ones cartBlueOdd. The colour is set on every
        // bind because a recycled row keeps its previous colour.
        if(i % 2 == 0) {
            holder.beginView.setBackgroundColor(ContextCompat.getColor(context, R.color.cartBlueEven));
        }else {
            holder.beginView.setBackgroundColor(ContextCompat.getColor(context, R.color.cartBlueOdd));
        }

        return convertView;
    }

    public static class ShopViewHolder {
        public TextView nameView;
        public TextView addressView;
        public TextView typeView;
        public TextView itemsView;
        public ImageView imageView;
        public View beginView;
    }
}

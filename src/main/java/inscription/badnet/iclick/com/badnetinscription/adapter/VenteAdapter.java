/*
 * Renders a list of shop orders for a list view. Each row shows product name with quantity and
 * size, amount and payment mode, pickup details, buyer or date, an image, and two status buttons
 * coloured by delivery and payment state. shopMode switches between two behaviours. Outside it,
 * the delivered button posts a new delivery status to the API, then updates this list and the
 * optional VentesActivity's tabs, and the paid button opens AddPaiementActivity. Inside it, the
 * paid button opens PaymentActivity for unpaid orders. The public toPay and toDeliver flags choose
 * the empty-list message, and toDeliver also decides whether a delivered order leaves the list.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.payment.PaymentActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.VentesActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddPaiementActivity;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.model.ItemSizes;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.Order;
import inscription.badnet.iclick.com.badnetinscription.model.Product;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ImageLoader;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VenteAdapter extends BaseAdapter {

    /**
     * The orders shown. The field is public, and the click callbacks edit it in place, removing or
     * updating entries before refreshing.
     */
    public List<Order> items;
    private Activity hostActivity;
    private LayoutInflater inflater;
    private boolean shopMode;
    /**
     * Shop data whose asso id locates the cart used to resolve each order's product; in shop mode
     * it is also sent to PaymentActivity. getView needs it non-null.
     */
    private AssociationItems shopInfo;
    /**
     * Optional screen to notify after status changes. When it is null, payment edits fall back to
     * a local update and a plain startActivity.
     */
    public VentesActivity venteActivity;
    /**
     * Flags set by the caller to mark which tab this list shows. They select the empty message,
     * and toDeliver also drops delivered orders from the list.
     */
    public boolean toPay;
    public boolean toDeliver;

    public VenteAdapter(Activity hostActivity, List<Order> items, boolean shopMode, AssociationItems shopInfo) {
        this.hostActivity = hostActivity;
        this.inflater = LayoutInflater.from(this.hostActivity);
        this.items = items;
        this.shopMode = shopMode;
        this.shopInfo = shopInfo;
    }

    @Override
    public int getCount() {

        // Null or empty data still yields one row for the placeholder message.
        if (this.items == null || this.items.size() == 0)
            return 1;
        return this.items.size();
    }

    public void setItems(List<Order> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {

        // Null or out-of-range data returns null rather than throwing, which also covers the
        // placeholder row at position 0.
        if (this.items == null || this.items.size() <= i)
        {
            return null;
        }
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Message priority is toPay, then toDeliver, then shopMode, then the all-sales text.
        if (this.items == null || this.items.size() == 0) {
            View cartouche = this.inflater.inflate(R.layout.cartouche_empty, null);

            TextView empty = (TextView) cartouche.findViewById(R.id.empty);
            if(toPay)
            {
                empty.setText(hostActivity.getString(R.string.shop_ventes_empty_topay));
            }
            else if(toDeliver)
            {
                empty.setText(hostActivity.getString(R.string.shop_ventes_empty_todeliver));
            }
            else if (shopMode)
            {
                empty.setText(hostActivity.getString(R.string.shop_command_empty));
            }
            else {
                empty.setText(hostActivity.getString(R.string.shop_ventes_empty_all));
            }
            return cartouche;
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.cartouche_item_vente, null);

            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.deliveredButton = (ButtonIcoMoon) convertView.findViewById(R.id.button_delivered);
            holder.paidButton = (ButtonIcoMoon) convertView.findViewById(R.id.button_paid);
            holder.user = (TextView) convertView.findViewById(R.id.user);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.beginItem = convertView.findViewById(R.id.begin_item);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();

            // A recycled view may be the untagged placeholder row, which has no holder. In that
            // case a fresh order row is inflated and tagged instead of reusing it.
            if (holder == null)
            {
                convertView = this.inflater.inflate(R.layout.cartouche_item_vente, null);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.deliveredButton = (ButtonIcoMoon) convertView.findViewById(R.id.button_delivered);
                holder.paidButton = (ButtonIcoMoon) convertView.findViewById(R.id.button_paid);
                holder.user = (TextView) convertView.findViewById(R.id.user);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.beginItem = convertView.findViewById(R.id.begin_item);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);

                convertView.setTag(holder);
            }
        }

        final Order order = this.items.get(position);

        Product item = order.item;
        // The product shown is the matching entry from the session cart for this shop, not the
        // copy inside the order; the name and photo both come from it.
        item = Session.INSTANCE.getCartItem(shopInfo.asso.id).findItem(item);

        // The pickup window is appended only when deliveryStart is set, built from the day name
        // and the start and end values.
        String placeTime = "";
        if (order.deliveryStart != null)
            placeTime = " le " + order.getDeliveryDayName() + " entre " + order.deliveryStart + " et " + order.deliveryEnd;

        // livré ou non
        if  (order.sporthall != null && order.sporthall.id != null)
        {
            // A deliveryStatus of 0 reads as still to deliver at the named hall; any other value
            // reads as delivered there.
            if (order.deliveryStatus == 0)
                holder.date.setText(this.hostActivity.getString(R.string.shop_to_deliver) + " " + order.sporthall.name + placeTime);
            else
                holder.date.setText(this.hostActivity.getString(R.string.shop_deliver_to) + " " + order.sporthall.name + placeTime);
            holder.date.setVisibility(View.VISIBLE);
        }
        else // point de retrait
        {
            // INVISIBLE rather than GONE keeps the row layout unchanged when there is no hall.
            holder.date.setVisibility(View.INVISIBLE);
        }

        // Alpha is reset every time because a recycled row may have been dimmed for a gift order.
        holder.paidButton.setAlpha(1);
        // Marks a gift payment, which dims the paid button and later tints it grey instead of red
        // or green.
        boolean isko = false;
        if (order.payment != null)
        {
            String payMode;
            // Cash reads "en" plus its label; cheque, transfer and card read "par" plus theirs.
            // Any other mode code falls back to the pay-later text.
            if (order.payment.mrgl == PaymentResultCodes.PAYMENT_CASH)
                payMode = "en " + this.hostActivity.getString(R.string.shop_mrgl_espece);
            else if (order.payment.mrgl == PaymentResultCodes.PAYMENT_CHEQUE)
                payMode = "par " + this.hostActivity.getString(R.string.shop_mrgl_cheque);
            else if (order.payment.mrgl == PaymentResultCodes.PAYMENT_TRANSFER)
                payMode = "par " + this.hostActivity.getString(R.string.shop_mrgl_virement);
            else if (order.payment.mrgl == PaymentResultCodes.PAYMENT_CARD)
                payMode = "par " + this.hostActivity.getString(R.string.shop_mrgl_cb);
            else
                payMode = this.hostActivity.getString(R.string.shop_mrgl_later);

            if (order.payment.mrgl == PaymentResultCodes.PAYMENT_GIFT) {
                holder.paidButton.setAlpha(0.7f);
                holder.price.setText(this.hostActivity.getString(R.string.shop_mrgl_gift));
                isko = true;
            }
            else {
                // The amount shows with the euro sign and the payment mode. For example, an amount
                // of 12 paid by cheque reads 12 € par followed by the cheque label.
                holder.price.setText(order.amount + " € " + payMode);
            }
        }
        else {
            holder.price.setText(order.amount + " €");
        }

        ItemSizes varsSize = null;
        if (order.size != null) {
            varsSize = new ItemSizes(order.size);
        }
        // The name gets a bracketed suffix. When quantity exceeds 1 it holds the quantity and
        // size, for example name (2, size) for quantity 2. When quantity is 1 or less it holds the
        // size alone.
        if (order.quantity > 1)
        {
            String size;
            if (varsSize != null) {
                size = " (" + order.quantity + ", " + varsSize.toString() + ")";
                holder.name.setText(item.name + size);
            }
            else {
                size = " (" + order.quantity + ")";
                holder.name.setText(item.name + size);
            }
        }
        else
        {
            if (varsSize != null) {
                holder.name.setText(item.name + " (" + varsSize.toString() + ")");
            }
            else {
                holder.name.setText(item.name);
            }
        }

        // The stripe shade alternates by position: even rows get cartBlueEven and odd rows
        // cartBlueOdd.
        if (position%2 == 0)
            holder.beginItem.setBackgroundColor(ContextCompat.getColor(this.hostActivity, R.color.cartBlueEven));
        else
            holder.beginItem.setBackgroundColor(ContextCompat.getColor(this.hostActivity, R.color.cartBlueOdd));

        // From Lollipop on, the buttons are tinted through a background tint list; older versions
        // multiply a colour filter into the background drawable instead. Both paths use red for
        // status 0, green otherwise, and grey for gift payments.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (order.deliveryStatus == 0)
                ViewCompat.setBackgroundTintList(holder.deliveredButton, ColorStateList.valueOf(ContextCompat.getColor(this.hostActivity, R.color.red)));
            else
                ViewCompat.setBackgroundTintList(holder.deliveredButton, ColorStateList.valueOf(ContextCompat.getColor(this.hostActivity, R.color.green)));

            if (isko)
                ViewCompat.setBackgroundTintList(holder.paidButton, ColorStateList.valueOf(ContextCompat.getColor(this.hostActivity, R.color.greyEventNumber)));
            else if (order.paidStatus == 0)
                ViewCompat.setBackgroundTintList(holder.paidButton, ColorStateList.valueOf(ContextCompat.getColor(this.hostActivity, R.color.red)));
            else
                ViewCompat.setBackgroundTintList(holder.paidButton, ColorStateList.valueOf(ContextCompat.getColor(this.hostActivity, R.color.green)));
        }
        else {
            if (order.deliveryStatus == 0)
                holder.deliveredButton.getBackground().setColorFilter(ContextCompat.getColor(this.hostActivity, R.color.red), PorterDuff.Mode.MULTIPLY);
            else
                holder.deliveredButton.getBackground().setColorFilter(ContextCompat.getColor(this.hostActivity, R.color.green), PorterDuff.Mode.MULTIPLY);

            if (isko)
                holder.paidButton.getBackground().setColorFilter(ContextCompat.getColor(this.hostActivity, R.color.greyEventNumber), PorterDuff.Mode.MULTIPLY);
            else if (order.paidStatus == 0)
                holder.paidButton.getBackground().setColorFilter(ContextCompat.getColor(this.hostActivity, R.color.red), PorterDuff.Mode.MULTIPLY);
            else
                holder.paidButton.getBackground().setColorFilter(ContextCompat.getColor(this.hostActivity, R.color.green), PorterDuff.Mode.MULTIPLY);
        }

        // Outside shop mode, the row shows the buyer's display name and formatted order date, or
        // stays blank without a member.
        if (!shopMode)
        {
            if(order.member != null)
                holder.user.setText(order.member.displayName() + " le " + DateUtils.formatDayMonth(order.date));
            else
                holder.user.setText("");
            holder.deliveredButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Toggles delivery: 0 becomes 1 and any other value becomes 0. The current
                    // paidStatus is sent unchanged alongside it.
                    final int targetStatus = order.deliveryStatus == 0 ? 1 : 0;

                    Call<Notice> call = ApiService.INSTANCE.getApi().postVenteStatus(order.id, order.paidStatus, targetStatus);
                    call.enqueue(new Callback<Notice>() {
                        @Override
                        public void onResponse(Call<Notice> call, Response<Notice> response) {
                            if (response.isSuccessful())
                            {
                                // On success, a delivered order leaves the to-deliver list.
                                // Otherwise its status is updated in place through indexOf, which
                                // needs the order to still be in items.
                                if (toDeliver && targetStatus == 1)
                                    items.remove(order);
                                else
                                {
                                    items.get(items.indexOf(order)).deliveryStatus = targetStatus;
                                }
                                notifyDataSetChanged();

                                // Keeps the host screen's to-deliver list and tab titles in step
                                // with the new status.
                                if (venteActivity != null)
                                {
                                    if (targetStatus == 1) {
                                        venteActivity.removeFromToDeliver(order);
                                    }
                                    else {
                                        venteActivity.addToDeliver(order);
                                    }
                                    venteActivity.updateTabTitles();
                                }
                            }

                            // Progress is hidden alike on success, on an unsuccessful response and
                            // on failure.
                            LoadingDialog.INSTANCE.hideProgress();
                        }

                        @Override
                        public void onFailure(Call<Notice> call, Throwable t) {
                            LoadingDialog.INSTANCE.hideProgress();
                        }
                    });

                }
            });
            holder.paidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The order travels to the payment dialog as JSON under the key vente.
                    Intent i = new Intent(hostActivity, AddPaiementActivity.class);
                    Gson gson = new Gson();

                    String venteDetails = gson.toJson(order);
                    i.putExtra("vente", venteDetails);

                    // With a VentesActivity, the result comes back under request code 101. Without
                    // one, the order is marked paid locally before the dialog starts.
                    if (venteActivity != null) {
                        venteActivity.startActivityForResult(i, 101);
                    }
                    else {
                        items.get(items.indexOf(order)).paidStatus = 1;
                        notifyDataSetChanged();
                        hostActivity.startActivity(i);
                    }
                }
            });
        }
        else
        {
            // In shop mode, only the order date is shown and only the paid button is wired.
            holder.user.setText("Le " + DateUtils.formatDayMonth(order.date));
            holder.paidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // already paid
                    if (order.paidStatus == 1)
                        return;

                    // The shop and the order both travel as JSON, under the keys shop and vente,
                    // and the result returns under request code 103.
                    Intent i = new Intent(hostActivity, PaymentActivity.class);
                    Gson gson = new Gson();

                    String shopDetails = gson.toJson(shopInfo);
                    i.putExtra("shop", shopDetails);

                    String venteDetails = gson.toJson(order);
                    i.putExtra("vente", venteDetails);

                    hostActivity.startActivityForResult(i, 103);
                }
            });
        }

        // Hands the row image, the none_6 drawable and the resolved product's photo to
        // ImageLoader.
        new ImageLoader(holder.image, R.drawable.none_6, item.getPhoto(), false);

        return convertView;
    }

    public static class ViewHolder {
        public TextView name;
        public TextView price;
        public ButtonIcoMoon deliveredButton;
        public ButtonIcoMoon paidButton;
        public TextView user;
        public TextView date;
        public View beginItem;
        public ImageView image;
        public RelativeLayout layout;
    }
}

/*
 * Shows the Session cart of one shop with a summary of its total price and item count, and leads
 * on to payment. On a fresh start the shop arrives as JSON in the "shop" intent extra. After
 * recreation it comes back from the Session temporary store by an integer key. onCreate builds the
 * list and the button, while onResume and updateSummary read the cart from Session again each
 * time, so changes made on other screens show up. A payment result of RESULT_OK closes this screen
 * as well.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.payment.PaymentActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.CartAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.model.Cart;
import inscription.badnet.iclick.com.badnetinscription.session.Session;

public class CartActivity extends BaseActivity {

    private LinearLayout resumeLayout;
    private ListView listView;
    private CartAdapter adapter;
    private AssociationItems shop;
    private TextView priceView;
    private TextView itemsView;
    private Button validateButton;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The shop is saved on every save, even when it is null, and the bundle carries only the
        // store's integer key.
        outState.putInt("shop", Session.INSTANCE.putTempObject(shop, this.getClass().toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(getString(R.string.shop_item_cart));

        listView = (ListView) findViewById(R.id.listview);
        priceView = (TextView) findViewById(R.id.cart_price);
        itemsView = (TextView) findViewById(R.id.cart_nb_items);
        resumeLayout = (LinearLayout) findViewById(R.id.cart_resume);
        validateButton = (Button) findViewById(R.id.button_validate);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Gson gson = new Gson();
        if (savedInstanceState == null) {
            shop = gson.fromJson(getIntent().getStringExtra("shop"), AssociationItems.class);
        } else {
            if (savedInstanceState.getInt("shop", -1) != -1) {
                shop = (AssociationItems) Session.INSTANCE.takeTempObject(this.getClass().toString(), savedInstanceState.getInt("shop"));
            }
        }

        // Without a shop there is no cart to look up, so the screen closes at once.
        if (shop != null) {
            Session.INSTANCE.reset();
            // The cart is looked up by the shop's association id, so each association keeps its
            // own cart.
            Cart cart = Session.INSTANCE.getCartItem(shop.asso.id);
            adapter = new CartAdapter(this, cart.getItems(), false, true, shop);
            listView.setAdapter(adapter);
            // An empty cart leaves the validate button dimmed and disabled, and updateSummary sets
            // the same state again on resume.
            if (cart.isEmpty()) {
                validateButton.setAlpha(0.6f);
                validateButton.setEnabled(false);
            }

            validateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CartActivity.this, PaymentActivity.class);
                    // The shop is passed on as JSON, the same form this screen reads from its own
                    // intent.
                    intent.putExtra("shop", new Gson().toJson(shop));
                    // Request code 102 is the one matched in onActivityResult.
                    startActivityForResult(intent, 102);
                }
            });
        } else {
            Session.INSTANCE.reset();
            finish();
        }

    }

    /**
     * Rebuilds the button state and both summary lines from the current Session cart. It reads
     * only Session and the views, so it can run at any time after onCreate has set shop.
     */
    public void updateSummary() {
        Cart cart = Session.INSTANCE.getCartItem(shop.asso.id);
        if (cart.isEmpty()) {
            validateButton.setAlpha(0.6f);
            validateButton.setEnabled(false);
            resumeLayout.setVisibility(View.GONE);
        } else {
            validateButton.setAlpha(1f);
            validateButton.setEnabled(true);
            resumeLayout.setVisibility(View.VISIBLE);
            // The number is coloured blue, and the two characters " €" get the lighter blue at 60%
            // size. For a total that prints as "12.5", the spans cover 0..4 and 4..6.
            String priceString = String.valueOf(cart.totalPrice());
            SpannableString spannableString = new SpannableString(priceString + " €");
            ForegroundColorSpan fcsBlue = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlue));
            spannableString.setSpan(fcsBlue, 0, priceString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            ForegroundColorSpan fcsBlueClear = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlueClear));
            spannableString.setSpan(fcsBlueClear, priceString.length(), priceString.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            RelativeSizeSpan rss = new RelativeSizeSpan(0.6f);
            spannableString.setSpan(rss, priceString.length(), priceString.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            priceView.setText(spannableString);

            String itemsString = String.valueOf(cart.totalQuantity());
            String itemsTxt = getString(R.string.shop_item_cart_number_items);
            // The singular label is used only for exactly one item, and any other quantity uses
            // the plural string.
            if (cart.totalQuantity() == 1) {
                itemsTxt = getString(R.string.shop_item_cart_number_item);
            }
            spannableString = new SpannableString(itemsString + " " + itemsTxt);
            fcsBlue = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlue));
            spannableString.setSpan(fcsBlue, 0, itemsString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            fcsBlueClear = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlueClear));
            // The end index adds 1 for the space. With "3" and a five-letter label, the light span
            // covers 1..7, which is the rest of the seven-character text.
            spannableString.setSpan(fcsBlueClear, itemsString.length(), itemsString.length() + itemsTxt.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            rss = new RelativeSizeSpan(0.6f);
            spannableString.setSpan(rss, itemsString.length(), itemsString.length() + itemsTxt.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            itemsView.setText(spannableString);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When payment returns RESULT_OK, this screen closes too, so the user goes back past the
        // cart.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This needs shop and adapter from onCreate, and it picks up cart changes made while
        // another screen was in front.
        updateSummary();
        adapter.setItems(Session.INSTANCE.getCartItem(shop.asso.id).getItems());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return true;
    }
}

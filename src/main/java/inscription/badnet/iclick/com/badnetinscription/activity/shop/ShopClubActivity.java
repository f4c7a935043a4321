/*
 * Hosts a ShopFragment for one association's shop, with shop.asso.name as the title. The shop is
 * read as JSON from the intent or restored from the Session temporary store. Session.reset() runs
 * before the fragment is created. Results from child screens come back here: code 99 reloads the
 * fragment's items, and code 100 adds the returned product to its association's cart and then
 * redraws the fragment's cart.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.shop.ShopFragment;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.model.Cart;
import inscription.badnet.iclick.com.badnetinscription.model.Product;
import inscription.badnet.iclick.com.badnetinscription.session.Session;

public class ShopClubActivity extends BaseActivity {

    private FrameLayout frameLayout;
    private RelativeLayout mainLayout;
    private TextView titleView;
    private AssociationItems shop;
    /**
     * Set only in onCreate, it stays null when the shop is missing or the transaction throws.
     */
    ShopFragment fragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("shop", Session.INSTANCE.putTempObject(shop, this.getClass().toString()));
    }

    /**
     * Unlike onActivityResult, this does not check fragment for null, so it is only valid after
     * onCreate has created the fragment.
     */
    public void refreshFragment() {
        fragment.refreshCart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                if (fragment != null) {
                    fragment.loadItems();
                }
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {

            // The "item" extra holds a product as JSON. Its assoId, turned into a string, selects
            // the shop in Session, and that shop's asso id selects the cart.
            Product product = new Gson().fromJson(data.getStringExtra("item"), Product.class);
            Cart cart = Session.INSTANCE.getCartItem(Session.INSTANCE.findShop(String.valueOf(product.assoId)).asso.id);
            cart.addItem(product);
            if (fragment != null) {
                fragment.refreshCart();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_club_shop);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("");
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        Gson gson = new Gson();
        if (savedInstanceState == null) {
            shop = gson.fromJson(getIntent().getStringExtra("shop"), AssociationItems.class);
        } else {
            if (savedInstanceState.getInt("shop", -1) != -1) {
                shop = (AssociationItems) Session.INSTANCE.takeTempObject(this.getClass().toString(), savedInstanceState.getInt("shop"));
            }
        }

        if (shop != null) {
            Session.INSTANCE.reset();
            titleView.setText(shop.asso.name);

            mainLayout = (RelativeLayout) findViewById(R.id.main_relative);
            frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
            try {
                this.fragment = ShopFragment.newInstance(shop.asso.id, shop);
                // replace puts the new fragment in place of anything already in the frame.
                getSupportFragmentManager().beginTransaction().replace(frameLayout.getId(), this.fragment).addToBackStack(null).commit();
            } catch (IllegalStateException e) {
                // The transaction is skipped if it can no longer be committed
            }
        } else {
            Session.INSTANCE.reset();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole screen instead of popping the fragment's back stack entry, which
        // would leave the frame empty.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item counts as handled, but only home closes the screen.
        return true;
    }
}

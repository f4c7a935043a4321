/*
 * Dialog-style flow that adds one product sale to a licence's cart in three fragment steps inside
 * the same frame. VenteItemFragment, built from the shop in the "shop" extra, starts under the
 * item tag. showItemPicker or showItemDetail replace it under the user tag, and showUserFragment
 * then replaces that with VenteFinishFragment under the finish tag. The chosen item and licence
 * code are kept in fields, and addToCart needs both set before it posts the cart and, on success,
 * closes with RESULT_OK.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.shop.TextileSizeFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.shop.VenteFinishFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.shop.VenteItemFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.shop.VenteUserFragment;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.model.Cart;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.Product;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddVenteActivity extends BaseActivity {

    //Views
    private RelativeLayout layout;

    private Product item;
    private AssociationItems shop;
    private Cart cart;

    /**
     * Each step looks up the fragment to replace by the tag the previous step used, so these tags
     * chain the steps together.
     */
    private String itemTag = "item";
    private String userTag = "user";
    private String finishTag = "finish";

    /**
     * Set by showUserFragment and sent with the cart in addToCart.
     */
    private String licenceCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DrawDoubleDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_vente);

        //Close listener
        ((FontIcon)findViewById(R.id.icon_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //Views
        layout = findViewById(R.id.relative);

        //Init cart
        cart = new Cart();

        Gson gson = new Gson();

        //Check saved instance
        if(savedInstanceState != null) {
            // A recreated instance closes instead of restoring its fragment flow and chosen item.
            finish();
            return;
        }

        // The item extra is optional here; a missing one leaves the item null until a later step
        // supplies one.
        String itemJson = getIntent().getStringExtra("item");
        if(itemJson != null)
            item = gson.fromJson(itemJson, Product.class);

                shop = gson.fromJson(getIntent().getStringExtra("shop"), AssociationItems.class);

        //Init fragment
        FrameLayout frameLayout = findViewById(R.id.frame_layout);

        VenteItemFragment itemFragment = VenteItemFragment.newInstance(shop);
        try {
            // Added rather than replaced and kept off the back stack, since it is the first
            // fragment in the frame. Back from the next step returns to it.
            getSupportFragmentManager().beginTransaction().add(frameLayout.getId(), itemFragment, itemTag).commit();
        } catch (IllegalStateException ignored) {
        }

        //Click on layout hide keyboard
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });
    }


    /**
     * Records the chosen product and swaps the item-tagged fragment for the user step. If no
     * fragment carries the item tag, getId on null throws and the catch swallows it, so only the
     * item is stored.
     */
    public void showItemPicker(Product item) {
            this.item = item;

            try {
                FragmentManager fm = getSupportFragmentManager();
                Fragment currentFragment = fm.findFragmentByTag(itemTag);

                VenteUserFragment userFragment = VenteUserFragment.newInstance(this);

                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
                fragmentTransaction.replace(currentFragment.getId(), userFragment, userTag)
                        .addToBackStack(null).commit();
            } catch (NullPointerException ignored) {
            }


    }

    /**
     * Same swap as showItemPicker but with the size screen for the product. It is tagged as the
     * user step, so showUserFragment can replace it next.
     */
    public void showItemDetail(Product item) {
        this.item = item;

            try {
                FragmentManager fm = getSupportFragmentManager();
                Fragment currentFragment = fm.findFragmentByTag(itemTag);

                TextileSizeFragment showItemFragment = TextileSizeFragment.newInstance(item);

                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
                fragmentTransaction.replace(currentFragment.getId(), showItemFragment, userTag)
                        .addToBackStack(null).commit();
            } catch (NullPointerException ignored) {
            }


    }



    /**
     * Stores the licence code and moves from the user-tagged fragment to the final step, passing
     * it the item chosen earlier.
     */
    public void showUserFragment(String licenceCode) {
        this.licenceCode = licenceCode;

            try {
                FragmentManager fm = getSupportFragmentManager();
                Fragment currentFragment = fm.findFragmentByTag(userTag);

                VenteFinishFragment venteFinishFragment = VenteFinishFragment.newInstance(item, licenceCode);

                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
                fragmentTransaction.replace(currentFragment.getId(), venteFinishFragment, finishTag)
                        .addToBackStack(null).commit();
            } catch (NullPointerException ignored) {
            }

    }


    /**
     * A blank quantity counts as 1. The price text is the line total, with a decimal comma
     * allowed, and is divided by the quantity to get a unit price: qte "4" and price "10,00" give
     * 10.0 / 4 = 2.5 per item.
     */
    public void addToCart(String qte, int mergeId, String price) {
        if(qte.isEmpty()) item.qte = 1;
        else
            item.qte = Integer.parseInt(qte);

        item.price = Float.parseFloat(price.replace(',', '.')) / item.qte;

        cart.mergeId = mergeId;

        // The cart, created empty in onCreate, receives the item with its quantity and unit price.
        // It is then converted to a purchase draft and posted for the licence code from the user
        // step.
        cart.addItem(item);

        //Create cart
        ApiService.INSTANCE.getApi().postCartToLicence(cart.toPurchaseDraft(), licenceCode).enqueue(new Callback<Notice>() {
            @Override
            public void onResponse(Call<Notice> call, Response<Notice> response) {
                if(response.isSuccessful()) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // An error response keeps the dialog open and shows a server error snackbar on
                    // the root layout.
                    LoadingDialog.INSTANCE.showErrorSnackbar(AddVenteActivity.this, layout, getString(R.string.error_server));
                }
                LoadingDialog.INSTANCE.hideProgress();
            }

            @Override
            public void onFailure(Call<Notice> call, Throwable t) {
                LoadingDialog.INSTANCE.hideProgress();
                LoadingDialog.INSTANCE.showErrorSnackbar(AddVenteActivity.this, layout, getString(R.string.error_server));
            }
        });
    }
}

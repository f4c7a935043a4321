/*
 * Dialog-style host that decodes a product from the "item" extra and shows a single
 * TextileSizeFragment for it in its frame. finishWithItem sends a product back as JSON under the
 * same extra with RESULT_OK. Recreated instances, and launches whose product is missing or decodes
 * to null, close straight away.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.shop.TextileSizeFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Product;

public class AddTextileActivity extends BaseActivity {

    //Views
    private FrameLayout frameLayout;

    private Product item;


    /**
     * Back closes the whole dialog rather than popping the fragment transaction that onCreate adds
     * to the back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DrawDoubleDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //Views
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.shop_item_add_title));

        Gson gson = new Gson();

        //Check saved instance
        if(savedInstanceState != null) {
            finish();
            return;
        }

        String itemJson = getIntent().getStringExtra("item");
        if(itemJson != null)
            item = gson.fromJson(itemJson, Product.class);

        if(item == null) {
            finish();
            return;
        }

        //Start fragment
        frameLayout = findViewById(R.id.frame_layout);

        //Display fragment
        try {
            TextileSizeFragment itemsFragment = TextileSizeFragment.newInstance(item);
            // commit throws IllegalStateException once the activity state has been saved; the
            // fragment is then simply not shown.
            getSupportFragmentManager().beginTransaction().replace(frameLayout.getId(), itemsFragment).addToBackStack(null).commit();
        } catch (IllegalStateException ignored) {
        }
    }


    /**
     * Serializes the product passed in, not the field decoded in onCreate, so the caller receives
     * whatever changes that product carries.
     */
    public void finishWithItem(Product item) {
        Intent result = new Intent();
        result.putExtra("item", new Gson().toJson(item));
        setResult(RESULT_OK, result);
        finish();
    }
}

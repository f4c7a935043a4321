/*
 * Fills a product page from the JSON in the "item" extra: the name goes in the toolbar, then the
 * price, the description and the stock, and the photo is loaded over a placeholder image. The up
 * arrow closes the screen.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.shop;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Product;
import inscription.badnet.iclick.com.badnetinscription.utils.ImageLoader;

/**
 * Shows one shop product, passed as JSON in the "item" extra. Without a product, the activity
 * closes at once.
 */
public class ItemActivity extends BaseActivity {

    /**
     * Parsed from the extra. It is non-null once onCreate gets past the null check.
     */
    private Product item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        TextView priceView = (TextView) findViewById(R.id.price);
        TextView textView = (TextView) findViewById(R.id.text);
        TextView stockView = (TextView) findViewById(R.id.stock);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The action bar title is emptied, so only the toolbar's own title view shows the product
        // name.
        setTitle("");

        String itemJson = getIntent().getStringExtra("item");
        // A missing extra leaves item null, which ends the activity just below.
        if (itemJson != null) {
            item = new Gson().fromJson(itemJson, Product.class);
        }

        // Returning right after finish keeps the views below from reading a null product.
        if (item == null) {
            finish();
            return;
        }

        titleView.setText(item.getName());
        // The price is shown with a space and the euro sign after it.
        priceView.setText(item.getPrice() + " \u20ac");
        textView.setText(item.getText());
        // The stock line is the localized label, then " : ", then the stock value.
        stockView.setText(getString(R.string.shop_item_stock) + " : " + item.getStock());

        // none_6 is the placeholder image for the product photo.
        new ImageLoader(imageView, R.drawable.none_6, item.getPhoto(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        // Returns true for every menu item, not only the up arrow.
        return true;
    }
}

/*
 * Lists the orders of one shop's association, fetched with getCommands for shop.asso.id. The shop
 * comes as JSON from the intent or, after recreation, from the Session temporary store along with
 * any saved order list. The adapter is built first and filled when the response arrives. Without a
 * Session user the screen closes before loading anything. A return with request code 103 and
 * RESULT_OK runs the same fetch again to refresh the list.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.VenteAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.model.Order;
import inscription.badnet.iclick.com.badnetinscription.model2.SalesList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommandsActivity extends BaseActivity {

    private ListView listView;
    private VenteAdapter adapter;
    private AssociationItems shop;
    /**
     * This field is set only from saved state, and when it holds orders onCreate skips the network
     * call.
     */
    List<Order> sales;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty or missing list is not saved, so recreation then fetches again.
        if (sales != null && sales.size() > 0) {
            outState.putInt("ventes", Session.INSTANCE.putTempObject(sales, this.getClass().toString()));
        }
        outState.putInt("shop", Session.INSTANCE.putTempObject(shop, this.getClass().toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commands);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(getString(R.string.shop_item_commands));
        listView = (ListView) findViewById(R.id.listview);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // With no user there is nothing to load, and the return stops onCreate before shop or the
        // adapter is touched.
        if (Session.INSTANCE.getUser() == null) {
            finish();
            return;
        }

        Gson gson = new Gson();
        if (savedInstanceState == null) {
            shop = gson.fromJson(getIntent().getStringExtra("shop"), AssociationItems.class);
        } else {
            if (savedInstanceState.getInt("shop", -1) != -1) {
                shop = (AssociationItems) Session.INSTANCE.takeTempObject(this.getClass().toString(), savedInstanceState.getInt("shop"));
            }
            if (savedInstanceState.getInt("ventes", -1) != -1) {
                sales = (List<Order>) Session.INSTANCE.takeTempObject(this.getClass().toString(), savedInstanceState.getInt("ventes"));
            }
        }

        // sales may still be null here, and the callback later fills the adapter through setItems.
        adapter = new VenteAdapter(this, sales, true, shop);
        listView.setAdapter(adapter);

        if (Session.INSTANCE.getUser() == null) {
            finish();
            return;
        }

        // Only a restored list skips the request.
        if (sales == null) {
            ApiService.INSTANCE.getApi().getCommands(shop.asso.id).enqueue(new Callback<SalesList>() {
                @Override
                public void onResponse(Call<SalesList> call, Response<SalesList> response) {
                    // A failed or non-2xx call leaves the list unchanged and shows no message,
                    // while the progress dialog is hidden on every outcome.
                    if (response.isSuccessful()) {
                        adapter.setItems(response.body().sales);
                    }
                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<SalesList> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity started with request code 103 that returns RESULT_OK causes a fresh load,
        // which replaces the adapter's items.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            ApiService.INSTANCE.getApi().getCommands(shop.asso.id).enqueue(new Callback<SalesList>() {
                @Override
                public void onResponse(Call<SalesList> call, Response<SalesList> response) {
                    if (response.isSuccessful()) {
                        adapter.setItems(response.body().sales);
                    }
                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<SalesList> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        // Every menu item counts as handled, but only home closes the screen.
        return true;
    }
}

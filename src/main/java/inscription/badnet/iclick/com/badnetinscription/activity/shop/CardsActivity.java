/*
 * Shows the card list returned by getUserCards, fetched once through Retrofit and kept when the
 * activity is recreated. onSaveInstanceState puts a non-empty list in the Session temporary store
 * and writes only the returned integer key to the bundle. onCreate uses that key and the class
 * name to take the list back, and it calls the API only when nothing was restored. A failed call
 * shows a server error snackbar on the main layout.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.shop;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.CardAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.Card;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardsActivity extends BaseActivity {

    private ListView listView;
    public RelativeLayout mainLayout;
    private CardAdapter adapter;
    private List<Card> cards;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty list or one not yet loaded is not saved, so after recreation the screen fetches
        // again.
        if (cards != null && cards.size() > 0) {
            outState.putInt("cards", Session.INSTANCE.putTempObject(cards, this.getClass().toString()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cards);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(getString(R.string.pai_cards));
        listView = (ListView) findViewById(R.id.listview);
        mainLayout = (RelativeLayout) findViewById(R.id.main_relative);

        // The adapter starts with no items, and setItems fills it later from either the restored
        // list or the response body.
        adapter = new CardAdapter(this, null);
        listView.setAdapter(adapter);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState != null) {
            // getInt returns the default -1 when no key was saved, and -1 means there is nothing
            // to restore.
            if (savedInstanceState.getInt("cards", -1) != -1) {
                cards = (List<Card>) Session.INSTANCE.takeTempObject(this.getClass().toString(), savedInstanceState.getInt("cards"));
            }
        }

        if (cards == null) {
            ApiService.INSTANCE.getApi().getUserCards().enqueue(new Callback<List<Card>>() {
                @Override
                public void onResponse(Call<List<Card>> call, Response<List<Card>> response) {
                    // A non-2xx response and a network failure end in the same error snackbar, and
                    // the list stays empty.
                    if (response.isSuccessful()) {
                        cards = response.body();
                        adapter.setItems(cards);
                    } else {
                        LoadingDialog.INSTANCE.showErrorSnackbar(CardsActivity.this, mainLayout, getString(R.string.error_server));
                    }
                }

                @Override
                public void onFailure(Call<List<Card>> call, Throwable t) {
                    LoadingDialog.INSTANCE.showErrorSnackbar(CardsActivity.this, mainLayout, getString(R.string.error_server));
                }
            });
        } else {
            adapter.setItems(cards);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        // Every menu item is reported as handled, but only the home arrow closes the screen.
        return true;
    }
}

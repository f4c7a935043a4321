/*
 * Shows the products of a shop's association and lets the user pick one for a sale. onCreateView
 * fetches the list with getItemsOfAsso, fills a read-only CartAdapter on success and hides the
 * loading dialog in either outcome. A tap sends products with textile data to showItemDetail and
 * all others to showItemPicker on AddVenteActivity. When the fragment is recreated, the shop is
 * carried over through the Session temp store: onSaveInstanceState stores it and puts the returned
 * key in the bundle, and onCreateView takes it back.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddVenteActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.CartAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.model.Product;
import inscription.badnet.iclick.com.badnetinscription.model2.ItemList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VenteItemFragment extends KeyboardFragment {

    /**
     * Set from the response and read by index on tap. The same list is given to the adapter, so
     * the positions match.
     */
    private List<Product> items;
    /**
     * Shop whose association id drives the request. It is set by newInstance or restored from the
     * Session temp store.
     */
    private AssociationItems shop;
    private ListView itemList;
    private RelativeLayout mainRelative;
    private CartAdapter adapter;


    public static VenteItemFragment newInstance(AssociationItems shop) {
        VenteItemFragment instance = new VenteItemFragment();
        instance.shop = shop;
        return instance;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The shop is kept in the session store; only its key goes into the bundle
        bundle.putInt("shop", Session.INSTANCE.putTempObject(shop, this.getClass().toString()));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View layout = inflater.inflate(R.layout.content_add_vente_item, container, false);

        itemList = layout.findViewById(R.id.list_items);
        mainRelative = layout.findViewById(R.id.main_relative);
        adapter = new CartAdapter(getActivity(), null, false, false, shop);
        adapter.readOnly = true;

        // -1 is the default that means no key was saved. The class name string is the same tag
        // used when the shop was stored, so both calls must keep using it.
        if (bundle != null && bundle.getInt("shop", -1) != -1) {
            shop = (AssociationItems) Session.INSTANCE.takeTempObject(this.getClass().toString(), bundle.getInt("shop"));
        }

        if (shop != null) {
            Session.INSTANCE.reset();
            // The request is asynchronous. Until it answers, the list has no adapter and therefore
            // no rows to tap.
            ApiService.INSTANCE.getApi().getItemsOfAsso(shop.asso.id).enqueue(new Callback<ItemList>() {
                @Override
                public void onResponse(Call<ItemList> call, Response<ItemList> response) {
                    if (response.isSuccessful()) {
                        try {
                            items = response.body().items;
                            adapter.setItems(items);
                            itemList.setAdapter(adapter);
                        } catch (IllegalStateException ie) {
                        }
                    }
                    // Runs whether or not the response succeeded, so an HTTP error does not leave
                    // the dialog showing.
                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<ItemList> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes items, the same list that was handed to the adapter.
                    if (adapter.getItem(position) != null) {
                        if (((AddVenteActivity) getActivity()) != null) {
                            // Products carrying textile data go to showItemDetail. Others go
                            // straight to showItemPicker, the same call TextileSizeFragment makes
                            // once a size is saved under AddVenteActivity.
                            if (items.get(position).textile != null) {
                                (((AddVenteActivity) getActivity())).showItemDetail(items.get(position));
                            } else {
                                (((AddVenteActivity) getActivity())).showItemPicker(items.get(position));
                            }
                        }
                    }
                }
            });
        } else {
            Session.INSTANCE.reset();
        }

        return layout;
    }
}

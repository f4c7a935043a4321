/*
 * Shows one association's shop items in a list, with buttons that open the cart, the orders, the
 * sales screens and an add-item screen; each screen receives the shop as Gson JSON in the "shop"
 * extra. newInstance sets assoId and shop directly on the fragment, and onSaveInstanceState keeps
 * only shop, by parking it in Session and storing the returned integer key in the bundle.
 * onCreateView wires the views and the adapter. onResume then refreshes the cart label, reloads
 * the items from the API and asks the server whether the user manages the shop, showing the
 * manager buttons when it does.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.CartActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.CommandsActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.ItemActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.VentesActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddEditItemActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.CartAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.Product;
import inscription.badnet.iclick.com.badnetinscription.model2.ItemList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopFragment extends KeyboardFragment{

    private ListView itemsList;
    private RelativeLayout mainLayout;
    private TextView titleView;
    private Button cartButton;
    private Button commandsButton;

    /**
     * Association whose items and manager status are requested; when null, the cart and orders
     * buttons are hidden and onResume sends no request.
     */
    private String assoId;

    private ButtonIcoMoon addButton;
    private ButtonIcoMoon ventesButton;
    /**
     * Last list received from getItemsOfAsso; it stays null until the first successful load and
     * decides in onCreateView whether the adapter starts empty or filled.
     */
    private List<Product> items;
    /**
     * Becomes true once getIsUserManagerOfShop answers successfully; nothing in this class sets it
     * back to false.
     */
    private boolean isManager;
    private CartAdapter itemsAdapter;
    /**
     * Sent as JSON to every activity opened from here; its asso.id keys the cart in Session and is
     * compared with the member's assoId to pick the title.
     */
    private AssociationItems shop;

    /**
     * Fields are assigned directly rather than through arguments, so after the system recreates
     * the fragment only what onSaveInstanceState parked in Session comes back.
     */
    public static ShopFragment newInstance(String assoId, AssociationItems shop) {
        final ShopFragment fragment = new ShopFragment();
        fragment.assoId = assoId;
        fragment.shop = shop;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The shop goes into Session under the class name as tag, and only the integer key
        // returned by putTempObject is written to the bundle.
        savedInstanceState.putInt("shop", Session.INSTANCE.putTempObject(shop, getClass().toString()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View layout = inflater.inflate(R.layout.content_shop, container, false);

        // get handlers
        itemsList = (ListView) layout.findViewById(R.id.list_items);
        mainLayout = (RelativeLayout) layout.findViewById(R.id.main_relative);
        titleView = (TextView) layout.findViewById(R.id.title);
        ventesButton = (ButtonIcoMoon) layout.findViewById(R.id.button_ventes);
        addButton = (ButtonIcoMoon) layout.findViewById(R.id.button_add);
        cartButton = (Button) layout.findViewById(R.id.button_cart);
        commandsButton = (Button) layout.findViewById(R.id.button_commands);

        if(savedInstanceState != null){
            if (savedInstanceState.getInt("shop", -1) != -1){
                shop = (AssociationItems) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("shop"));
            }
        }

        // manager buttons are shown once the server confirms the user manages the shop
        addButton.setVisibility(View.GONE);
        ventesButton.setVisibility(View.GONE);

        // The adapter is built with no items; the setItems calls fill it, and setEditable(true) in
        // onResume switches editing on for managers.
        itemsAdapter = new CartAdapter(getActivity(), null, false, false, shop);

        // Without an association id the cart and orders buttons are hidden, which matches onResume
        // loading nothing in that case.
        if(assoId == null) {
            cartButton.setVisibility(View.GONE);
            commandsButton.setVisibility(View.GONE);
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddEditItemActivity.class);
                intent.putExtra("shop", new Gson().toJson(shop));
                // Started through the host activity with request code 99, so the result reaches
                // the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, 99);
            }
        });

        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CartActivity.class);
                intent.putExtra("shop", new Gson().toJson(shop));
                startActivity(intent);
            }
        });

        commandsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommandsActivity.class);
                intent.putExtra("shop", new Gson().toJson(shop));
                startActivity(intent);
            }
        });

        ventesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VentesActivity.class);
                intent.putExtra("shop", new Gson().toJson(shop));
                startActivity(intent);
            }
        });

        // On first creation items is null and the list stays empty until loadItems answers. On a
        // recreated view the cached list is shown at once, and the title is chosen as in
        // loadItems: the own-association text when the logged-in member's assoId equals
        // shop.asso.id, the other-association text otherwise.
        if (items == null)
            itemsList.setAdapter(itemsAdapter);
        else{
            itemsAdapter.setItems(items);
            itemsList.setAdapter(itemsAdapter);
            if(Session.INSTANCE.getUser() != null
                    && shop.asso.id.equals(Session.INSTANCE.getUser().member.assoId)) {
                titleView.setText(getString(R.string.shop_explication));
            } else {
                titleView.setText(getString(R.string.shop_explication_other));
            }
        }

        itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemsAdapter.getItem(position) != null){
                    Intent intent = new Intent(getActivity(), ItemActivity.class);
                    // The position indexes items, which is the same list handed to the adapter by
                    // setItems.
                    intent.putExtra("item", new Gson().toJson(items.get(position)));
                    // CLEAR_TOP with SINGLE_TOP reuses an ItemActivity already in the task: the
                    // activities above it are cleared and the new intent is delivered to it
                    // instead of a second copy being created.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

        // return the layout
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on every resume, so the cart count also reflects changes made while another
        // screen was in front.
        refreshCart();

        if(assoId != null) {
            loadItems();
            // Any successful response grants manager mode, and the body is not read. An error code
            // or a failure leaves the manager buttons hidden.
            ApiService.INSTANCE.getApi().getIsUserManagerOfShop(assoId).enqueue(new Callback<Notice>() {
                @Override
                public void onResponse(Call<Notice> call, Response<Notice> response) {
                    if (response.isSuccessful()) {
                        isManager = true;
                        addButton.setVisibility(View.VISIBLE);
                        ventesButton.setVisibility(View.VISIBLE);
                        itemsAdapter.setEditable(true);
                    }
                }

                @Override
                public void onFailure(Call<Notice> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Redraws the rows and labels the cart button with the total quantity in this association's
     * Session cart. For example, a total of 3 gives the label followed by " (3)", while 0 or a
     * null shop gives the bare label.
     */
    public void refreshCart(){
        if(shop != null){
            itemsAdapter.notifyDataSetChanged();
            int items = Session.INSTANCE.getCartItem(shop.asso.id).totalQuantity();
            if(items != 0) {
                cartButton.setText(getString(R.string.shop_item_cart) + " (" + items + ")");
            } else {
                cartButton.setText(getString(R.string.shop_item_cart));
            }
        } else {
            cartButton.setText(getString(R.string.shop_item_cart));
        }
    }

    /**
     * Fetches the items asynchronously. On success it stores them, passes them to the adapter and
     * sets the title: the empty-shop text for zero items, otherwise the own or other association
     * text. The loading dialog is hidden on success, on an error code and on failure alike.
     */
    public void loadItems() {
        if(assoId == null) return;
        ApiService.INSTANCE.getApi().getItemsOfAsso(assoId).enqueue(new Callback<ItemList>() {
            @Override
            public void onResponse(Call<ItemList> call, Response<ItemList> response) {
                if (response.isSuccessful()) {
                    // getString throws IllegalStateException when the fragment is no longer
                    // attached by the time the response arrives; the catch then skips the
                    // remaining updates.
                    try {
                        items = response.body().items;
                        itemsAdapter.setItems(items);
                        if (items.size() == 0)
                            titleView.setText(getString(R.string.shop_empty));
                        else if (Session.INSTANCE.getUser() != null
                                && shop.asso.id.equals(Session.INSTANCE.getUser().member.assoId)) {
                            titleView.setText(getString(R.string.shop_explication));
                        } else {
                            titleView.setText(getString(R.string.shop_explication_other));
                        }
                    } catch (IllegalStateException e) {
                    }
                }
                LoadingDialog.INSTANCE.hideProgress();
            }

            @Override
            public void onFailure(Call<ItemList> call, Throwable t) {
                LoadingDialog.INSTANCE.hideProgress();
            }
        });
    }
}

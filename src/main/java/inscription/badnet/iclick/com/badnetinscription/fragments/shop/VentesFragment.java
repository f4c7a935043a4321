/*
 * Shows a list of orders through VenteAdapter and opens VenteActivity with the tapped order as
 * Gson JSON in the "vente" extra. newInstance sets the orders, two display flags and the shop on
 * the fragment. onSaveInstanceState parks the orders and the shop in Session and writes the flags
 * to the bundle, and onCreateView restores them before building the adapter. The host activity
 * must be a VentesActivity, because the adapter receives it through a cast.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.VenteAdapter;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.VenteActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.VentesActivity;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.model.Order;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;

import java.util.List;

public class VentesFragment extends KeyboardFragment{

    private ListView itemsList;
    private RelativeLayout mainLayout;

    private List<Order> ventes;
    /**
     * Handed to the adapter as toDeliver.
     */
    private boolean showCart;
    /**
     * Handed to the adapter as toPay.
     */
    private boolean readOnly;
    private VenteAdapter adapter;
    private AssociationItems shop;

    public static VentesFragment newInstance(List<Order> ventes, boolean readOnly, boolean showCart, AssociationItems shop) {
        final VentesFragment fragment = new VentesFragment();
        fragment.ventes = ventes;
        fragment.showCart = showCart;
        fragment.readOnly = readOnly;
        fragment.shop = shop;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Orders are parked only when the list has at least one entry. For an empty or null list
        // no "ventes" key is written, and a recreated fragment gets ventes as null. The shop is
        // parked every time.
        if(ventes != null && ventes.size() > 0)
            savedInstanceState.putInt("ventes", Session.INSTANCE.putTempObject(ventes, getClass().toString()));
        savedInstanceState.putInt("shop", Session.INSTANCE.putTempObject(shop, getClass().toString()));
        savedInstanceState.putBoolean("showCart", showCart);
        savedInstanceState.putBoolean("readOnly", readOnly);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View layout = inflater.inflate(R.layout.fragment_ventes, container, false);

        // get handlers
        itemsList = (ListView) layout.findViewById(R.id.list_items);
        mainLayout = (RelativeLayout) layout.findViewById(R.id.main_relative);

        if(savedInstanceState != null){
            // When a flag is missing from the bundle, its current field value is kept.
            showCart = savedInstanceState.getBoolean("showCart", showCart);
            readOnly = savedInstanceState.getBoolean("readOnly", readOnly);
            // The ventes == null check keeps the list set by newInstance when the same instance
            // rebuilds its view.
            if (savedInstanceState.getInt("ventes", -1) != -1 && ventes == null){
                ventes = (List<Order>) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("ventes"));
            }
            if (savedInstanceState.getInt("shop", -1) != -1){
                shop = (AssociationItems) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("shop"));
            }
        }


        // The restores above must finish first, because the adapter receives ventes and shop when
        // it is built.
        adapter = new VenteAdapter(getActivity(), ventes, false, shop);
        adapter.toDeliver = showCart;
        adapter.toPay = readOnly;
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        adapter.venteActivity = (VentesActivity) getActivity();
        itemsList.setAdapter(adapter);

        itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter.getItem(position) != null){
                    Intent intent = new Intent(getActivity(), VenteActivity.class);
                    // The position indexes ventes, the same list the adapter was given, so the row
                    // and the serialized order correspond.
                    intent.putExtra("vente", new Gson().toJson(ventes.get(position)));
                    // CLEAR_TOP with SINGLE_TOP delivers the intent to a VenteActivity already in
                    // the task instead of creating a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

        // return the layout
        return layout;
    }
}

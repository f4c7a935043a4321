/*
 * Lists the shops held in Session.INSTANCE.shops and opens ShopClubActivity for the tapped one,
 * passing that shop as Gson JSON in the "shop" extra. Nothing is fetched or saved here, so the
 * list shows whatever Session holds when the view is built.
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
import android.widget.TextView;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.ShopListAdapter;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.ShopClubActivity;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;

public class ShopsFragment extends KeyboardFragment{

    private ListView shopsList;
    private RelativeLayout mainLayout;
    private TextView titleView;

    private ShopListAdapter shopsAdapter;
    public static ShopsFragment newInstance() {
        return new ShopsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View layout = inflater.inflate(R.layout.content_shops, container, false);

        // get handlers
        shopsList = (ListView) layout.findViewById(R.id.list_items);
        mainLayout = (RelativeLayout) layout.findViewById(R.id.main_relative);
        titleView = (TextView) layout.findViewById(R.id.title);

        // The adapter is handed the Session list as it stands when the view is created.
        shopsAdapter = new ShopListAdapter(getActivity(), Session.INSTANCE.shops);


        shopsList.setAdapter(shopsAdapter);

        titleView.setText(getString(R.string.shop_all_explication));


        shopsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions for which the adapter returns null are ignored. The extra serializes
                // the adapter's own item, so the tapped row and the JSON sent always match.
                if(shopsAdapter.getItem(position) != null){
                    Intent intent = new Intent(getActivity(), ShopClubActivity.class);
                    intent.putExtra("shop", new Gson().toJson(shopsAdapter.getItem(position)));
                    // CLEAR_TOP with SINGLE_TOP delivers the intent to a ShopClubActivity already
                    // in the task instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

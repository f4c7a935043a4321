/*
 * Lists an association's sport halls and, on a tap, asks the Google Maps app to search for that
 * hall's address. The association comes from newInstance or, after recreation, from the JSON saved
 * in onSaveInstanceState, and the adapter reads its sportHalls list directly.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.club;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.SporthallListAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.Association;
import inscription.badnet.iclick.com.badnetinscription.model.SportHall;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;

public class ClubSportHallsFragment extends KeyboardFragment {

    private ListView listView;
    private SporthallListAdapter adapter;
    private Association association;


    public static ClubSportHallsFragment newInstance(Association asso){
        ClubSportHallsFragment eaf = new ClubSportHallsFragment();
        eaf.association = asso;
        return eaf;
    }


    /**
     * Each instance registers itself with the client bus when constructed.
     */
    public ClubSportHallsFragment(){
        ClientHolder.INSTANCE.getClient().register(this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();

        outState.putString("asso", gson.toJson(this.association));

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_sporthall,container, false);

        this.listView = (ListView) v.findViewById(R.id.list_sportshall);
        Gson gson = new Gson();
        if(savedInstanceState != null){
            association = gson.fromJson(savedInstanceState.getString("asso"), Association.class);
        }

        // association must be set by now, from newInstance or the Bundle, or this line throws
        // NullPointerException.
        adapter = new SporthallListAdapter(getContext(), association.sportHalls);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With no halls any tap returns early, so openMap never indexes into an empty
                // list.
                if(association.sportHalls.size() == 0){
                    return;
                }
                openMap(i);
            }
        });


        return v;
    }

    /**
     * Joins address, postcode and city with spaces (parts "A", "B", "C" give "A B C"), URL-encodes
     * that into a geo:0,0?q= query and limits the intent to the Google Maps package.
     */
    private void openMap(int i){
        try {
            SportHall sh = this.association.sportHalls.get(i);
            String address = sh.address + " " + sh.postcode + " " + sh.city;
            Uri gmmIntentUri = Uri.parse("geo:0,0?q="+Uri.encode(address));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            // If that app is not installed startActivity throws ActivityNotFoundException, which
            // is caught, so the tap does nothing.
            startActivity(mapIntent);
        } catch (ActivityNotFoundException ex) {

        }
    }
}

/*
 * Lists the sports halls of a tournament's place and opens a Google Maps search for a hall when
 * its row is tapped. The event comes from newInstance, from Session's temporary store after a
 * state save, or from refreshEvent. refreshEvent, an Otto subscriber method, replaces the event
 * and rebuilds the adapter on the UI thread. Both onCreateView and refreshEvent fill the list
 * through updateAdapter.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.event;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.SporthallListAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.SportHall;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;

import java.util.ArrayList;

public class SportsHallFragment extends KeyboardFragment {

    private Tournament event;

    private ListView listView;
    private SporthallListAdapter adapter;

    public static SportsHallFragment newInstance(Tournament event){
        SportsHallFragment eventDetailFragment = new SportsHallFragment();
        eventDetailFragment.event = event;
        return eventDetailFragment;
    }

    /**
     * Registration here is paired with the unregister call in onDestroy.
     */
    public SportsHallFragment() {
        ClientHolder.INSTANCE.getClient().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("eventid", Session.INSTANCE.putTempObject(event, this.getClass().toString()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_event_sporthall, container, false);
        listView = (ListView) view.findViewById(R.id.list_sportshall);

        if (savedInstanceState != null){
            event = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("eventid"));
        }

        updateAdapter();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes event.place.halls directly, the same list given to the
                // adapter; when place is null the adapter gets an empty list, so no row can be
                // tapped.
                openInMaps(event.place.halls.get(position));
            }
        });

        return view;
    }

    // Builds "address, zipCode city" (or the hall name) and opens it in Google Maps
    private void openInMaps(SportHall hall){
        try {
            String searchQuery = "";
            if(hall.address != null && hall.address.length() > 0)
                searchQuery = hall.address;

            // A postcode of 0 or less counts as absent; address "A", postcode 12345 and city "C"
            // give "A, 12345 C", without an address "12345 C", and without a postcode "A C".
            if(hall.postcode > 0){
                if(searchQuery.length() > 0)
                    searchQuery += ", " + hall.postcode;
                else
                    searchQuery = String.valueOf(hall.postcode);

                if(hall.city != null && hall.city.length() > 0){
                    searchQuery += " " + hall.city;
                }

            } else if (hall.city != null && hall.city.length() > 0){
                if(searchQuery.length() > 0)
                    searchQuery += " " + hall.city;
                else
                    searchQuery = hall.city;
            }

            // geo:0,0 with a q parameter asks for a search instead of fixed coordinates; when
            // address, postcode and city all yield nothing, the hall name is searched instead.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(searchQuery.equals("") ? hall.name : searchQuery));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Restricting the intent to the Maps package throws ActivityNotFoundException when
            // that app is absent, and the catch below turns the tap into a no-op.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } catch (ActivityNotFoundException ex){
        }
    }

    private void updateAdapter() {
        // Nothing is shown until an event exists; refreshEvent can supply one later.
        if(event == null)
            return;

        if(event.place != null){
            adapter = new SporthallListAdapter(getContext(), event.place.halls);
        } else {
            adapter = new SporthallListAdapter(getContext(), new ArrayList<SportHall>());
        }

        listView.setAdapter(adapter);
    }

    @Subscribe
    public void refreshEvent(final Tournament refreshedEvent){
        // The field is replaced even when the fragment has no activity, and even with null, before
        // the checks below.
        event = refreshedEvent;
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // A null event leaves the current list in place, although the field has already
                // been nulled above.
                if(refreshedEvent == null)
                    return;
                // An IllegalStateException or NullPointerException while rebuilding is dropped,
                // keeping the previous list.
                try {
                    updateAdapter();

                } catch (IllegalStateException e) {
                } catch (NullPointerException e){
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy(), ending refreshEvent deliveries to this instance.
        ClientHolder.INSTANCE.getClient().unregister(this);
    }
}

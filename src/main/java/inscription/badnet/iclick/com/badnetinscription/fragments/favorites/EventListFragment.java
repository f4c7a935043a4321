/*
 * Shows the user's favourite and registered events in a list, using the list from newInstance,
 * then the session cache, then the API. The fragment keeps its own copy of the list and hands
 * every new version to the adapter through applyFilter. A successful API load also stores the list
 * in the session, and onResume reloads from the session on every return. Tapping an event opens
 * EventActivity with the event as JSON, while tapping the first row or an empty row sends a guest
 * to the login screen.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.EventAdapter2;
import inscription.badnet.iclick.com.badnetinscription.activity.connexionActivity.LoginActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.events.EventActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.EventList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventListFragment extends KeyboardFragment {

    private ListView listView;
    private EventAdapter2 adapter;
    private List<Tournament> events;

    /**
     * The caller's list is copied, so later changes on the caller's side do not reach this
     * fragment. A null list becomes an empty one, which makes onCreateView try a load.
     */
    public static EventListFragment newInstance(List<Tournament> events) {
        EventListFragment fragment = new EventListFragment();
        fragment.title = "events";
        if (events == null)
            fragment.events = new ArrayList<>();
        else
            fragment.events = new ArrayList<>(events);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.content_listview, container, false);
        listView = rootView.findViewById(R.id.list_event);


        // Only the empty-list message differs: guests get the invited text and signed-in users get
        // the no-favourites text.
        if (Session.INSTANCE.getUser() == null)
            adapter = new EventAdapter2(getActivity(), events, getString(R.string.invited_no_fav));
        else
            adapter = new EventAdapter2(getActivity(), events, getString(R.string.events_no_fav_found));
        adapter.favsOnly = true;
        listView.setAdapter(adapter);

        // A null list, as when Android recreates the fragment without newInstance, triggers
        // loadEvents just as an empty list does.
        if (events == null)
            loadEvents();
        else if (events.isEmpty())
            loadEvents();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 and null items never open an event. For a guest the tap opens
                // LoginActivity, and for a signed-in user it does nothing.
                if (adapter.getItem(position) == null || position == 0)
                {
                    if (Session.INSTANCE.getUser() == null) {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                    return;
                }
                Intent intent = new Intent(getActivity(), EventActivity.class);
                intent.putExtra("event", new Gson().toJson(adapter.getItem(position)));
                // CLEAR_TOP with SINGLE_TOP reuses an EventActivity already in the task and clears
                // the activities above it, rather than stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so changes to the session's event list made elsewhere show up
        // here. If the session holds no list, the adapter keeps its current data.
        if (Session.INSTANCE.getEvents() != null) {
            events = new ArrayList<>(Session.INSTANCE.getEvents());
            adapter.applyFilter(events);
        }
    }


    private void loadEvents() {
        // A non-empty session list is used without a network call. Otherwise the API is called
        // only for a signed-in user with a member, so a guest with no cached list keeps the
        // adapter's empty message.
        if (Session.INSTANCE.getEvents() != null && Session.INSTANCE.getEvents().size() != 0) {
            events = new ArrayList<>(Session.INSTANCE.getEvents());
            adapter.applyFilter(events);
        }
        else {
            if (Session.INSTANCE.getUser() != null && Session.INSTANCE.getUser().member != null) {
                ApiService.INSTANCE.getApi().getFavoritesAndRegistered(Session.INSTANCE.getUser().member.id).enqueue(new Callback<EventList>() {
                    @Override
                    public void onResponse(Call<EventList> call, Response<EventList> response) {
                        // On success the body's list replaces the local one and is cached in the
                        // session. An unsuccessful response gives an empty list that is not
                        // cached. Both results reach applyFilter and setFilteredEvents.
                        if (response.isSuccessful()) {
                            events = response.body().events;
                            Session.INSTANCE.setEvents(events);
                        }
                        else
                            events = new ArrayList<>();
                        adapter.applyFilter(events);
                        adapter.setFilteredEvents(events);
                    }

                    @Override
                    public void onFailure(Call<EventList> call, Throwable t) {
                        // A network failure also shows an empty list, but here only applyFilter is
                        // called.
                        events = new ArrayList<>();
                        adapter.applyFilter(events);
                    }
                });
            }
        }
    }
}

/*
 * Shows a tournament's participants in a list, taking either a ready list of participants or a
 * draw. With only a draw, onCreateView fetches that draw's players through the API and fills the
 * list when the response arrives. Across a state save, the event and players are parked in
 * Session's temporary store keyed by the fragment's class name, while the draw is stored as JSON
 * in the bundle. Tapping a row opens SearchActivity in member mode for that participant's member.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.PlayerRegistrationAdapter;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.search.SearchActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.club2.SearchFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Draw;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventParticipantsFragment extends KeyboardFragment {

    private ListView listView;

    private PlayerRegistrationAdapter adapter;

    private Tournament event;

    private List<Participant> players;

    private Draw draw;

    /**
     * The values go straight into fields, not fragment arguments, so after the system recreates
     * the fragment they come back only through the handles written in onSaveInstanceState.
     */
    public static EventParticipantsFragment newInstance(Tournament event, List<Participant> players){
        EventParticipantsFragment eventDetailFragment = new EventParticipantsFragment();
        eventDetailFragment.event = event;
        eventDetailFragment.players = players;
        return eventDetailFragment;

    }

    /**
     * Leaves players null, which is the case that makes onCreateView load the participants from
     * the network.
     */
    public static EventParticipantsFragment newInstance(Tournament event, Draw draw){
        EventParticipantsFragment eventDetailFragment = new EventParticipantsFragment();
        eventDetailFragment.event = event;
        eventDetailFragment.draw = draw;
        return eventDetailFragment;
    }

    /**
     * Registration here is paired with the unregister call in onDestroy; the system also calls
     * this no-argument constructor when it recreates the fragment.
     */
    public EventParticipantsFragment() {
        ClientHolder.INSTANCE.getClient().register(this);
    }

    // Saves the event, the players and the draw so the view can be rebuilt
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // The returned int is the only handle for getting the event back, and it is looked up
        // together with the class name string used here.
        outState.putInt("eventid", Session.INSTANCE.putTempObject(event, this.getClass().toString()));
        if(players != null)
            outState.putInt("playersid", Session.INSTANCE.putTempObject(players, this.getClass().toString()));
        if(draw != null)
            outState.putString("draw", gson.toJson(draw));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_event_participants, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);

        if (savedInstanceState != null){
            Gson gson = new Gson();
            event = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("eventid"));
            // A -1 default means no players were saved, so the field keeps whatever it holds.
            if(savedInstanceState.getInt("playersid", -1) != -1) {
                try {
                    // The generic cast is unchecked; only a stored object that is not a List
                    // raises ClassCastException, and then players is nulled so a saved draw
                    // triggers a fresh fetch.
                    players = (List<Participant>) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("playersid"));
                } catch (ClassCastException e){
                    players = null;
                }
            }

            // With no "draw" key, getString returns null and Gson returns null for it, so draw
            // stays null.
            draw = gson.fromJson(savedInstanceState.getString("draw"), Draw.class);
        }


        // The network path runs only when there are no players but there is a draw; every other
        // case builds the adapter at once from the current fields.
        if(players == null && draw != null) {
            LoadingDialog.INSTANCE.showProgress(((BaseActivity) getActivity()).rootLayout, getActivity(), getString(R.string.wait_load_participants));
            ApiService.INSTANCE.getApi().getPlayersOnDraw(draw.id).enqueue(new Callback<PlayerList>() {
                @Override
                public void onResponse(Call<PlayerList> call, Response<PlayerList> response) {
                    // The response can arrive after the fragment has detached, when getContext()
                    // is null; then the list is left untouched but the progress dialog is still
                    // hidden below.
                    if(response.isSuccessful() && getContext() != null) {
                        players = response.body().players;
                        adapter = new PlayerRegistrationAdapter(getContext(), players, event);
                        listView.setAdapter(adapter);
                    }
                    // Hidden for successful and unsuccessful responses alike, and onFailure hides
                    // it too, so the dialog never stays up after the call ends.
                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<PlayerList> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        } else {
            adapter = new PlayerRegistrationAdapter(getContext(), players, event);
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                // Ignores taps while players are still loading or the list is empty.
                if(players == null || players.size() == 0)
                    return;

                final Participant clickedItem = (Participant) adapter.getItem(position);

                // go to search activity
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("searchtype", SearchFragment.TYPE_MEMBER);
                // The member is passed as a JSON string under "member", with "searchtype" choosing
                // member mode in the search screen.
                intent.putExtra("member", new Gson().toJson(clickedItem.getMember()));
                getActivity().startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        ClientHolder.INSTANCE.getClient().unregister(this);
        super.onDestroy();
    }
}

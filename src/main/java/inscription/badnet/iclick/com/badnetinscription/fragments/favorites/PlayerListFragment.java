/*
 * Shows the user's favourite players in a list, using the list from newInstance, then the session
 * cache, then the API. A successful API load stores the list in the session. On every resume a
 * signed-in user gets the session list copied back, so changes made elsewhere appear. Tapping a
 * player opens SearchActivity in member mode with that player's member as JSON.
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
import inscription.badnet.iclick.com.badnetinscription.adapter.PlayerListAdapter2;
import inscription.badnet.iclick.com.badnetinscription.activity.search.SearchActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.club2.SearchFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayerListFragment extends KeyboardFragment {

    private ListView listView;
    private PlayerListAdapter2 adapter;

    private List<Participant> players;
    /**
     * The list is copied and null becomes empty, so onCreateView sees an empty list and loads
     * players.
     */
    public static PlayerListFragment newInstance(List<Participant> players) {
        PlayerListFragment fragment = new PlayerListFragment();
        fragment.title = "events";
        if (players == null)
            fragment.players = new ArrayList<>();
        else
            fragment.players = new ArrayList<>(players);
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



        if (Session.INSTANCE.getUser() == null)
            adapter = new PlayerListAdapter2(getActivity(), players, true, false);
        else
            adapter = new PlayerListAdapter2(getActivity(), players, true, false);
        listView.setAdapter(adapter);

        // The listener is attached before loadPlayers runs, and the API reply may replace the list
        // after that.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps are ignored while the list is empty and when the adapter returns no item at
                // that position.
                if (players.size() == 0)
                    return;

                Participant item = (Participant) adapter.getItem(position);
                if (item == null)
                    return;

                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // The intent carries TYPE_MEMBER under "searchtype", and under "member" it carries
                // only the participant's member as JSON, not the whole participant.
                intent.putExtra("searchtype", SearchFragment.TYPE_MEMBER);
                Gson gson = new Gson();
                String json = gson.toJson(item.member);
                gson.toJson(item.rank);
                intent.putExtra("member", json);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);

            }
        });

        // The listener reads the players field when a tap happens, so it sees lists assigned later
        // by loadPlayers or onResume.
        if (players == null || players.size() == 0)
            loadPlayers();

        return rootView;
    }

    private void loadPlayers() {
        // A non-empty session cache is used without a network call. Otherwise the API is called
        // only for a signed-in user with a member, so a guest keeps whatever the adapter shows for
        // an empty list.
        if (Session.INSTANCE.getFavoritePlayers() != null && Session.INSTANCE.getFavoritePlayers().size() != 0) {
            players = new ArrayList<>(Session.INSTANCE.getFavoritePlayers());
            adapter.setPlayers(players);
        }
        else {
            if (Session.INSTANCE.getUser() != null && Session.INSTANCE.getUser().member != null) {
                ApiService.INSTANCE.getApi().getFavoritesPlayers(Session.INSTANCE.getUser().member.id).enqueue(new Callback<PlayerList>() {
                    @Override
                    public void onResponse(Call<PlayerList> call, Response<PlayerList> response) {
                        // Only a successful response is cached in the session. An unsuccessful
                        // response or a network failure shows an empty list and leaves the cache
                        // as it was.
                        if (response.isSuccessful()) {
                            players = response.body().players;
                            Session.INSTANCE.setFavoritePlayers(players);
                        } else players = new ArrayList<>();
                        adapter.setPlayers(players);
                    }

                    @Override
                    public void onFailure(Call<PlayerList> call, Throwable t) {
                        players = new ArrayList<>();
                        adapter.setPlayers(players);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guests are skipped. For a signed-in user a session list, even an empty one, replaces the
        // current list on every resume.
        if (Session.INSTANCE.getUser() != null) {
            if (Session.INSTANCE.getFavoritePlayers() != null) {
                players = new ArrayList<>(Session.INSTANCE.getFavoritePlayers());
                adapter.setPlayers(players);
            }
        }
    }
}

/*
 * Shows the user's favourite teams in a list, using the list from newInstance, then the session
 * cache, then the API. A successful API load stores the list in the session, and on every resume a
 * signed-in user gets the session list copied back into the adapter. Tapping a team opens
 * TeamGroupActivity with the team as JSON.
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
import inscription.badnet.iclick.com.badnetinscription.adapter.TeamListAdapter;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TeamGroupActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model2.TeamList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeamListFragment extends KeyboardFragment {

    private ListView listView;
    private TeamListAdapter adapter;

    private List<Team> teams;
    /**
     * The list is copied and null becomes empty, so an empty tab triggers loadTeams in
     * onCreateView.
     */
    public static TeamListFragment newInstance(List<Team> teams) {
        TeamListFragment fragment = new TeamListFragment();
        fragment.title = "events";
        if (teams == null)
            fragment.teams = new ArrayList<>();
        else
            fragment.teams = new ArrayList<>(teams);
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
        // the no-favourite-teams text.
        if (Session.INSTANCE.getUser() == null)
            adapter = new TeamListAdapter(getActivity(), teams, getString(R.string.invited_no_fav), false);
        else
            adapter = new TeamListAdapter(getActivity(), teams, getString(R.string.events_no_teams_fav_found), false);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a null item is skipped, so unlike the events tab a tap on position 0 opens
                // its team.
                if (adapter.getItem(position) == null)
                    return;
                Intent intent = new Intent(getActivity(), TeamGroupActivity.class);
                intent.putExtra("team", new Gson().toJson(adapter.getItem(position)));
                // CLEAR_TOP with SINGLE_TOP reuses a TeamGroupActivity already in the task instead
                // of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // A null list, as after a recreation without newInstance, or an empty list starts a load.
        if (teams == null || teams.size() == 0)
            loadTeams();

        return rootView;
    }

    private void loadTeams() {

        // A non-empty session cache is used without a network call. Otherwise only a signed-in
        // user with a member triggers the API request.
        if (Session.INSTANCE.getFavoriteTeams() != null && Session.INSTANCE.getFavoriteTeams().size() != 0) {
            teams = new ArrayList<>(Session.INSTANCE.getFavoriteTeams());
            adapter.updateItems(teams);
        }
        else {
            if (Session.INSTANCE.getUser() != null && Session.INSTANCE.getUser().member != null) {
                ApiService.INSTANCE.getApi().getFavoritesTeams(Session.INSTANCE.getUser().member.id).enqueue(new Callback<TeamList>() {
                    @Override
                    public void onResponse(Call<TeamList> call, Response<TeamList> response) {
                        // Only a successful response is cached in the session. An unsuccessful
                        // response or a network failure shows an empty list without touching the
                        // cache.
                        if (response.isSuccessful()) {
                            teams = response.body().teams;
                            Session.INSTANCE.setFavoriteTeams(teams);
                        } else teams = new ArrayList<>();
                        adapter.updateItems(teams);
                    }

                    @Override
                    public void onFailure(Call<TeamList> call, Throwable t) {
                        teams = new ArrayList<>();
                        adapter.updateItems(teams);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guests are skipped. For a signed-in user any session list, including an empty one,
        // replaces the current teams on each resume.
        if (Session.INSTANCE.getUser() != null) {
            if (Session.INSTANCE.getFavoriteTeams() != null) {
                teams = new ArrayList<>(Session.INSTANCE.getFavoriteTeams());
                adapter.updateItems(teams);
            }
        }
    }
}

/*
 * Lists a club's teams fetched from the API and opens TeamGroupActivity for a tapped team.
 * onCreateView requests the teams only when none are held and stores the answer both in the
 * Session as the club's teams and in the teams field. It then builds a TeamListAdapter whose empty
 * text says either that there are no teams or that there is no connection. Only the association is
 * saved in state, so a recreated fragment fetches the teams again.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.club;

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
import inscription.badnet.iclick.com.badnetinscription.model.Association;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model2.TeamList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClubTeamsFragment extends KeyboardFragment {

    private ListView listView;
    private TeamListAdapter adapter;
    /**
     * Kept while the same instance lives, so a view created again on this instance reuses it
     * without a request.
     */
    private List<Team> teams;
    private Association association;

    public static ClubTeamsFragment newInstance(Association asso){
        ClubTeamsFragment eaf = new ClubTeamsFragment();
        eaf.association = asso;
        return eaf;
    }


    /**
     * Each instance registers itself with the client bus when constructed.
     */
    public ClubTeamsFragment(){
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
            this.association = gson.fromJson(savedInstanceState.getString("asso"), Association.class);
        }

        if(this.teams == null || this.teams.size() == 0){

            // Requires association, from newInstance or the Bundle, for its numAsso.
            ApiService.INSTANCE.getApi().getTeamsOfClub(this.association.numAsso).enqueue(new Callback<TeamList>() {
                @Override
                public void onResponse(Call<TeamList> call, Response<TeamList> response) {
                    // getString throws IllegalStateException when the answer arrives after the
                    // fragment is detached; the catch drops the update in that case.
                    try {
                        if (response.isSuccessful()) {
                            // The Session and the teams field get the same list from the response.
                            Session.INSTANCE.setClubTeams(response.body().teams);
                            teams = response.body().teams;
                            adapter = new TeamListAdapter(getContext(), teams, getString(R.string.team_no_teams), true);
                            listView.setAdapter(adapter);
                        } else {
                            // On an unsuccessful response teams keeps its previous value, possibly
                            // null, and the adapter shows the no-teams text.
                            adapter = new TeamListAdapter(getContext(), teams, getString(R.string.team_no_teams), true);
                            listView.setAdapter(adapter);
                        }
                        LoadingDialog.INSTANCE.hideProgress();
                    }catch (IllegalStateException ex){

                    }

                }
                @Override
                public void onFailure(Call<TeamList> call, Throwable t) {
                    try {
                        LoadingDialog.INSTANCE.hideProgress();
                        // A network failure gives the adapter the no-internet text instead.
                        adapter = new TeamListAdapter(getContext(), teams, getString(R.string.error_no_internet), true);
                        listView.setAdapter(adapter);
                    }catch (IllegalStateException ex){

                    }
                }
            });
        }
        else{
            adapter = new TeamListAdapter(getContext(), teams, getString(R.string.team_no_teams), true);
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows of view type 1 and taps while no teams are held are ignored; otherwise the
                // row's item is sent as JSON.
                if(adapter.getItemViewType(i) != 1 && teams != null && teams.size() != 0) {
                    Intent it = new Intent(getContext(), TeamGroupActivity.class);
                    it.putExtra("team", new Gson().toJson(adapter.getItem(i)));
                    // CLEAR_TOP with SINGLE_TOP reuses a TeamGroupActivity already in the task,
                    // closing the activities above it, and delivers the intent to it instead of
                    // stacking a new one.
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);
                }

            }
        });


        return v;
    }

}

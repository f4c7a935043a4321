/*
 * Shows the signed-in user's club teams in a list and opens a team's screen when a row is tapped.
 * Teams come from the session cache when it holds any. Otherwise they are fetched by the club id
 * in the user's member record, saved back into the session, and bound through a TeamListAdapter.
 * That adapter's empty text differs between an empty or failed-status result and a network
 * failure. If no user is in the session, the screen closes before any request is made.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.myclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.TeamListAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model2.TeamList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClubTeamsActivity extends BaseActivity {

    private RelativeLayout contentLayout;
    private ListView listView;

    // Data
    private List<Team> teams;
    /**
     * Rebuilt each time the list is bound; the click listener reads it for the item type and the
     * tapped item, so a click before any binding has no adapter to read.
     */
    private TeamListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teams);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        title.setText(getString(R.string.teams));

        listView = findViewById(R.id.list);
        contentLayout = findViewById(R.id.main_relative);

        // A cached list that is not empty skips the network entirely, so it is shown as it was
        // last stored.
        teams = Session.INSTANCE.getClubTeams();

        // The user supplies the club id for the request below, so without one the activity
        // finishes and returns before any list or listener setup.
        if (Session.INSTANCE.getUser() == null) {
            finish();
            return;
        }

        // Both a null and an empty cache lead to a fetch, so a club with zero teams is requested
        // again on every opening.
        if (teams == null || teams.size() == 0) {
            LoadingDialog.INSTANCE.showProgress(contentLayout, ClubTeamsActivity.this, getString(R.string.wait_load_teams));

            // Fetch teams
            ApiService.INSTANCE.getApi().getTeamsOfClub(Session.INSTANCE.getUser().member.asso.id).enqueue(new Callback<TeamList>() {
                @Override
                public void onResponse(Call<TeamList> call, Response<TeamList> response) {
                    if (response.isSuccessful()) {
                        // Stored in the session first so that later openings take the cached
                        // branch and skip the request.
                        Session.INSTANCE.setClubTeams(response.body().teams);
                        teams = response.body().teams;
                        adapter = new TeamListAdapter(getApplicationContext(), teams, getString(R.string.team_no_teams), true);
                        listView.setAdapter(adapter);
                    } else {
                        // On a non-success HTTP status the cached list, null or empty, is kept and
                        // the 'no teams' text is used rather than the connection message.
                        adapter = new TeamListAdapter(getApplicationContext(), teams, getString(R.string.team_no_teams), true);
                        listView.setAdapter(adapter);
                    }
                    // Hidden only after the adapter is set.
                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<TeamList> call, Throwable t) {
                    // On a network failure progress is hidden and the list still gets an adapter,
                    // but it shows the failure message instead of the 'no teams' text.
                    LoadingDialog.INSTANCE.hideProgress();
                    adapter = new TeamListAdapter(getApplicationContext(), teams, getString(R.string.error_no_internet), true);
                    listView.setAdapter(adapter);
                }
            });
        } else {
            adapter = new TeamListAdapter(getApplicationContext(), teams, getString(R.string.team_no_teams), true);
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows whose adapter view type is 1 never navigate.
                if(adapter.getItemViewType(i) != 1){

                    // When the list is null or empty the adapter shows only its message row, so
                    // nothing is opened.
                    if (teams != null && teams.size() != 0) {
                        Intent teamManagementIntent = new Intent(getApplicationContext(), TeamGroupActivity.class);
                        Gson gson = new Gson();
                        // The tapped team is passed as a Gson JSON string under the "team" key.
                        teamManagementIntent.putExtra("team", gson.toJson(adapter.getItem(i)));
                        // CLEAR_TOP together with SINGLE_TOP reuses a TeamGroupActivity already on
                        // the back stack and drops the activities above it, instead of stacking
                        // another instance.
                        teamManagementIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(teamManagementIntent);
                    }
                }
            }
        });

    }
}

/*
 * Lists the teams of one club and opens the chosen team's group screen. The club arrives as an
 * "asso" JSON extra, or from saved state after recreation; if it cannot be read, the activity
 * closes at once. onCreate requests the teams by the club's numAsso, and the callbacks fill teams
 * and install the adapter. The click handler then reads both to build the intent for the tapped
 * team.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.search;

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
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TeamGroupActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.TeamListAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.Association;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model2.TeamList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchClubTeamsActivity extends BaseActivity {

    private Association club;
    private ListView teamList;
    private TeamListAdapter teamAdapter;
    private RelativeLayout mainLayout;
    /**
     * Null until a successful response; the click guard treats null or empty as nothing to open.
     */
    private List<Team> teams;


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // Only the club is saved; teams are fetched again after each recreation.
        outState.putString("asso", gson.toJson(club));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teams);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbarTitle.setText(getString(R.string.teams));


        Gson gson = new Gson();

        if(savedInstanceState == null){
            club = gson.fromJson(getIntent().getStringExtra("asso"), Association.class);
        }else{
            club = gson.fromJson(savedInstanceState.getString("asso"), Association.class);
        }


        // Without a club there is nothing to query, so the activity closes before any request is
        // made.
        if(club == null){
            finish();
            return;
        }


        teamList = findViewById(R.id.list);
        mainLayout = findViewById(R.id.main_relative);


        // Shown before the request and hidden in each callback.
        LoadingDialog.INSTANCE.showProgress(mainLayout, this, getString(R.string.wait_load_teams));


        // Every outcome (success, HTTP error or failure) ends with an adapter set. When teams is
        // still null, the adapter gets the "no teams" text, or the no-internet text on a failure.
        ApiService.INSTANCE.getApi().getTeamsOfClub(club.numAsso).enqueue(new Callback<TeamList>() {
            @Override
            public void onResponse(Call<TeamList> call, Response<TeamList> response) {

                if(response.isSuccessful()){
                    // The body is read only on success; an HTTP error leaves teams as it was.
                    teams = response.body().teams;

                    teamAdapter = new TeamListAdapter(getApplicationContext(), teams, getString(R.string.team_no_teams), true);
                    teamList.setAdapter(teamAdapter);
                }else{
                    teamAdapter = new TeamListAdapter(getApplicationContext(), teams, getString(R.string.team_no_teams), true);
                    teamList.setAdapter(teamAdapter);
                }

                LoadingDialog.INSTANCE.hideProgress();

            }

            @Override
            public void onFailure(Call<TeamList> call, Throwable t) {
                LoadingDialog.INSTANCE.hideProgress();
                // Same adapter as the HTTP-error case, but with the no-internet text.
                teamAdapter = new TeamListAdapter(getApplicationContext(), teams, getString(R.string.error_no_internet), true);
                teamList.setAdapter(teamAdapter);
            }

        });



        teamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // if empty, do not open
                if(teamAdapter.getItemViewType(position) == 1 || teams == null || teams.size() == 0)
                    return;


                Intent intent = new Intent(getApplicationContext(), TeamGroupActivity.class);
                // The selected team is passed to the next screen as JSON under "team".
                intent.putExtra("team", new Gson().toJson(teamAdapter.getItem(position)));
                // With CLEAR_TOP and SINGLE_TOP, an existing TeamGroupActivity in the task is
                // brought forward with the activities above it cleared and receives the intent in
                // onNewIntent, instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);


            }
        });


    }
}

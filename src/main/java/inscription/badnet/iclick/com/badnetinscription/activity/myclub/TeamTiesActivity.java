/*
 * Shows the ties, held as Match objects, of one team in one round, and lets the user open a tie,
 * open the team's players screen, or mark the team as a favourite. Team and round come as JSON
 * from the launching intent; when the screen is recreated they come back from the Session
 * temporary store, together with any loaded ties, under int ids saved in the bundle. Ties are
 * fetched by team id and round id only when they were not restored. The favourite toggle changes
 * the star colour first, then calls the add or delete endpoint. On success it updates the Session
 * favourites and the Firebase messaging topic named "team" plus the team id, while
 * favoriteUpdating blocks further toggles until the call ends.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.myclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.TieAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.Match;
import inscription.badnet.iclick.com.badnetinscription.model.Round;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model2.ResultRef;
import inscription.badnet.iclick.com.badnetinscription.model2.TieList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TeamTiesActivity extends BaseActivity {
    private TieAdapter tiesAdapter;
    private ListView tiesList;
    private Round round;
    private Team team;
    private RelativeLayout mainLayout;
    /**
     * Null until the request succeeds or the list is restored from saved state.
     */
    private List<Match> ties;
    private ButtonIcon favButton;
    /**
     * Holds the last state confirmed by the server or read from the Session; while a toggle call
     * is pending, the star colour already shows the requested state.
     */
    private boolean isFavorite;
    private TextView teamName, roundName, eventName, drawName;

    private Button playersButton;
    /**
     * True while an add or delete favourite call is pending; further taps are ignored until it
     * ends.
     */
    private boolean favoriteUpdating;

    @Override
    public void onSaveInstanceState(Bundle bnd) {
        super.onSaveInstanceState(bnd);

        bnd.putInt("ties",Session.INSTANCE.putTempObject(ties, getClass().toString()));
        bnd.putInt("team",Session.INSTANCE.putTempObject(team, getClass().toString()));
        bnd.putInt("round",Session.INSTANCE.putTempObject(round, getClass().toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_ties);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView eventName = toolbar.findViewById(R.id.toolbar_title);
        playersButton = findViewById(R.id.button_players);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Gson g = new Gson();


        if (savedInstanceState != null) {

            // Each id is checked against the default -1 before its object is taken back from the
            // Session.
            if (savedInstanceState.getInt("ties",-1) != -1)
                ties = (List<Match>) Session.INSTANCE.takeTempObject(getClass().toString(),savedInstanceState.getInt("ties"));

            if (savedInstanceState.getInt("team",-1) != -1)
                team = (Team) Session.INSTANCE.takeTempObject(getClass().toString(),savedInstanceState.getInt("team"));

            if (savedInstanceState.getInt("round",-1) != -1)
                round = (Round) Session.INSTANCE.takeTempObject(getClass().toString(),savedInstanceState.getInt("round"));

        } else {
            // First launch: team and round arrive as JSON extras.
            String teamString = getIntent().getStringExtra("team");
            String roundString = getIntent().getStringExtra("round");

            team = g.fromJson(teamString, Team.class);
            round = g.fromJson(roundString, Round.class);
        }



        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            eventName.setText(getString(R.string.global_calendar));
        } else {
            eventName.setText(getString(R.string.global_calendar));
        }


        this.tiesList = findViewById(R.id.listview);




        mainLayout = findViewById(R.id.main_relative);

        drawName = findViewById(R.id.draw_name);
        roundName = findViewById(R.id.round_name);
        this.eventName = findViewById(R.id.event_name);
        teamName = findViewById(R.id.team_name);
        favButton = findViewById(R.id.button_fav);

        // The toolbar's generic action button is not used on this screen.
        toolbar.findViewById(R.id.button).setVisibility(View.INVISIBLE);

        // Both team and round are required for the request and the headers, so if either is
        // missing the screen closes.
        if (round == null || team == null) {
            finish();
            return;
        }

        // The draw is optional; its label is blank when the draw or its name is missing.
        if (round.draw != null && round.draw.name != null)
            drawName.setText(round.draw.name);
        else
            drawName.setText("");
        roundName.setText(round.name);

        this.eventName.setText(team.event.getCleanName());
        teamName.setText(team.getNameWithNumber());

        // Ties are requested only when they were not restored.
        if (ties == null) {
            LoadingDialog.INSTANCE.showProgress(mainLayout, this, getString(R.string.wait_load_club_ties));

            ApiService.INSTANCE.getApi().getTeamTies(team.id, round.id).enqueue(new retrofit2.Callback<TieList>() {
                @Override
                public void onResponse(Call<TieList> call, Response<TieList> response) {
                    if (response.isSuccessful()) {
                        // On an error response ties stay null and the list stays empty; the dialog
                        // is hidden in every case.
                        ties = response.body().ties;
                        tiesAdapter = new TieAdapter(TeamTiesActivity.this, response.body().ties, team);
                        tiesList.setAdapter(tiesAdapter);
                    }

                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<TieList> call, Throwable e) {
                    LoadingDialog.INSTANCE.hideProgress();
                }


            });
        } else {
            // loaded from bundle on reconstruct
            tiesAdapter = new TieAdapter(this, ties, team);
            tiesList.setAdapter(tiesAdapter);
        }

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });

        favButton.setText(getString(R.string.ic_star));

        // The initial star colour comes from the Session favourites: yellow for a favourite, white
        // otherwise.
        if (Session.INSTANCE.containsFavoriteTeam(team)) {
            isFavorite = true;
            favButton.setTextColor(ContextCompat.getColor(this, R.color.yellow));

        } else {
            isFavorite = false;
            favButton.setTextColor(ContextCompat.getColor(this, R.color.white));

        }


        playersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), TeamPlayersActivity.class);


                Gson g = new Gson();
                // The same team is sent as both "team" and "teambase", so the players screen reads
                // its event name from this team.
                intent.putExtra("team", g.toJson(team));
                intent.putExtra("teambase", g.toJson(team));
                intent.putExtra("round", g.toJson(round));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);


            }
        });

        tiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(TeamTiesActivity.this, TieMatchsActivity.class);

                Gson g = new Gson();

                // The tie at the clicked position, the round and the team's event name are passed
                // to TieMatchsActivity.
                String tieS = g.toJson(tiesAdapter.getItem(position));
                String roundS = g.toJson(round);

                intent.putExtra("tie", tieS);
                intent.putExtra("round", roundS);
                intent.putExtra("eventname", team.event.getCleanName());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);
            }
        });
    }

    private void toggleFavorite() {

        // Both endpoints need the signed-in user's licence, so without a user the tap does
        // nothing.
        if (Session.INSTANCE.getUser() == null)
            return;

        if (!favoriteUpdating) {
            Call<ResultRef> call;
            // The colour is flipped before the call as immediate feedback; the callbacks set it
            // back if the call does not succeed.
            if (isFavorite) {
                favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                call = ApiService.INSTANCE.getApi().delFavForLicenceAndTeam(Session.INSTANCE.getUser().member.licence, team.id);

            } else {
                favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));

                call = ApiService.INSTANCE.getApi().postFavForLicenceAndTeam(Session.INSTANCE.getUser().member.licence, team.id);

            }

            // Set before enqueueing and cleared in both callbacks, so exactly one call can be
            // pending.
            favoriteUpdating = true;

            call.enqueue(new retrofit2.Callback<ResultRef>() {
                @Override
                public void onResponse(Call<ResultRef> call, Response<ResultRef> response) {
                    favoriteUpdating = false;

                    if (response.isSuccessful()) {

                        // isFavorite still holds the old state here, so true means the delete just
                        // succeeded.
                        if (isFavorite) {
                            // il etait favoris, on doit supprimer
                            // et supprimer le topic gcm
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("team" + team.id);
                            Session.INSTANCE.removeFavoriteTeam(team);
                            isFavorite = false;
                        } else {
                            // il n'etait pas favoris, on doit ajouter l'equipe
                            team.rounds = new ArrayList<>();
                            team.rounds.add(round);
                            // ajoute le topic gcm
                            FirebaseMessaging.getInstance().subscribeToTopic("team" + team.id);
                            Session.INSTANCE.addFavoriteTeam(team);
                            isFavorite = true;

                        }
                    } else {
                        // On an error response isFavorite is unchanged, so the star goes back to
                        // the colour of the confirmed state.
                        if (isFavorite)
                            favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));

                        else
                            favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    }
                }

                @Override
                public void onFailure(Call<ResultRef> call, Throwable e) {
                    // error
                    favoriteUpdating = false;

                    // A network failure also restores the colour of the unchanged confirmed state.
                    if (isFavorite)
                        favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));

                    else
                        favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                }
            });
        }
    }
}

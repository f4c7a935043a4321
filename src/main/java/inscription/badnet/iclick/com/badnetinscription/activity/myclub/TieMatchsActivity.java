/*
 * Shows one team tie and its matches: a header with the event name, both team names, scores,
 * place, schedule and tie number, and a list of the tie's matches. The tie and round come from
 * JSON intent extras on a fresh start, or from saved state, and the match list is fetched with
 * getTieMatchs unless it was restored. When one of the signed-in user's teams plays in the tie,
 * the activity also fetches both teams' player lists and lineups in separate requests, and each
 * request sets a completion flag. The single loading overlay closes only once every flag is set.
 * In that mode showMatches fills empty player slots from the lineups and gates the send button,
 * and tapping a match opens EditMatchActivity, whose result is merged back into the list in
 * onActivityResult.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.myclub;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.ScheduleAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.Match;
import inscription.badnet.iclick.com.badnetinscription.model.Match2;
import inscription.badnet.iclick.com.badnetinscription.model.MatchList;
import inscription.badnet.iclick.com.badnetinscription.model.Round;
import inscription.badnet.iclick.com.badnetinscription.model.Seeding;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.PairingState;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TieMatchsActivity extends BaseActivity {

    private ListView listView;
    private ScheduleAdapter adapter;
    /**
     * Match rows shown in the list; applyCompoEntries and onActivityResult change these objects in
     * place rather than replacing them.
     */
    private List<Match2> matches;
    /**
     * The tie on display; onCreate closes the activity when it cannot be read.
     */
    private Match tie;
    /**
     * The tie's team whose id matches one of the user's teams, or an empty Team with a null id
     * when none matches, which leaves club mode off.
     */
    private Team myTeam;
    private Round round;
    private TextView eventNameView, placeView, scheduleView, numberView, team1NameView, team2NameView, score1View, score2View;
    private TextView roundNameView, drawNameView;
    private Button sendButton;
    private String eventName;

    /**
     * Each flag becomes true when its request finishes, with or without success, or at once when
     * its data was restored; in club mode the overlay is hidden only when all five are true.
     */
    private boolean matchsLoaded;
    private boolean compo1Loaded;
    private boolean compo2Loaded;
    private boolean players1Loaded;
    private boolean players2Loaded;
    private boolean clubMode;

    /**
     * Squad lists passed to EditMatchActivity; an empty players list on start triggers a fetch.
     */
    private PlayerList players1;
    private PlayerList players2;

    /**
     * Team lineups; their modifiable flags decide which side's lineup fills match slots and
     * whether sending is allowed.
     */
    private PairingState compo1;
    private PairingState compo2;

    /**
     * True while the overlay is up, so showLoading does not open a second one when several
     * requests start together.
     */
    private boolean loading;
    private RelativeLayout mainLayout;


    /**
     * Model objects are parked in the Session temp store under this class name, and only the
     * returned ids go in the bundle; squads and lineups travel as JSON. onCreate reads everything
     * back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Gson gson = new Gson();

        savedInstanceState.putInt("matchsid", Session.INSTANCE.putTempObject(matches, getClass().toString()));
        savedInstanceState.putInt("tie", Session.INSTANCE.putTempObject(tie, getClass().toString()));
        savedInstanceState.putInt("round", Session.INSTANCE.putTempObject(round, getClass().toString()));
        savedInstanceState.putString("eventname", eventName);
        savedInstanceState.putString("players1", gson.toJson(players1));
        savedInstanceState.putString("players2", gson.toJson(players2));
        savedInstanceState.putString("compo1", gson.toJson(compo1));
        savedInstanceState.putString("compo2", gson.toJson(compo2));

    }

    /**
     * Loads the tie, closes if there is none, fills the header, decides club mode, starts only the
     * requests whose data is missing, and wires the click handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tie_matchs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Gson gson = new Gson();
        String tieStr;
        // Restore path: a non-null matches list here makes the match request below be skipped.
        if (savedInstanceState != null) {
            matches = (List<Match2>) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("matchsid"));
            if (savedInstanceState.getInt("tie", -1) != -1) {
                tie = (Match) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("tie"));
            }
            if (savedInstanceState.getInt("round", -1) != -1) {
                round = (Round) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("round"));
            }
            eventName = savedInstanceState.getString("eventname");
            players1 = gson.fromJson(savedInstanceState.getString("players1"), PlayerList.class);
            players2 = gson.fromJson(savedInstanceState.getString("players2"), PlayerList.class);
            compo1 = gson.fromJson(savedInstanceState.getString("compo1"), PairingState.class);
            compo2 = gson.fromJson(savedInstanceState.getString("compo2"), PairingState.class);


        } else {
            // Fresh start: squads and lineups begin empty, so every club-mode check below starts
            // its request.
            tieStr = getIntent().getStringExtra("tie");
            String roundStr = getIntent().getStringExtra("round");
            tie = gson.fromJson(tieStr, Match.class);
            round = gson.fromJson(roundStr, Round.class);
            eventName = getIntent().getStringExtra("eventname");
            players1 = new PlayerList();
            players2 = new PlayerList();
            compo1 = new PairingState();
            compo2 = new PairingState();
        }
        // Nothing can be shown without a tie; the return stops the rest of onCreate from reading
        // the null tie.
        if (tie == null) {
            finish();
            return;
        }
        setSupportActionBar(toolbar);
        toolbar.setTitle("");

        title.setText(getString(R.string.global_matchs));
        mainLayout = (RelativeLayout) findViewById(R.id.main_relative);
        listView = (ListView) findViewById(R.id.listview);
        eventNameView = (TextView) findViewById(R.id.event_name);
        team1NameView = (TextView) findViewById(R.id.team_name1);
        team2NameView = (TextView) findViewById(R.id.team_name2);
        score1View = (TextView) findViewById(R.id.score_team1);
        score2View = (TextView) findViewById(R.id.score_team2);
        numberView = (TextView) findViewById(R.id.tie_number);
        scheduleView = (TextView) findViewById(R.id.tie_schedule);
        placeView = (TextView) findViewById(R.id.tie_place);
        roundNameView = (TextView) findViewById(R.id.round_name);
        drawNameView = (TextView) findViewById(R.id.draw_name);
        sendButton = (Button) findViewById(R.id.send_tie);

        // Find which of the tie's teams belongs to the current user
        myTeam = new Team();
        if (Session.INSTANCE.getUser() != null && tie.teams != null) {
            List<Team> myTeams = Session.INSTANCE.getUser().teams;
            for (Team t : tie.teams) {
                for (int j = 0; j < myTeams.size(); j++) {
                    // Teams with a null id are skipped. Every match overwrites myTeam, so the last
                    // one wins: tie teams [A, B] with user teams [A, B] gives B.
                    if (t.id != null && myTeams.get(j).id != null) {
                        if (t.id.equals(myTeams.get(j).id)) {
                            myTeam = t;
                        }
                    }
                }
            }
        }


        // Club mode when the user's team plays in the tie: its lineups and players are loaded below
        // and a match row opens the result entry.
        clubMode = myTeam.id != null;


        // When null here, eventName may still be filled later from the first fetched match.
        if (eventName != null) {
            eventNameView.setText(eventName);
        } else {
            eventNameView.setText("");
        }


        // The catch covers both a null teams list and an empty one, so the first name falls back
        // to the unknown label.
        try {
            team1NameView.setText(tie.teams.get(0).getLabel());
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            team1NameView.setText(getString(R.string.global_unknown));
        }
        // The second team is optional; without it the label shows as unknown.
        if (tie.teams != null && tie.teams.size() > 1) {
            team2NameView.setText(tie.teams.get(1).getLabel());
        } else {
            team2NameView.setText(getString(R.string.global_unknown));
        }
        score1View.setText(String.valueOf(tie.scoreTeam1));
        score2View.setText(String.valueOf(tie.scoreTeam2));
        // Opens TeamTiesActivity for the first team. The team's event is set to a Tournament that
        // holds only the event name, so the next screen gets the name inside the team JSON; this
        // changes the team object held by the tie.
        team1NameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TieMatchsActivity.this, TeamTiesActivity.class);
                Gson gson = new Gson();
                // With no team there is nothing to open.
                if (tie.teams == null || tie.teams.isEmpty()) {
                    return;
                }
                Team team = tie.teams.get(0);
                Tournament tournament = new Tournament();
                tournament.setName(eventName == null ? "" : eventName);
                team.event = tournament;
                String teamStr = gson.toJson(team);
                intent.putExtra("round", gson.toJson(round));
                intent.putExtra("team", teamStr);
                startActivity(intent);
            }
        });
        team2NameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // No second team to show
                if (tie.teams == null || tie.teams.size() < 2) {
                    return;
                }
                Intent intent = new Intent(TieMatchsActivity.this, TeamTiesActivity.class);
                Gson gson = new Gson();
                Team team = tie.teams.get(1);
                Tournament tournament = new Tournament();
                tournament.setName(eventName == null ? "" : eventName);
                team.event = tournament;
                String teamStr = gson.toJson(team);
                intent.putExtra("round", gson.toJson(round));
                intent.putExtra("team", teamStr);
                startActivity(intent);
            }
        });

        // The team with the higher score is shown in bold; an equal score, such as 0 to 0 before
        // play, leaves both names normal.
        if (tie.scoreTeam1 > tie.scoreTeam2) {
            team1NameView.setTypeface(null, Typeface.BOLD);
            team2NameView.setTypeface(null, Typeface.NORMAL);
        } else if (tie.scoreTeam1 < tie.scoreTeam2) {
            team1NameView.setTypeface(null, Typeface.NORMAL);
            team2NameView.setTypeface(null, Typeface.BOLD);
        } else {
            team1NameView.setTypeface(null, Typeface.NORMAL);
            team2NameView.setTypeface(null, Typeface.NORMAL);
        }
        // Without a place, the view keeps its layout text.
        if (tie.place != null) {
            placeView.setText(tie.place);
        }
        // Without a tie number, that view is hidden and its weight set to zero, so place and
        // schedule split the row 3 and 3 out of 6; with a number the split is 4, 4 and 1 out of 9.
        if (tie.name == null) {
            numberView.setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.linear_bottom)).setWeightSum(6);
            ((LinearLayout.LayoutParams) placeView.getLayoutParams()).weight = 3;
            ((LinearLayout.LayoutParams) scheduleView.getLayoutParams()).weight = 3;
            ((LinearLayout.LayoutParams) numberView.getLayoutParams()).weight = 0;
        } else {
            ((LinearLayout) findViewById(R.id.linear_bottom)).setWeightSum(9);
            ((LinearLayout.LayoutParams) placeView.getLayoutParams()).weight = 4;
            ((LinearLayout.LayoutParams) scheduleView.getLayoutParams()).weight = 4;
            ((LinearLayout.LayoutParams) numberView.getLayoutParams()).weight = 1;
            numberView.setText(tie.name);
            numberView.setVisibility(View.VISIBLE);
        }

        // A schedule of 0 means no date, and the view is left unchanged.
        if (tie.schedule != 0) {
            scheduleView.setText(DateUtils.formatWithPattern(tie.schedule, getString(R.string.global_date_long_full_month)));
        }

        // The match list is fetched only when it was not restored; the empty list stands in until
        // the response arrives, and the overlay text depends on the mode.
        if (matches == null) {
            matches = new ArrayList<>();
            if (clubMode) {
                loading = true;
                LoadingDialog.INSTANCE.showProgress(mainLayout, this, getString(R.string.wait_load_data));
            } else {
                loading = true;
                LoadingDialog.INSTANCE.showProgress(mainLayout, this, getString(R.string.wait_load_club_ties_matchs));
            }
            ApiService.INSTANCE.getApi().getTieMatchs(tie.id).enqueue(new Callback<MatchList>() {
                @Override
                public void onResponse(Call<MatchList> call, Response<MatchList> response) {
                    // The flag is set before the success check, so an HTTP error still counts as
                    // finished and cannot hold the overlay open.
                    matchsLoaded = true;
                    if (response.isSuccessful()) {
                        // On an unsuccessful response matches stays the empty list created above.
                        matches = response.body().matches;
                        if (matches.size() != 0) {
                            if (eventName == null) {
                                // The first match supplies the event name only when none came in.
                                eventName = matches.get(0).eventName;
                                if (eventName != null) {
                                    eventNameView.setText(eventName);
                                }
                            }
                        }
                    }
                    // Called whatever the outcome, so the list shows either the matches or its
                    // empty message.
                    showMatches(matches);
                    // In club mode whichever callback finishes last hides the overlay. Retrofit on
                    // Android runs these callbacks on the main thread, so the flags are read and
                    // written in order.
                    if (clubMode) {
                        if (compo1Loaded && compo2Loaded && players1Loaded && players2Loaded) {
                            LoadingDialog.INSTANCE.hideProgress();
                            loading = false;
                        }
                    } else {
                        LoadingDialog.INSTANCE.hideProgress();
                        loading = false;
                    }
                }

                @Override
                public void onFailure(Call<MatchList> call, Throwable t) {
                    // On a network failure the empty list is shown.
                    matchsLoaded = true;
                    showMatches(matches);
                    if (clubMode) {
                        if (compo1Loaded && compo2Loaded && players1Loaded && players2Loaded) {
                            LoadingDialog.INSTANCE.hideProgress();
                            loading = false;
                        }
                    } else {
                        LoadingDialog.INSTANCE.hideProgress();
                        loading = false;
                    }
                }
            });
        } else {
            // Restored matches are shown at once, and no request is made.
            matchsLoaded = true;
            showMatches(matches);
        }

        // Each of the four club-mode loads below is skipped when restored data is non-empty, and
        // its flag is then set directly. tie.teams is non-null here because myTeam was found in
        // it.
        if (clubMode) {
            if (players1.players.isEmpty()) {
                // Does nothing if the match request already opened the overlay.
                showLoading();
                ApiService.INSTANCE.getApi().getTeamPlayers(tie.teams.get(0).id).enqueue(new Callback<PlayerList>() {
                    @Override
                    public void onResponse(Call<PlayerList> call, Response<PlayerList> response) {
                        players1Loaded = true;
                        if (response.isSuccessful()) {
                            // Replaced only on success; otherwise the empty list stays.
                            players1 = response.body();
                        }
                        // Each callback checks the four other flags, so the overlay closes when
                        // the last of the five requests ends.
                        if (compo1Loaded && compo2Loaded && matchsLoaded && players2Loaded) {
                            LoadingDialog.INSTANCE.hideProgress();
                            loading = false;

                        }
                    }

                    @Override
                    public void onFailure(Call<PlayerList> call, Throwable t) {
                        players1Loaded = true;
                        if (compo1Loaded && compo2Loaded && matchsLoaded && players2Loaded) {
                            LoadingDialog.INSTANCE.hideProgress();
                            loading = false;
                        }
                    }
                });
            } else {
                players1Loaded = true;
            }


            // Lineup of the first team for this tie.
            if (compo1.pairComposition.isEmpty()) {
                showLoading();
                ApiService.INSTANCE.getApi().getTieCompo(tie.id, tie.teams.get(0).id).enqueue(new Callback<PairingState>() {
                    @Override
                    public void onResponse(Call<PairingState> call, Response<PairingState> response) {
                        compo1Loaded = true;
                        if (response.isSuccessful()) {
                            compo1 = response.body();
                            // Redraws only when matches have arrived; otherwise the match callback
                            // draws later and uses this lineup then.
                            if (matchsLoaded) {
                                showMatches(matches);
                            }
                        }
                        if (players1Loaded && compo2Loaded && matchsLoaded && players2Loaded) {
                            LoadingDialog.INSTANCE.hideProgress();
                            loading = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<PairingState> call, Throwable t) {
                        compo1Loaded = true;
                        if (players1Loaded && compo2Loaded && matchsLoaded && players2Loaded) {
                            LoadingDialog.INSTANCE.hideProgress();
                            loading = false;
                        }
                    }
                });
            } else {
                compo1Loaded = true;
            }
            // Second-team requests run only when the tie has two teams; otherwise the flag is set
            // so the overlay can still close.
            if (tie.teams.size() > 1 && players2.players.isEmpty()) {
                showLoading();
                ApiService.INSTANCE.getApi().getTeamPlayers(tie.teams.get(1).id).enqueue(new Callback<PlayerList>() {
                    @Override
                    public void onResponse(Call<PlayerList> call, Response<PlayerList> response) {
                        players2Loaded = true;
                        if (response.isSuccessful()) {
                            players2 = response.body();
                        }
                        if (compo1Loaded && compo2Loaded && matchsLoaded && players1Loaded) {
                            LoadingDialog.INSTANCE.hideProgress();
                            loading = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<PlayerList> call, Throwable t) {
                        players2Loaded = true;
                        if (compo1Loaded && compo2Loaded && matchsLoaded && players1Loaded) {
                            LoadingDialog.INSTANCE.hideProgress();
                            loading = false;
                        }
                    }
                });
            } else {
                players2Loaded = true;
            }

            // Lineup of the second team, under the same two-team condition.
            if (tie.teams.size() > 1 && compo2.pairComposition.isEmpty()) {
                showLoading();
                ApiService.INSTANCE.getApi().getTieCompo(tie.id, tie.teams.get(1).id).enqueue(new Callback<PairingState>() {
                    @Override
                    public void onResponse(Call<PairingState> call, Response<PairingState> response) {
                        compo2Loaded = true;
                        if (response.isSuccessful()) {
                            compo2 = response.body();
                            // Redraws so the new lineup fills player slots.
                            if (matchsLoaded) {
                                showMatches(matches);
                            }
                        }
                        if (compo1Loaded && players1Loaded && matchsLoaded && players2Loaded) {
                            LoadingDialog.INSTANCE.hideProgress();
                            loading = false;

                        }
                    }

                    @Override
                    public void onFailure(Call<PairingState> call, Throwable t) {
                        compo2Loaded = true;
                        if (compo1Loaded && players1Loaded && matchsLoaded && players2Loaded) {
                            LoadingDialog.INSTANCE.hideProgress();
                            loading = false;
                        }
                    }
                });
            } else {
                compo2Loaded = true;
            }

        }


        // Only club mode reacts to taps. Position i indexes the same matches list given to the
        // adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (clubMode) {


                    // Stops get(i) from running on an empty list.
                    if (matches.isEmpty()) {
                        return;
                    }
                    Intent intent = new Intent(TieMatchsActivity.this, EditMatchActivity.class);
                    Gson gson = new Gson();
                    // The match and both squads go as JSON; request code 1 is matched in
                    // onActivityResult.
                    intent.putExtra("match", gson.toJson(matches.get(i)));
                    intent.putExtra("players1", gson.toJson(players1));
                    intent.putExtra("players2", gson.toJson(players2));
                    startActivityForResult(intent, 1);
                }

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Merges a match edited in EditMatchActivity into the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // After a saved result both lineups count as locked, so applyCompoEntries fills
                // both sides and updateSendButton keeps sending disabled.
                compo1.modifiable = false;
                compo2.modifiable = false;
                Gson gson = new Gson();
                String matchStr = data.getStringExtra("match");
                Match2 newMatch = gson.fromJson(matchStr, Match2.class);

                // indexOf uses Match2.equals to find the row. The data is copied into the existing
                // object so the list keeps its entries; -1 leaves the list unchanged.
                int idx = matches.indexOf(newMatch);
                if (idx != -1) {
                    matches.get(idx).copyFrom(newMatch);
                    showMatches(matches);
                }
            }
        }
    }

    /**
     * Builds a new adapter on each call. In club mode, player slots are filled and the send button
     * refreshed before the adapter is set, so rows show the lineup players.
     */
    private void showMatches(List<Match2> matches) {
        adapter = new ScheduleAdapter(this, matches, true, false, false, null);
        adapter.clubMode = true;
        adapter.emptyMessage = getString(R.string.team_tie_not_play);
        if (matches.size() > 0) {
            Match2 anyMatch = matches.get(0);
            // Draw and round names come from the first match and appear only when it has a
            // matchId.
            if (anyMatch.matchId != null) {
                drawNameView.setText(anyMatch.draw.name);
                roundNameView.setText(anyMatch.round.name);
                drawNameView.setVisibility(View.VISIBLE);
                roundNameView.setVisibility(View.VISIBLE);
            }
            if (clubMode) {
                applyCompoEntries();
                updateSendButton();
            }
        }
        listView.setAdapter(adapter);
    }

    /**
     * For each match, copies players from the lineup seeding with the same discipline id and order
     * into empty slots and never overwrites a player already set. When both lineups are locked
     * both sides are filled; otherwise only the user's side is filled, pair1 for the first team
     * and pair2 for the second. Example: match discipline 3, order 2, with empty pair1, and a
     * doubles seeding in compo1 with discipline 3, order 2 and players X and Y gives pair1 = X and
     * Y.
     */
    private void applyCompoEntries() {
        for (Match2 m : matches) {
            if (!compo1.modifiable && !compo2.modifiable) {
                for (Seeding s : compo1.pairComposition) {
                    if (s.discipline.id == m.discipline.id && s.order == m.order) {
                        if (m.pair1.player1 == null) {
                            m.pair1.player1 = s.player1;
                        }
                        // Singles use only player1; player2 is copied only for doubles.
                        if (s.discipline.isDouble && m.pair1.player2 == null) {
                            m.pair1.player2 = s.player2;
                        }
                    }
                }
                for (Seeding s : compo2.pairComposition) {
                    if (s.discipline.id == m.discipline.id && s.order == m.order) {
                        if (m.pair2.player1 == null) {
                            m.pair2.player1 = s.player1;
                        }
                        if (s.discipline.isDouble && m.pair2.player2 == null) {
                            m.pair2.player2 = s.player2;
                        }
                    }
                }
            } else if (myTeam.id.equals(tie.teams.get(0).id)) {
                for (Seeding s : compo1.pairComposition) {
                    if (s.discipline.id == m.discipline.id && s.order == m.order) {
                        if (m.pair1.player1 == null) {
                            m.pair1.player1 = s.player1;
                        }
                        if (s.discipline.isDouble && m.pair1.player2 == null) {
                            m.pair1.player2 = s.player2;
                        }
                    }
                }
            } else {
                // Here the user's team is the second team, so only pair2 is filled.
                for (Seeding s : compo2.pairComposition) {
                    if (s.discipline.id == m.discipline.id && s.order == m.order) {
                        if (m.pair2.player1 == null) {
                            m.pair2.player1 = s.player1;
                        }
                        if (s.discipline.isDouble && m.pair2.player2 == null) {
                            m.pair2.player2 = s.player2;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sending is enabled only when every match has all its players and the user's team's lineup is
     * still modifiable; half opacity marks the disabled state.
     */
    private void updateSendButton() {
        if (allMatchesReady()) {
            // The user's team is the first team and its lineup is locked.
            if (myTeam.id.equals(tie.teams.get(0).id) && !compo1.modifiable) {
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.5f);
                return;
            }
            // The same check for the second team, guarded by the team count.
            if (tie.teams.size() > 1 && myTeam.id.equals(tie.teams.get(1).id) && !compo2.modifiable) {
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.5f);
                return;
            }
            sendButton.setEnabled(true);
            sendButton.setAlpha(1.0f);
        } else {
            sendButton.setEnabled(false);
            sendButton.setAlpha(0.5f);
        }
    }

    /**
     * Doubles need four players set and singles need two; the first gap returns false, and an
     * empty list returns true.
     */
    private boolean allMatchesReady() {
        for (Match2 m : matches) {
            if (m.discipline.isDouble) {
                if (m.pair1.player1 == null || m.pair1.player2 == null || m.pair2.player1 == null || m.pair2.player2 == null) {
                    return false;
                }
            } else {
                if (m.pair1.player1 == null || m.pair2.player1 == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Opens the overlay unless it is already up, and records that it is.
     */
    private void showLoading() {
        if (!loading) {
            LoadingDialog.INSTANCE.showProgress(mainLayout, this, getString(R.string.wait_load_data));
            loading = true;
        }
    }
}

/*
 * Edits and submits one team's player composition for a tie. The tie and team arrive as JSON
 * extras, or, after recreation, from the saved state along with any players and composition
 * already loaded. Two loads run side by side. One fetches the round structure and then the team's
 * saved composition, merging them into one PairingState; the other fetches the team's roster. The
 * compoLoaded and playersLoaded flags let whichever load ends second build the CartoucheAdapter
 * and hide the progress. Tapping a row opens PlayerCompoActivity with the players still free in
 * that discipline. Its result updates the row, and the send button posts the whole composition.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.myclub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.CartoucheAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.Match;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.Round;
import inscription.badnet.iclick.com.badnetinscription.model.Seeding;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model2.PairingState;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompoActivity extends BaseActivity {

    private RelativeLayout contentLayout;
    private Button sendButton;

    // Tournament
    private TextView eventName;
    private TextView firstTeamName;
    private TextView secondTeamName;
    private TextView tieNumber;
    private TextView tieSchedule;
    private TextView tiePlace;

    private ListView listView;
    private ButtonIcoMoon infoButton;

    // Data
    private Match tie;
    /**
     * The user's side in the tie; its id decides which team name is bolded and which composition
     * is fetched and posted.
     */
    private Team team;
    /**
     * The team roster; stays null until loaded, and remains null when that request fails, which
     * blocks row taps and makes the info button show an error.
     */
    private PlayerList players;
    /**
     * Round structure merged with the team's saved composition; set to null when the round request
     * fails, and its modifiable flag drives the send button in onResume.
     */
    private PairingState compoDetails;
    private CartoucheAdapter compoAdapter;
    /**
     * Set to true when the composition load ends, whether it succeeded or failed, so the join with
     * the player load always happens.
     */
    private boolean compoLoaded;
    /**
     * Same role for the roster load; the callback that finishes second finds the other flag
     * already true and builds the adapter.
     */
    private boolean playersLoaded;
    /**
     * Prevents a second post while one is in flight; cleared in both send callbacks.
     */
    private boolean sending;

    /**
     * All four data objects are stored as JSON so a recreated screen can skip refetching what it
     * already had. A field that was still null is written as "null" and read back as null, which
     * triggers a fresh fetch.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        Gson gson = new Gson();

        savedInstanceState.putString("tie", gson.toJson(tie));
        savedInstanceState.putString("team", gson.toJson(team));
        savedInstanceState.putString("wplayers", gson.toJson(players));
        savedInstanceState.putString("wpaircompo", gson.toJson(compoDetails));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compo);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        title.setText(getString(R.string.team_compo_title));

        // Ui
        contentLayout = findViewById(R.id.content_compo);
        eventName = findViewById(R.id.event_name);
        firstTeamName = findViewById(R.id.team_name1);
        secondTeamName = findViewById(R.id.team_name2);
        tieNumber = findViewById(R.id.tie_number);
        tieSchedule = findViewById(R.id.tie_schedule);
        tiePlace = findViewById(R.id.tie_place);
        listView = findViewById(R.id.listview);
        sendButton = findViewById(R.id.send_compo);

        Gson gson = new Gson();

        // Get current tie and team
        if (savedInstanceState != null) {
            compoDetails = gson.fromJson(savedInstanceState.getString("wpaircompo"), PairingState.class);
            players = gson.fromJson(savedInstanceState.getString("wplayers"), PlayerList.class);
            tie = gson.fromJson(savedInstanceState.getString("tie"), Match.class);
            team = gson.fromJson(savedInstanceState.getString("team"), Team.class);
        } else {
            tie = gson.fromJson(getIntent().getStringExtra("tie"), Match.class);
            team = gson.fromJson(getIntent().getStringExtra("team"), Team.class);
        }

        // Both are dereferenced below for ids, labels and requests, so the screen closes if either
        // extra is missing or does not parse.
        if (tie == null || team == null) {
            finish();
            return;
        }

        // Info button
        infoButton = toolbar.findViewById(R.id.button);
        infoButton.setIconText("info");
        infoButton.setIconColor(ContextCompat.getColor(this, R.color.white));
        infoButton.setVisibility(View.VISIBLE);

        // Fill tie details
        eventName.setText(team.event.getCleanName());
        // The first side is read without a size check, while the second falls back to the unknown
        // label when the tie lists only one team.
        firstTeamName.setText(tie.teams.get(0).getLabel());
        if(tie.teams.size() > 1)
            secondTeamName.setText(tie.teams.get(1).getLabel());
        else
            secondTeamName.setText(getString(R.string.global_unknown));

        // Set bold to the corresponding team
        if (team.id.equals(tie.teams.get(0).id)) {
            firstTeamName.setTypeface(null, Typeface.BOLD);
            secondTeamName.setTypeface(null, Typeface.NORMAL);
        } else if (tie.teams.size() > 1 && team.id.equals(tie.teams.get(1).id)) {
            secondTeamName.setTypeface(null, Typeface.BOLD);
            firstTeamName.setTypeface(null, Typeface.NORMAL);
        }

        if (tie.place != null) {
            tiePlace.setText(tie.place);
        }
        if (tie.name != null) {
            tieNumber.setText(tie.name);
        }
        // A schedule of 0 counts as unset and leaves the field's layout text in place.
        if (tie.schedule != 0) {
            tieSchedule.setText(DateUtils.formatWithPattern(tie.schedule, getString(R.string.global_date_long_full_month)));
        }

        // Reset button
        sendButton.setAlpha(.5f);
        sendButton.setEnabled(false);

        // Null on a fresh start, and also after restoring a state in which the composition had not
        // loaded.
        if (compoDetails == null) {
            LoadingDialog.INSTANCE.showProgress(contentLayout, CompoActivity.this, getString(R.string.wait_load_data));

            // Fetch the composition of the current tie
            ApiService.INSTANCE.getApi().getRound(tie.roundId).enqueue(new Callback<Round>() {
                @Override
                public void onResponse(Call<Round> call, Response<Round> response) {
                    if (response.isSuccessful()) {
                        Round r = response.body();
                        compoDetails = new PairingState(r.roundStructs);

                        ApiService.INSTANCE.getApi().getTieCompo(tie.id, team.id).enqueue(new Callback<PairingState>() {
                            @Override
                            public void onResponse(Call<PairingState> call, Response<PairingState> response) {
                                if (response.isSuccessful()) {
                                    // If this second call fails, the unmerged round skeleton is
                                    // still shown below.
                                    compoDetails.mergeFrom(response.body());

                                    // Enable button if modifiable
                                    if (response.body().modifiable) {
                                        sendButton.setAlpha(1f);
                                        sendButton.setEnabled(true);
                                    } else {
                                        // An IllegalStateException from showing the snackbar is
                                        // swallowed so that the join below still runs and the
                                        // progress is hidden.
                                        try {
                                            LoadingDialog.INSTANCE.showErrorSnackbar(getBaseContext(), contentLayout, getString(R.string.team_compo_no_modifiable));
                                        } catch (IllegalStateException e) {
                                            // Do nothing
                                        }
                                    }
                                }
                                // Set even when the status is not successful; otherwise a slower
                                // player load would never build the adapter or hide the progress.
                                compoLoaded = true;
                                if (playersLoaded) {
                                    compoAdapter = new CartoucheAdapter(CompoActivity.this, compoDetails);
                                    listView.setAdapter(compoAdapter);
                                    LoadingDialog.INSTANCE.hideProgress();
                                }
                            }

                            @Override
                            public void onFailure(Call<PairingState> call, Throwable t) {
                                compoLoaded = true;
                                if (playersLoaded) {
                                    compoAdapter = new CartoucheAdapter(CompoActivity.this, compoDetails);
                                    listView.setAdapter(compoAdapter);
                                    LoadingDialog.INSTANCE.hideProgress();
                                }
                            }
                        });
                    } else {
                        // A failed round request leaves no composition, so the adapter is built
                        // with null.
                        compoDetails = null;
                        compoLoaded = true;
                        if (playersLoaded) {
                            compoAdapter = new CartoucheAdapter(CompoActivity.this, compoDetails);
                            listView.setAdapter(compoAdapter);
                            LoadingDialog.INSTANCE.hideProgress();
                        }
                    }
                }

                @Override
                public void onFailure(Call<Round> call, Throwable t) {
                    compoDetails = null;
                    compoLoaded = true;
                    if (playersLoaded) {
                        compoAdapter = new CartoucheAdapter(CompoActivity.this, compoDetails);
                        listView.setAdapter(compoAdapter);
                        LoadingDialog.INSTANCE.hideProgress();
                    }
                }
            });
        } else {
            // Enable button if modifiable
            if (compoDetails.modifiable) {
                sendButton.setAlpha(1f);
                sendButton.setEnabled(true);
            }
            compoLoaded = true;
            if (playersLoaded) {
                compoAdapter = new CartoucheAdapter(CompoActivity.this, compoDetails);
                listView.setAdapter(compoAdapter);
                LoadingDialog.INSTANCE.hideProgress();
            }
        }

        // The roster load runs alongside the composition load; if it fails, the adapter is still
        // built and players stays null.
        if (players == null) {
            LoadingDialog.INSTANCE.showProgress(contentLayout, CompoActivity.this, getString(R.string.wait_load_data));

            ApiService.INSTANCE.getApi().getTeamPlayers(team.id).enqueue(new Callback<PlayerList>() {
                @Override
                public void onResponse(Call<PlayerList> call, Response<PlayerList> response) {
                    if (response.isSuccessful()) {
                        players = response.body();
                    }
                    playersLoaded = true;
                    if (compoLoaded) {
                        compoAdapter = new CartoucheAdapter(CompoActivity.this, compoDetails);
                        listView.setAdapter(compoAdapter);
                        LoadingDialog.INSTANCE.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<PlayerList> call, Throwable t) {
                    playersLoaded = true;
                    if (compoLoaded) {
                        compoAdapter = new CartoucheAdapter(CompoActivity.this, compoDetails);
                        listView.setAdapter(compoAdapter);
                        LoadingDialog.INSTANCE.hideProgress();
                    }
                }
            });
        } else {
            playersLoaded = true;
            if (compoLoaded) {
                compoAdapter = new CartoucheAdapter(CompoActivity.this, compoDetails);
                listView.setAdapter(compoAdapter);
                LoadingDialog.INSTANCE.hideProgress();
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows react only while send is enabled, that is, while the composition is
                // modifiable and has not been rejected by an earlier send.
                if (sendButton.isEnabled()) {
                    if (players != null && compoDetails != null) {
                        Intent intent = new Intent(CompoActivity.this, PlayerCompoActivity.class);
                        // Rows for which the adapter returns no item open nothing.
                        if (compoAdapter.getItem(i) != null) {
                            // Create copy
                            PlayerList workPlayers = new PlayerList(players.players);

                            // Remove players already used in seedings of the same discipline
                            for (Seeding seeding : compoAdapter.copyWithPlayers().pairComposition) {
                                if (((Seeding) compoAdapter.getItem(i)).discipline.id == seeding.discipline.id) {
                                    workPlayers.players.remove(seeding.player1);
                                    if (seeding.discipline.isDouble && seeding.player2 != null)
                                        workPlayers.players.remove(seeding.player2);
                                }
                            }

                            Gson gson = new Gson();
                            // The filtered roster, the tapped seeding and its row travel as JSON
                            // and an int; position and request code 1 let onActivityResult update
                            // the same row.
                            intent.putExtra("wplayers", gson.toJson(workPlayers));
                            intent.putExtra("paircompo", gson.toJson(compoAdapter.getItem(i)));
                            intent.putExtra("position", i);
                            startActivityForResult(intent, 1);
                        }
                    }
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sending) {
                    sending = true;

                    // The posted body is the adapter's current state, including every row already
                    // updated from PlayerCompoActivity.
                    PairingState pairCompo = compoAdapter.copyWithPlayers();
                    LoadingDialog.INSTANCE.showProgress(contentLayout, CompoActivity.this, getString(R.string.wait_send_compo));
                    ApiService.INSTANCE.getApi().postCompoForTie(tie.id, team.id, pairCompo).enqueue(new Callback<Notice>() {
                        @Override
                        public void onResponse(Call<Notice> call, Response<Notice> response) {
                            sending = false;
                            LoadingDialog.INSTANCE.hideProgress();
                            if (response.isSuccessful()) {
                                LoadingDialog.INSTANCE.showSuccessSnackbar(CompoActivity.this, contentLayout, getString(R.string.team_compo_send_success));
                            } else {
                                // A locked-composition code also dims the button; any other error
                                // status only disables it at full opacity. Either way, row taps
                                // stop because they check isEnabled.
                                if (response.code() == PaymentResultCodes.CODE_COMPO_LOCKED) {
                                    sendButton.setAlpha(.5f);
                                }

                                sendButton.setEnabled(false);

                                LoadingDialog.INSTANCE.showErrorSnackbar(CompoActivity.this, contentLayout, getString(R.string.team_compo_no_modifiable));

                            }
                        }

                        @Override
                        public void onFailure(Call<Notice> call, Throwable t) {
                            sending = false;
                            LoadingDialog.INSTANCE.hideProgress();
                            // A network failure leaves the button enabled so the send can be
                            // retried.
                            LoadingDialog.INSTANCE.showErrorSnackbar(CompoActivity.this, contentLayout, getString(R.string.error_server));
                        }
                    });
                }

            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a roster there is no rank date to show, so the server error message is
                // displayed instead.
                if(players == null){
                    // Show error
                    LoadingDialog.INSTANCE.showErrorSnackbar(CompoActivity.this, contentLayout, getString(R.string.error_server));
                    return;
                }

                String rankDetails = getString(R.string.team_players_infos);
                // Rank date of the first player
                if (players.players.size() > 0) {
                    rankDetails = rankDetails.replace("{VAR}", DateUtils.formatWithPattern(players.players.get(0).rank.updateDate, getString(R.string.global_date_long_full_month)));
                    // Show info
                    LoadingDialog.INSTANCE.showInfoSnackbar(CompoActivity.this, contentLayout, rankDetails);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picks launched from a row, with request code 1, are applied; a cancelled pick
        // leaves the row as it was.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Get data
                String rawPaircompo = data.getStringExtra("paircompo");
                Gson gson = new Gson();
                Seeding pairCompo = gson.fromJson(rawPaircompo, Seeding.class);
                // Falls back to -1 when the extra is missing, and that value is passed to
                // updateItem unchanged.
                int position = data.getIntExtra("position", -1);

                compoAdapter.updateItem(pairCompo, position);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow behaves like back, popping this screen.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate and each time the screen returns to the foreground. On a fresh start
     * compoDetails is still null here, so the button goes to 0.7 alpha and stays disabled until
     * the composition callback enables it. Later visits recompute the button from
     * compoDetails.modifiable.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (compoDetails != null && compoDetails.modifiable) {
            sendButton.setAlpha(1f);
            sendButton.setEnabled(true);
        } else {
            sendButton.setAlpha(.7f);
            sendButton.setEnabled(false);
        }
    }
}

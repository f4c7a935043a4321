/*
 * Shows the players of one team for a round, and lets the team's captain open a management screen
 * for that list. onCreate reads team, teamBase and round as JSON from the saved bundle or the
 * launching intent, and decides captain status by comparing licences. It then starts up to two
 * asynchronous requests: the team's players, and, for the captain only, the club's members. Both
 * callbacks share the playersLoaded and membersLoaded flags, so the single loading dialog is
 * hidden only after every started request has ended. The management screen returns an edited
 * player list through onActivityResult, which rebuilds the adapter with it.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.myclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.PlayerListAdapter2;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model.MemberList;
import inscription.badnet.iclick.com.badnetinscription.model.Round;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity showing players for one team in calendar
 *
 */
public class TeamPlayersActivity extends BaseActivity {

    private ListView playersList;

    private PlayerListAdapter2 playersAdapter;

    private RelativeLayout mainLayout;

    private Team teamBase;
    private Team team;
    private Round round;

    private ButtonIcoMoon infoButton;

    /**
     * True when the signed-in user's licence matches the team's captain licence; it shows the
     * floating button and triggers the club members request.
     */
    private boolean isMyClub;
    /**
     * Set when the players request ends, whether it succeeds or fails, or when players come from
     * saved state; the members callbacks read it to decide whether to hide the dialog.
     */
    private boolean playersLoaded;
    private List<Participant> players;
    /**
     * Records that a players request, and so a loading dialog, was started, so the members branch
     * does not open a second dialog.
     */
    private boolean playersRequested;
    /**
     * Set by either members callback; the players callbacks of a captain hide the dialog only once
     * this is true.
     */
    private boolean membersLoaded;

    /**
     * Filled only for the captain, starting empty each onCreate, and handed as JSON to the
     * management screen.
     */
    private MemberList members;

    @Override
    public void onSaveInstanceState(Bundle bnd) {
        super.onSaveInstanceState(bnd);
        Gson g = new Gson();

        // Skipped while players are still null, so a recreated screen finds no id and fetches them
        // again.
        if (players != null)
            bnd.putInt("playersid", Session.INSTANCE.putTempObject(players, getClass().toString()));

        bnd.putString("team",g.toJson(team));
        bnd.putString("teambase",g.toJson(teamBase));
        bnd.putString("round",g.toJson(round));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_players);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView eventName = toolbar.findViewById(R.id.toolbar_title);
        infoButton = toolbar.findViewById(R.id.button);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Gson g = new Gson();

        if (savedInstanceState != null) {

            // -1 is the default for a missing id; the list is taken back from Session under the
            // same class-name key used when saving.
            if (savedInstanceState.getInt("playersid",-1) != -1)
                players = (List<Participant>) Session.INSTANCE.takeTempObject(getClass().toString(),savedInstanceState.getInt("playersid"));

            team = g.fromJson(savedInstanceState.getString("team"),Team.class);
            teamBase = g.fromJson(savedInstanceState.getString("teambase"),Team.class);
            round = g.fromJson(savedInstanceState.getString("round"),Round.class);

        } else {
            // First launch: the same three JSON values come from the intent extras.
            team = g.fromJson(getIntent().getStringExtra("team"),Team.class);
            teamBase = g.fromJson(getIntent().getStringExtra("teambase"),Team.class);
            round = g.fromJson(getIntent().getStringExtra("round"),Round.class);
        }

        setSupportActionBar(toolbar);


        toolbar.setTitle("");
        eventName.setText(getString(R.string.global_players));

        infoButton.setIconText("info");
        infoButton.setIconColor(ContextCompat.getColor(this, R.color.white));
        infoButton.setVisibility(View.INVISIBLE);

        this.playersList = findViewById(R.id.listview);

        TextView drawName = findViewById(R.id.draw_name);
        TextView roundName = findViewById(R.id.round_name);

        TextView eventName2 = findViewById(R.id.team_name);
        TextView eventName3 = findViewById(R.id.event_name);

        FloatingActionButton fb = findViewById(R.id.floating_button);
        mainLayout = findViewById(R.id.main_relative);


        // Without a team there is nothing to show or request, so the screen closes at once.
        if (team == null) {
            finish();
            return;
        }

        // Both licences pass through the same AppUtils.stripLeadingZeros call before equals, so
        // whatever that call removes does not affect the match; no signed-in user or no captain
        // licence means not captain.
        if (Session.INSTANCE.getUser() != null && team.captainLicence != null && AppUtils.stripLeadingZeros(team.captainLicence).equals(AppUtils.stripLeadingZeros(Session.INSTANCE.getUser().member.licence))) {
            isMyClub = true;
            fb.setVisibility(View.VISIBLE);

        } else {
            fb.setVisibility(View.GONE);
            isMyClub = false;
        }

        drawName.setText(round.draw.name);
        roundName.setText(round.name);

        eventName2.setText(team.getNameWithNumber());
        eventName3.setText(teamBase.event.getCleanName());



        // Players are null unless restored from saved state, so only then is the request sent.
        if (players == null) {

            // The captain gets a generic wait message because the members request will share this
            // dialog; other users get the club-players message with {VAR} replaced by the team
            // label.
            if (isMyClub) {
                LoadingDialog.INSTANCE.showProgress(mainLayout, this, getString(R.string.wait_load_data));
            } else {
                String wait_msg = getString(R.string.wait_load_club_players);
                wait_msg = wait_msg.replace("{VAR}", team.getLabel());

                LoadingDialog.INSTANCE.showProgress(mainLayout, this, wait_msg);
            }
            // Set before the members branch below runs, which skips its own dialog when this is
            // true.
            playersRequested = true;
            ApiService.INSTANCE.getApi().getTeamPlayers(team.id).enqueue(new retrofit2.Callback<PlayerList>() {
                @Override
                public void onResponse(Call<PlayerList> call, Response<PlayerList> response) {

                    // Marked as finished before anything else so the members callback can hide the
                    // shared dialog.
                    playersLoaded = true;

                    if (response.isSuccessful()) {
                        // Players are only assigned on a successful response; on an error response
                        // they keep their null value and the list stays empty.
                        players = response.body().players;

                        // The info button stays invisible unless at least one player was returned.
                        if (!players.isEmpty())
                            infoButton.setVisibility(View.VISIBLE);

                        playersAdapter = new PlayerListAdapter2(getApplication(), response.body().players, false, false);
                        playersList.setAdapter(playersAdapter);
                    }
                    // For the captain the dialog is hidden here only if the members request
                    // already ended; otherwise the members callback hides it.
                    if (isMyClub) {

                        if (membersLoaded) {
                            LoadingDialog.INSTANCE.hideProgress();
                        }
                    } else
                        LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<PlayerList> call, Throwable e) {
                    // A failed request still counts as finished, so the shared dialog is not left
                    // open.
                    playersLoaded = true;

                    if (isMyClub) {

                        if (membersLoaded) {
                            LoadingDialog.INSTANCE.hideProgress();
                        }
                    } else
                        LoadingDialog.INSTANCE.hideProgress();
                }


            });


        } else {
            // Restored players need no request, so they are marked loaded at once and the members
            // callback can hide its dialog as soon as it ends.
            playersLoaded = true;

            if (!players.isEmpty())
                infoButton.setVisibility(View.VISIBLE);

            playersAdapter = new PlayerListAdapter2(this, players, false, false);
            playersList.setAdapter(playersAdapter);

        }

        // Members are never restored from saved state; a fresh empty list is filled by the request
        // below.
        members = new MemberList();

        if (isMyClub) {

            // When players came from saved state no dialog is open yet, so one is shown here
            // naming the signed-in user's club.
            if (!playersRequested) {
                String wait_msg = getString(R.string.wait_load_club_players);
                wait_msg = wait_msg.replace("{VAR}", Session.INSTANCE.getUser().member.asso.name);

                LoadingDialog.INSTANCE.showProgress(mainLayout, this, wait_msg);
            }

            // Members are requested by the team's numAsso value.
            ApiService.INSTANCE.getApi().getMembersForClub(team.numAsso).enqueue(new retrofit2.Callback<MemberList>() {
                @Override
                public void onResponse(Call<MemberList> call, Response<MemberList> response) {
                    membersLoaded = true;

                    if (response.isSuccessful()) {
                        // Appended to the list created above; on failure it stays empty.
                        members.members.addAll(response.body().members);
                    }

                    if (playersLoaded)
                        LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<MemberList> call, Throwable e) {
                    membersLoaded = true;

                    if (playersLoaded)
                        LoadingDialog.INSTANCE.hideProgress();
                }


            });
        }


        playersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A click on the first row does nothing; only later rows open a player.
                if (position == 0)
                    return;

                Intent intent = new Intent(TeamPlayersActivity.this, ResultPlayerActivity.class);

                Gson g = new Gson();

                // The clicked player, the team, the round and the event's clean name are passed as
                // extras to ResultPlayerActivity.
                String playerS = g.toJson(playersAdapter.getItem(position));
                String teamS = g.toJson(team);
                String events = teamBase.event.getCleanName();
                String roundS = g.toJson(round);

                intent.putExtra("player", playerS);
                intent.putExtra("team", teamS);
                intent.putExtra("eventname", events);
                intent.putExtra("round", roundS);
                // If ResultPlayerActivity is already in the task, activities above it are cleared
                // and it receives this intent instead of a new instance starting.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);
            }
        });

        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TeamPlayersActivity.this, TeamManagementActivity.class);

                Gson g = new Gson();
                // Players are wrapped in a PlayerList before serialising; request code 1 is the
                // one onActivityResult checks.
                intent.putExtra("players", g.toJson(new PlayerList(players)));
                intent.putExtra("members", g.toJson(members));
                intent.putExtra("team", g.toJson(team));


                startActivityForResult(intent, 1);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // {VAR} in the info text is replaced by the first player's ranking update date,
                // formatted with the long month pattern.
                String info_ranking_date = getString(R.string.team_players_infos);

                // With an empty list nothing is shown.
                if (players.size() > 0) {
                    try {
                        info_ranking_date = info_ranking_date.replace("{VAR}", DateUtils.formatWithPattern(players.get(0).rank.updateDate, getString(R.string.global_date_long_full_month)));
                        LoadingDialog.INSTANCE.showInfoSnackbar(TeamPlayersActivity.this, mainLayout, info_ranking_date);
                    } catch (NullPointerException e) {
                        info_ranking_date = info_ranking_date.replace("{VAR}", "").replace("FFBAD le", "FFBAD");
                        LoadingDialog.INSTANCE.showInfoSnackbar(TeamPlayersActivity.this, mainLayout, info_ranking_date);
                    }

                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the management screen, is handled; its "wplayers" extra holds a
        // PlayerList as JSON, and a null result leaves the current list in place.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String playersString = data.getStringExtra("wplayers");
                Gson gs = new Gson();
                PlayerList uiPlayerList = gs.fromJson(playersString, PlayerList.class);
                if (uiPlayerList == null)
                    return;

                players = uiPlayerList.players;

                // The info button is shown or hidden to match whether the edited list has any
                // players.
                if (!players.isEmpty())
                    infoButton.setVisibility(View.VISIBLE);
                else
                    infoButton.setVisibility(View.INVISIBLE);

                playersAdapter = new PlayerListAdapter2(getApplication(), players, false, false);
                playersList.setAdapter(playersAdapter);
            }
        }
    }
}

/*
 * Shows a team's group ranking and its upcoming ties, or those of a whole draw when opened in draw
 * mode (isForIcn). onCreate rebuilds team and draw from the saved bundle or the launch intent. It
 * then loads the schedule (groups, pools, drawAfter, drawBefore) from a Session temp slot, or from
 * the API: getIcnGroup by draw id in draw mode, getTeamGroup by team id otherwise. Each successful
 * load stores those four fields and calls updateViews, which fills the labels, links to
 * neighbouring draws, the captain lock and the list adapters. Tapping a neighbour draw switches to
 * draw mode and reloads through the same path, while toggleFavorite changes the favourite state on
 * the server.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.myclub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.TeamRankAdapter;
import inscription.badnet.iclick.com.badnetinscription.adapter.TieAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.Draw;
import inscription.badnet.iclick.com.badnetinscription.model.Match;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.Round;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model.TieResult;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.ResultRef;
import inscription.badnet.iclick.com.badnetinscription.model2.TeamDrawSchedule;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity keeps the loaded schedule in fields so that updateViews, the click listeners and
 * onSaveInstanceState all read the same data. Every network callback writes those fields and then
 * re-renders with updateViews.
 */
public class TeamGroupActivity extends BaseActivity {

    /**
     * Team being shown. It can be null in draw mode, in which case updateViews may pick the user's
     * own team out of pools by captain licence.
     */
    private Team                team;
    /**
     * Draw shown in draw mode. It is replaced whenever the user jumps to another draw, and its
     * name feeds several labels and the event sent to child screens.
     */
    private Draw                draw;
    /**
     * Round fetched for the first pool tie when there are no ranking rows. It lets a tie click
     * open TieMatchsActivity on that path.
     */
    private Round               round;
    /**
     * Next draw from the last loaded schedule. When it is non-null, updateViews shows a clickable
     * link to it.
     */
    private Draw                drawAfter;
    /**
     * Previous draw from the last loaded schedule. It works the same way as drawAfter, through
     * drawBeforeView.
     */
    private Draw                drawBefore;
    private ListView            teamsListView;
    private ListView            tiesListView;
    private ButtonIcoMoon       lockButton;
    private ButtonIcon          favButton;
    private RelativeLayout      mainLayout;
    private TeamRankAdapter     groupAdapter;
    private TieAdapter          tieAdapter;
    /**
     * Ranking rows grouped by pool. When group 0 has no rows, updateViews takes the ties-only
     * layout.
     */
    List<List<TieResult>>       groups;
    /**
     * Upcoming ties. They go in tiesListView under a ranking, or in teamsListView when there is no
     * ranking.
     */
    List<Match>                 pools;
    /**
     * Confirmed favourite state. It changes only after the server accepts a request, so it is the
     * value the button colour falls back to on failure.
     */
    private boolean             isFavorite;
    /**
     * Set while a favourite request is pending, so extra taps are ignored until a reply or failure
     * arrives.
     */
    private boolean             favoriteInProgress;
    private TextView            drawAfterView;
    private TextView            drawBeforeView;
    private TextView            eventNameView;
    private TextView            drawNameView;
    private ScrollView          scrollView;
    /**
     * Draw mode flag. Inside this class it is only ever set to true, so once the user jumps to a
     * draw the activity stays in draw mode.
     */
    private boolean             isForIcn;

    /**
     * Saves enough state to redraw without a new request. Team and draw go into the bundle as
     * JSON, while the schedule is parked in Session and only its int key is stored.
     */
    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson                        gson;

        gson = new Gson();
        outState.putString("team", gson.toJson(team));
        // Draw is written only when present. On restore the key is then absent and Gson gives null
        // for draw.
        if (draw != null)
            outState.putString("draw", gson.toJson(draw));
        outState.putBoolean("isforicn", isForIcn);
        // putTempObject returns the key that onCreate passes back, along with the same class-name
        // tag, to takeTempObject.
        outState.putInt("groups", Session.INSTANCE.putTempObject(new TeamDrawSchedule(groups, drawAfter, drawBefore, pools), getClass().toString()));
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        Toolbar                     toolbar;
        TextView                    mTitle;
        Gson                        gson;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_group);

        // On récupère la toolbar
        toolbar = findViewById(R.id.toolbar);
        // lockButton is the captain lock icon in the toolbar. updateLockButton decides whether it
        // shows and what it does.
        mTitle  = toolbar.findViewById(R.id.toolbar_title);
        lockButton = toolbar.findViewById(R.id.button);

        // On lui attribue un titre
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        gson = new Gson();
        // Rebuilt after a configuration change. A -1 key means no schedule was parked.
        if (savedInstanceState != null) {
            if (savedInstanceState.getInt("groups", -1) != -1) {
                // takeTempObject may return null. In that case groups stays null, so the fetch
                // branch below runs again instead of rendering stale data.
                TeamDrawSchedule temp = ((TeamDrawSchedule)Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("groups")));
                if (temp != null) {
                    groups = temp.teamGroups;
                    pools = temp.nextTies;
                    drawAfter = temp.drawAfter;
                    drawBefore = temp.drawBefore;
                }
            }
            // Team and draw are restored independently of the schedule, so they are present even
            // when the temp slot is empty.
            team = gson.fromJson(savedInstanceState.getString("team"), Team.class);
            draw = gson.fromJson(savedInstanceState.getString("draw"), Draw.class);
            isForIcn = savedInstanceState.getBoolean("isforicn");
        } else {
            team = gson.fromJson(getIntent().getStringExtra("team"), Team.class);
            isForIcn = getIntent().getBooleanExtra("isforicn", false);
            if (isForIcn)
                draw = gson.fromJson(getIntent().getStringExtra("draw"), Draw.class);
        }
        // With neither a team nor a draw there is nothing to request, so the screen closes at
        // once.
        if (team == null && draw == null) {
            finish();
            return;
        }

        // The support action bar is set again here, with an empty toolbar title. The visible title
        // comes from the custom title view, fixed to the global ranking text.
        if (toolbar != null) {
            // On lui attribue un titre
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            mTitle.setText(getString(R.string.global_ranking));
        } else
            mTitle.setText(getString(R.string.global_ranking));
        scrollView = findViewById(R.id.scroll_view);
        drawAfterView = findViewById(R.id.draw_after);
        drawBeforeView = findViewById(R.id.draw_before);
        drawNameView = findViewById(R.id.draw_name);
        eventNameView = findViewById(R.id.event_name);
        mainLayout = findViewById(R.id.main_relative);
        favButton = findViewById(R.id.button_fav);

        // Every optional widget starts hidden. updateViews and updateLockButton decide later what
        // to show once data exists.
        lockButton.setVisibility(View.INVISIBLE);
        favButton.setVisibility(View.GONE);
        drawBeforeView.setVisibility(View.GONE);
        drawAfterView.setVisibility(View.GONE);
        eventNameView.setVisibility(View.GONE);
        drawNameView.setVisibility(View.GONE);
        tiesListView = findViewById(R.id.listview_ties);
        teamsListView = findViewById(R.id.listview_teams);
        // Draw mode has no single team, so there is no favourite button. Both branches keep
        // teamsListView hidden until updateViews fills it.
        if (isForIcn) {
            teamsListView.setVisibility(View.GONE);
            favButton.setVisibility(View.GONE);
        } else {
            teamsListView.setVisibility(View.GONE);
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFavorite();
                }
            });
            // The initial star colour comes from the favourites kept in Session: yellow for a
            // favourite, white otherwise.
            if (Session.INSTANCE.containsFavoriteTeam(team)) {
                isFavorite = true;
                favButton.setTextColor(ContextCompat.getColor(this, R.color.yellow));
            } else {
                isFavorite = false;
                favButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
            // In team mode, tapping the event or draw name opens draw mode on the draw of the
            // team's first round. It does nothing when the team has no rounds or draw mode is
            // already on.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (team.rounds == null || team.rounds.size() == 0)
                        return;
                    if (isForIcn)
                        return;
                    // The favourite button is hidden because the screen no longer shows a single
                    // team.
                    favButton.setVisibility(View.INVISIBLE);
                    LoadingDialog.INSTANCE.showProgress(mainLayout, getApplicationContext(), getString(R.string.wait_load_club_ranking));
                    Call<TeamDrawSchedule> call = ApiService.INSTANCE.getApi().getIcnGroup(team.rounds.get(0).draw.id);
                    // Draw and mode are switched before the reply arrives, so they stay switched
                    // even if the request fails.
                    draw = team.rounds.get(0).draw;
                    isForIcn = true;
                    call.enqueue(new Callback<TeamDrawSchedule>() {
                        @Override
                        public void onResponse(Call<TeamDrawSchedule> call, Response<TeamDrawSchedule> response) {
                            if (response.isSuccessful()) {
                                // The whole schedule is replaced, including drawAfter and
                                // drawBefore, so updateViews rebuilds the neighbour links for the
                                // new draw.
                                groups = response.body().teamGroups;
                                pools = response.body().nextTies;
                                drawAfter = response.body().drawAfter;
                                drawBefore = response.body().drawBefore;
                                updateViews();
                            }
                            // The progress dialog is hidden on both success and error responses.
                            // Only a success re-renders.
                            LoadingDialog.INSTANCE.hideProgress();
                        }

                        @Override
                        public void onFailure(Call<TeamDrawSchedule> call, Throwable t) {
                            LoadingDialog.INSTANCE.hideProgress();
                        }
                    });
                }
            };
            eventNameView.setOnClickListener(onClickListener);
            drawNameView.setOnClickListener(onClickListener);
        }

        // A null groups means nothing was restored, so the schedule has to be requested for the
        // current mode.
        if (groups == null) {
            // Draw mode loads by draw id. The scroll view is not made visible on this path.
            if (isForIcn) {
                LoadingDialog.INSTANCE.showProgress(mainLayout, this, getString(R.string.wait_load_club_ranking));
                ApiService.INSTANCE.getApi().getIcnGroup(draw.id).enqueue(new Callback<TeamDrawSchedule>() {
                    @Override
                    public void onResponse(Call<TeamDrawSchedule> call, Response<TeamDrawSchedule> response) {
                        if (response.isSuccessful()) {
                            groups = response.body().teamGroups;
                            pools = response.body().nextTies;
                            drawAfter = response.body().drawAfter;
                            drawBefore = response.body().drawBefore;
                            updateViews();
                        }
                        LoadingDialog.INSTANCE.hideProgress();
                    }

                    @Override
                    public void onFailure(Call<TeamDrawSchedule> call, Throwable t) {
                        LoadingDialog.INSTANCE.hideProgress();
                    }
                });
            } else {
                // Team mode loads by team id and reveals the scroll view once data arrives.
                LoadingDialog.INSTANCE.showProgress(mainLayout, this, getString(R.string.wait_load_club_ranking));
                ApiService.INSTANCE.getApi().getTeamGroup(team.id).enqueue(new Callback<TeamDrawSchedule>() {
                    @Override
                    public void onResponse(Call<TeamDrawSchedule> call, Response<TeamDrawSchedule> response) {
                        if (response.isSuccessful()) {
                            groups = response.body().teamGroups;
                            pools = response.body().nextTies;
                            drawAfter = response.body().drawAfter;
                            drawBefore = response.body().drawBefore;
                            scrollView.setVisibility(View.VISIBLE);
                            updateViews();
                        }
                        LoadingDialog.INSTANCE.hideProgress();
                    }

                    @Override
                    public void onFailure(Call<TeamDrawSchedule> call, Throwable t) {
                        LoadingDialog.INSTANCE.hideProgress();
                    }
                });
            }
        } else {
            // Restored schedule: render directly. The scroll view is revealed only in team mode,
            // matching the fetch branches.
            if (!isForIcn)
                scrollView.setVisibility(View.VISIBLE);
            updateViews();
        }
    }

    /**
     * Changes the favourite state on the server. The star colour flips before the request is sent,
     * while isFavorite flips only on success. Without a logged-in user it does nothing.
     */
    private void toggleFavorite() {
        if (Session.INSTANCE.getUser() == null)
            return;
        if (!favoriteInProgress) {
            Call<ResultRef> call;

            // Favourite now: the star turns white and a delete is sent. Otherwise the star turns
            // yellow and an add is sent.
            if (isFavorite) {
                favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                call = ApiService.INSTANCE.getApi().delFavForLicenceAndTeam(Session.INSTANCE.getUser().member.licence, team.id);
            } else {
                favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
                call = ApiService.INSTANCE.getApi().postFavForLicenceAndTeam(Session.INSTANCE.getUser().member.licence, team.id);
            }
            // The flag is set before enqueue and cleared in both callbacks, so a second tap during
            // the request has no effect.
            favoriteInProgress = true;
            call.enqueue(new Callback<ResultRef>() {
                @Override
                public void onResponse(Call<ResultRef> call, Response<ResultRef> response) {
                    favoriteInProgress = false;
                    if (response.isSuccessful()) {
                        if (isFavorite) {
                            // The push topic is "team" followed by the team id, so team id 42
                            // gives topic "team42". It is unsubscribed here and subscribed in the
                            // other branch.
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("team" + team.id);
                            Session.INSTANCE.removeFavoriteTeam(team);
                            isFavorite = false;

                        } else {
                            FirebaseMessaging.getInstance().subscribeToTopic("team" + team.id);
                            Session.INSTANCE.addFavoriteTeam(team);
                            isFavorite = true;
                        }
                    } else {
                        // Rejected request: the colour is restored from isFavorite, which still
                        // holds the state from before the tap. For example, a favourite team that
                        // the server refused to remove goes back to yellow.
                        if (isFavorite) {
                            favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
                        } else {
                            favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResultRef> call, Throwable t) {
                    favoriteInProgress = false;
                    // A network failure reverts the star colour the same way a rejected response
                    // does.
                    if (isFavorite) {
                        favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
                    } else {
                        favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    }
                }
            });
        }
    }

    /**
     * Renders the current schedule. It may choose a team, then sets the neighbour-draw links,
     * labels and lock button. It then builds either the ties-only layout or the ranking plus ties
     * layout. Every load callback calls it again after replacing the fields.
     */
    private void updateViews() {
        // In draw mode without a team, a logged-in user's team is taken from the pools. It is the
        // first side of the first tie whose captain licence equals the user's licence.
        if (team == null && pools != null && pools.size() != 0) {
            if (Session.INSTANCE.getUser() != null) {
                String                  licence;

                licence = Session.INSTANCE.getUser().member.licence;
                for (int i = 0; i < pools.size(); ++i) {
                    Match match = pools.get(i);
                    if (match.teams.get(0).captainLicence != null && match.teams.get(0).captainLicence.equals(licence)) {
                        team = match.teams.get(0);
                        // The chosen team gets a fresh event named after the current draw, or the
                        // empty-pool text when there is no draw. The labels and child screens use
                        // this event.
                        team.event = new Tournament();
                        if (draw == null) {
                            team.event.setName(getString(R.string.team_poule_empty));
                        } else {
                            team.event.setName(draw.name);
                        }
                        break;
                    } else if (match.teams.size() > 1 && match.teams.get(1).captainLicence != null && match.teams.get(1).captainLicence.equals(licence)) {
                        team = match.teams.get(1);
                        team.event = new Tournament();
                        if (draw == null) {
                            team.event.setName(getString(R.string.team_poule_empty));
                        } else {
                            team.event.setName(draw.name);
                        }
                        break;
                    }
                }
            }
        }
        // drawAfter link. The draw id is captured now for the request, and a new listener is
        // attached on each render.
        if (drawAfter == null) {
            drawAfterView.setVisibility(View.GONE);
        } else {
            final String id = drawAfter.id;
            drawAfterView.setText(drawAfter.name);
            drawAfterView.setVisibility(View.VISIBLE);
            drawAfterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    favButton.setVisibility(View.INVISIBLE);
                    LoadingDialog.INSTANCE.showProgress(mainLayout, getApplicationContext(), getString(R.string.wait_load_club_ranking));
                    Call<TeamDrawSchedule> call = ApiService.INSTANCE.getApi().getIcnGroup(id);
                    // The draw is switched and draw mode turned on before the request, so later
                    // clicks and labels use the new draw even while it loads.
                    draw = drawAfter;
                    isForIcn = true;
                    call.enqueue(new Callback<TeamDrawSchedule>() {
                        @Override
                        public void onResponse(Call<TeamDrawSchedule> call, Response<TeamDrawSchedule> response) {
                            if (response.isSuccessful()) {
                                groups = response.body().teamGroups;
                                pools = response.body().nextTies;
                                drawAfter = response.body().drawAfter;
                                drawBefore = response.body().drawBefore;
                                // The new schedule carries its own neighbours. Re-rendering
                                // refreshes both links for the draw now shown.
                                updateViews();
                            }
                            LoadingDialog.INSTANCE.hideProgress();
                        }

                        @Override
                        public void onFailure(Call<TeamDrawSchedule> call, Throwable t) {
                            LoadingDialog.INSTANCE.hideProgress();
                        }
                    });
                }
            });
        }
        if (drawBefore == null) {
            drawBeforeView.setVisibility(View.GONE);
        } else {
            final String id = drawBefore.id;
            drawBeforeView.setText(drawBefore.name);
            drawBeforeView.setVisibility(View.VISIBLE);
            drawBeforeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // drawBefore is read again at click time because it may have changed since
                    // this listener was attached.
                    if (drawBefore == null)
                        return;
                    favButton.setVisibility(View.INVISIBLE);
                    LoadingDialog.INSTANCE.showProgress(mainLayout, getApplicationContext(), getString(R.string.wait_load_club_ranking));
                    Call<TeamDrawSchedule> call = ApiService.INSTANCE.getApi().getIcnGroup(id);
                    draw = drawBefore;
                    isForIcn = true;
                    call.enqueue(new Callback<TeamDrawSchedule>() {
                        @Override
                        public void onResponse(Call<TeamDrawSchedule> call, Response<TeamDrawSchedule> response) {
                            if (response.isSuccessful()) {
                                groups = response.body().teamGroups;
                                pools = response.body().nextTies;
                                drawAfter = response.body().drawAfter;
                                drawBefore = response.body().drawBefore;
                                updateViews();
                            }
                            LoadingDialog.INSTANCE.hideProgress();
                        }

                        @Override
                        public void onFailure(Call<TeamDrawSchedule> call, Throwable t) {
                            LoadingDialog.INSTANCE.hideProgress();
                        }
                    });
                }
            });
        }
        // Both name labels become visible on every render, whichever layout follows.
        eventNameView.setVisibility(View.VISIBLE);
        drawNameView.setVisibility(View.VISIBLE);
        // The lock button is updated before the layout branch so it reflects this schedule in both
        // layouts.
        updateLockButton();
        // No ranking rows. The ranking adapter is cleared, tiesListView is emptied and its header
        // hidden, and any ties are shown in teamsListView instead.
        if (groups.size() == 0 || groups.get(0).size() == 0) {
            groupAdapter = null;
            tiesListView.setAdapter(null);
            findViewById(R.id.next_ties_tv).setVisibility(View.INVISIBLE);
            if (pools != null && pools.size() != 0) {
                // The round is fetched for the first pool tie's roundId only. Clicks below use it,
                // and a click made before it arrives is ignored because the round is still null.
                ApiService.INSTANCE.getApi().getRound(pools.get(0).roundId).enqueue(new Callback<Round>() {
                    @Override
                    public void onResponse(Call<Round> call, Response<Round> response) {
                        if (response.isSuccessful()) {
                            round = response.body();
                        }
                    }
                    @Override
                    public void onFailure(Call<Round> call, Throwable t) {
                    }
                });
                // Event label fallback: draw name first, then the team's event clean name, then
                // the empty-pool text. For example, no draw and a team with an event gives the
                // event name.
                eventNameView.setText(draw != null ? draw.name : (team != null && team.event != null ? team.event.getCleanName() : getString(R.string.team_poule_empty)));
                drawNameView.setText(draw != null ? draw.name : getString(R.string.team_poule_empty));
                tieAdapter = new TieAdapter(this, pools, team);
                teamsListView.setAdapter(tieAdapter);
                teamsListView.setVisibility(View.VISIBLE);
                teamsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Round           r;

                        r = null;
                        // When a ranking adapter is set, the round comes from its item at
                        // position 1. It is cleared on this path, so the fetched round is used.
                        if (groupAdapter == null)
                            r = round;
                        else {
                            TieResult result = ((TieResult)groupAdapter.getItem(1));
                            r = result.round;
                        }
                        if (r == null)
                            r = round;
                        if (r == null)
                            return;
                        // The tie and round are passed as JSON extras. The event name is the
                        // team's event when one is known, otherwise the label text set above.
                        Match tie = ((Match)tieAdapter.getItem(position));
                        Intent i = new Intent(TeamGroupActivity.this, TieMatchsActivity.class);
                        Gson   gson;

                        gson = new Gson();
                        String          tieJson;
                        String          roundJson;
                        tieJson = gson.toJson(tie);
                        roundJson = gson.toJson(r);
                        i.putExtra("tie", tieJson);
                        i.putExtra("round", roundJson);
                        if (team != null && team.event != null) {
                            i.putExtra("eventname", team.event.getCleanName());
                        } else {
                            i.putExtra("eventname", eventNameView.getText().toString());
                        }
                        // CLEAR_TOP with SINGLE_TOP reuses an existing TieMatchsActivity already
                        // on the back stack instead of stacking a new one.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                    }
                });
            } else {
                // No ties either: only the labels are filled, and the event label copies the draw
                // label when no team event exists.
                if (draw != null) {
                    drawNameView.setText(draw.name);
                }else {
                    drawNameView.setText(getString(R.string.team_poule_empty));
                }
                teamsListView.setVisibility(View.INVISIBLE);
                if (team != null && team.event != null) {
                    eventNameView.setText(team.event.getCleanName());
                } else {
                    eventNameView.setText(drawNameView.getText().toString());
                }
            }

            // Return so the ranking code below never runs with an empty first group.
            return;
        }
        try {
            // The event label comes from the team of the first row of the first group.
            eventNameView.setText(groups.get(0).get(0).team.event.getCleanName());
        } catch (IndexOutOfBoundsException e) { }

        if (groups.size() > 0) {
            if (groups.get(0).size() > 0) {
                String name;
                String firstName;
                // Draw label: the first group's draw name, plus every other group's first-row draw
                // name that differs from it. Each name is compared only with the first, so groups
                // in draws A, B and B give "A B B". Empty groups are skipped by the catch.
                name = firstName = groups.get(0).get(0).round.draw.name;
                for (int i = 0; i < groups.size(); ++i) {
                    try {
                        TieResult   tr = groups.get(i).get(0);
                        if (tr.round != null && tr.round.draw != null && !tr.round.draw.name.equals(firstName)) {
                            name += " " + tr.round.draw.name;
                        }
                    } catch (IndexOutOfBoundsException e) { }
                }
                drawNameView.setText(name);
            } else if (draw != null) {
                drawNameView.setText(draw.name);
            } else {
                drawNameView.setText("?");
            }
            // In this layout teamsListView holds the ranking. Ties go to tiesListView with its
            // header visible only when there are any.
            teamsListView.setVisibility(View.VISIBLE);
            if (pools != null && pools.size() != 0) {
                tieAdapter = new TieAdapter(this, pools, team);
                tiesListView.setAdapter(tieAdapter);
                findViewById(R.id.next_ties_tv).setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
            } else {
                teamsListView.setVisibility(View.VISIBLE);
                findViewById(R.id.next_ties_tv).setVisibility(View.INVISIBLE);
            }
            // The ranking adapter receives all groups and the current team. Its items are read
            // back by position in the click listeners.
            groupAdapter = new TeamRankAdapter(getBaseContext(), groups, team);
            teamsListView.setAdapter(groupAdapter);
            teamsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Do nothing if header
                    if (position == 0 || position == 1)
                        return;
                    TieResult r = (TieResult)groupAdapter.getItem(position);
                    // Rows without a team are ignored as well.
                    if (r == null || r.team == null)
                        return;

                    Intent i = new Intent(TeamGroupActivity.this, TeamTiesActivity.class);
                    Gson gson;
                    gson = new Gson();
                    // The tapped team gets an event before it is serialized. In draw mode that is
                    // the draw's name, or an empty name when there is no draw. In team mode
                    // without a team it is the draw's name, and otherwise it is the shown team's
                    // event.
                    if (isForIcn) {
                        Tournament t = new Tournament();
                        if (draw == null)
                            t.setName("");
                        else
                            t.setName(draw.name);
                        r.team.event = t;
                    } else if (team == null) {
                        Tournament t = new Tournament();
                        t.setName(draw.name);
                        r.team.event = t;
                    } else {
                        r.team.event = team.event;
                    }
                    // On envoie un objet Equipe à l'activité
                    String teamJson = gson.toJson(r.team);
                    // The row's round and team are sent as JSON extras to TeamTiesActivity, again
                    // reusing an instance already on the back stack.
                    i.putExtra("round", gson.toJson(r.round));
                    i.putExtra("team", teamJson);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }
            });

            if (tiesListView != null) {
                tiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The ties list takes its round from the ranking rows of the tie's round.
                        Match tie = ((Match) tieAdapter.getItem(position));
                        // Every row of every group is scanned, and the last row whose round id
                        // equals the tie's roundId wins. If none matches, the round extra is
                        // Gson's JSON for null.
                        Round tieRound = null;
                        for (List<TieResult> group : groups)
                            for (TieResult result : group)
                                if (result.round != null && result.round.id.equals(tie.roundId)) tieRound = result.round;
                        Intent i = new Intent(TeamGroupActivity.this, TieMatchsActivity.class);
                        Gson gson;

                        gson = new Gson();
                        String tieJson;
                        String roundJson;
                        tieJson = gson.toJson(tie);
                        roundJson = gson.toJson(tieRound);
                        i.putExtra("tie", tieJson);
                        i.putExtra("round", roundJson);
                        // Same event name fallback as on the ties-only path.
                        if (team != null && team.event != null) {
                            i.putExtra("eventname", team.event.getCleanName());
                        } else {
                            i.putExtra("eventname", eventNameView.getText().toString());
                        }
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                    }
                });
            }
        }
    }

    /**
     * Shows the captain lock only in team mode, only for a team found by id among the club teams
     * in Session, and only when group 0 has rows. A captain sees a green unlocked icon, and anyone
     * else an orange lock that offers to request the captaincy.
     */
    private void     updateLockButton()
    {
        boolean     contain;
        List<Team>  teams;

        // Draw mode has no single team to ask about, so the lock stays hidden and the favourite
        // button is left as it is.
        if (isForIcn) {
            lockButton.setVisibility(View.INVISIBLE);
            return;
        }
        teams = Session.INSTANCE.getClubTeams();
        contain = false;
        if (teams != null) {
            for (int i = 0; i < teams.size(); ++i) {
                if (teams.get(i).id.equals(team.id)) {
                    contain = true;
                    break;
                }
            }
        }
        if (groups.size() > 0 && !groups.get(0).isEmpty() && contain) {
            lockButton.setVisibility(View.VISIBLE);
            // The user counts as captain when the team's captain licence and the user's licence
            // are equal after both pass through AppUtils.stripLeadingZeros.
            if (Session.INSTANCE.getUser() != null
                    && team.captainLicence != null
                    && AppUtils.stripLeadingZeros(team.captainLicence).equals(AppUtils.stripLeadingZeros(Session.INSTANCE.getUser().member.licence))) {
                lockButton.setIconColor(ContextCompat.getColor(this, R.color.green));
                lockButton.setIconText("unlocked");
                lockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A captain tapping the icon only gets a message saying they are already
                        // captain.
                        String message = getString(R.string.team_ask_captain_already);
                        LoadingDialog.INSTANCE.showErrorSnackbar(TeamGroupActivity.this, mainLayout, message);
                    }
                });
            } else {
                lockButton.setIconColor(ContextCompat.getColor(this, R.color.orange));
                lockButton.setIconText("lock");
                lockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A non-captain must confirm a dialog before the request is sent. The
                        // negative button simply closes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(TeamGroupActivity.this, R.style.DrawDoubleDialog));
                        builder.setTitle(getString(R.string.team_ask_captain_title))
                                .setMessage(getString(R.string.team_ask_captain_text))
                                .setIcon(R.drawable.ic_warning)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Ask to become captain of the team
                                        Call<Notice> askCaptain;

                                        // The request names the team's event, the team, the draw
                                        // of the first ranking row's round, and the user's
                                        // licence.
                                        askCaptain = ApiService.INSTANCE.getApi().postAskCaptain(team.event.id, team.id, groups.get(0).get(0).round.draw.id, Session.INSTANCE.getUser().member.licence);
                                        askCaptain.enqueue(new Callback<Notice>() {
                                            @Override
                                            public void onResponse(Call<Notice> call, Response<Notice> response) {
                                                // Outcomes: success shows a confirmation, the
                                                // ask-captain error code shows its own message, and
                                                // any other code or network failure shows the
                                                // generic server error.
                                                if (response.isSuccessful())
                                                    LoadingDialog.INSTANCE.showSuccessSnackbar(TeamGroupActivity.this, mainLayout, getString(R.string.global_request_ok));
                                                else if (response.code() == PaymentResultCodes.CODE_ASK_CAPTAIN_ERROR) {
                                                    String message = getString(R.string.team_ask_captain_error);
                                                    LoadingDialog.INSTANCE.showErrorSnackbar(TeamGroupActivity.this, mainLayout, message);
                                                } else {
                                                    String message = getString(R.string.error_server);
                                                    LoadingDialog.INSTANCE.showErrorSnackbar(TeamGroupActivity.this, mainLayout, message);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<Notice> call, Throwable t) {
                                                String message = getString(R.string.error_server);
                                                LoadingDialog.INSTANCE.showErrorSnackbar(TeamGroupActivity.this, mainLayout, message);
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .show();
                    }
                });
            }
        }
        // Reached only in team mode, so the favourite button appears once data has been rendered,
        // whether or not the lock is shown.
        favButton.setVisibility(View.VISIBLE);
    }


}

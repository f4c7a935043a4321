/*
 * Shows the matches of one round in a ListView and, for rounds whose type is not a team round, a
 * group ranking list above them. `newInstance` supplies the round, tournament and draw.
 * `onCreateView` restores saved state, builds both adapters, fetches matches if none are held, and
 * fetches ranks if an individual round has none. Swipe-to-refresh repeats those fetches. Matches
 * and tournament survive recreation through Session's temporary store, while round, draw and ranks
 * are saved as JSON. The host must be a DrawResultActivity, because `loadRoundMatches` casts to it
 * to reach `rootLayout`.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.matches;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.events.DrawResultActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.search.SearchActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.ScheduleAdapter;
import inscription.badnet.iclick.com.badnetinscription.adapter.TeamRankAdapter;
import inscription.badnet.iclick.com.badnetinscription.fragments.club2.SearchFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Draw;
import inscription.badnet.iclick.com.badnetinscription.model.Match2;
import inscription.badnet.iclick.com.badnetinscription.model.MatchList;
import inscription.badnet.iclick.com.badnetinscription.model.Round;
import inscription.badnet.iclick.com.badnetinscription.model.TieResult;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.TeamRankList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RoundMatchFragment extends KeyboardFragment {

    private ListView matchList;
    private ListView pouleList;

    private ScheduleAdapter matchAdapter;
    private TeamRankAdapter pouleAdapter;
    private List<Match2> matches;
    /**
     * Stays null until ranks are loaded or restored. Both the refresh listener and `onCreateView`
     * use null as the signal to fetch them.
     */
    private List<TieResult> teamRanks;
    private Round round;
    private Draw draw;
    private Tournament event;

    /**
     * Saved and restored so that a recreated view shows the same empty-state text as before rather
     * than the loading text.
     */
    private String emptyMatchMessage;
    private SwipeRefreshLayout refreshLayout;

    public static RoundMatchFragment newInstance(Round round, Tournament event, Draw draw){
        RoundMatchFragment instance = new RoundMatchFragment();
        instance.round = round;
        instance.event = event;
        instance.draw = draw;
        return instance;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        outState.putInt("matchsid", Session.INSTANCE.putTempObject(matches, getActivity().getClass().toString()));
        outState.putInt("eventid", Session.INSTANCE.putTempObject(event, getActivity().getClass().toString()));
        outState.putString("round", gson.toJson(round));
        outState.putString("emptyMatchString", emptyMatchMessage);
        // The list is wrapped in TeamRankList so Gson can serialise and parse it through a
        // concrete class instead of a generic `List<TieResult>`.
        if(teamRanks != null)
            outState.putString("teamranks", gson.toJson(new TeamRankList(teamRanks)));
        if(draw != null)
            outState.putString("draw", gson.toJson(draw));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_matchs, container, false);
        matchList = (ListView) rootView.findViewById(R.id.list_matchs);
        pouleList = (ListView) rootView.findViewById(R.id.list_poule);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);

        if (savedInstanceState != null) {
            Gson gson = new Gson();
            matches = (List<Match2>) Session.INSTANCE.takeTempObject(getActivity().getClass().toString(), savedInstanceState.getInt("matchsid"));
            event = (Tournament) Session.INSTANCE.takeTempObject(getActivity().getClass().toString(), savedInstanceState.getInt("eventid"));
            round = gson.fromJson(savedInstanceState.getString("round"), Round.class);
            if(savedInstanceState.getString("teamranks") != null){
                // Only the `teamRanks` field of the parsed wrapper is kept.
                teamRanks = gson.fromJson(savedInstanceState.getString("teamranks"), TeamRankList.class).teamRanks;
            }
            if(savedInstanceState.getString("draw") != null){
                draw = gson.fromJson(savedInstanceState.getString("draw"), Draw.class);
            }
            emptyMatchMessage = savedInstanceState.getString("emptyMatchString");
        }

        // The ranking adapter starts empty and its list is hidden until ranks are available.
        pouleAdapter = new TeamRankAdapter(getContext(), null, null);
        // `matches` may still be null here. It is filled later by `setMatches` through
        // `updateMatches`.
        matchAdapter = new ScheduleAdapter((BaseActivity) getActivity(), matches, true, event);
        matchAdapter.eventInfo = draw;
        pouleList.setAdapter(pouleAdapter);
        pouleList.setVisibility(View.GONE);

        // Until a response arrives, the empty state reads as a loading message.
        if(emptyMatchMessage == null)
            emptyMatchMessage = getString(R.string.wait_load_matchs);
        matchAdapter.emptyMessage= emptyMatchMessage;
        matchList.setAdapter(matchAdapter);

        // Tapping a match row here does nothing.
        matchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Restored matches, or matches already given through `setMatches`, skip the network
        // request.
        if(matches == null)
            loadRoundMatches();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Ranks are fetched again on refresh only if they are still missing. Matches are
                // always reloaded.
                if(round != null && round.roundType != null && round.roundType.isTeam == false && teamRanks == null)
                    loadTeamRanks();
                loadRoundMatches();
            }
        });

        // Team rank for indiv round
        if(round != null && round.roundType != null && round.roundType.isTeam == false && teamRanks == null)
            loadTeamRanks();

        // Restored ranks are shown at once. The adapter takes a list of groups, so the single
        // group is wrapped in an outer list of size one.
        if(teamRanks != null){
            pouleList.setVisibility(View.VISIBLE);
            List<List<TieResult>> ranks = new ArrayList<>();
            ranks.add(teamRanks);
            pouleAdapter.updateItems(ranks);
        }

        pouleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is not a rank entry, so row n maps to `teamRanks` index n−1. For example,
                // tapping row 3 opens the member of `teamRanks.get(2)`.
                if(position == 0)
                    return;
                TieResult rank = teamRanks.get(position - 1);
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Opens SearchActivity in member mode, with the first player of the tapped pair
                // serialised as JSON.
                intent.putExtra("searchtype", SearchFragment.TYPE_MEMBER);
                intent.putExtra("member", new Gson().toJson(rank.pair.player1.member));
                startActivity(intent);
            }
        });

        return rootView;
    }

    /**
     * Requests the group of an individual round by round id. On success it stores the ranks, shows
     * them and reveals the ranking list; on failure the list stays hidden.
     */
    private void loadTeamRanks() {
        if(round == null)
            return;

        ApiService.INSTANCE.getApi().getIndivRoundGroup(round.id).enqueue(new Callback<TeamRankList>() {
            @Override
            public void onResponse(Call<TeamRankList> call, Response<TeamRankList> response) {
                if(response.isSuccessful()){
                    teamRanks = response.body().teamRanks;
                    List<List<TieResult>> teamsByRank = new ArrayList<>();
                    teamsByRank.add(response.body().teamRanks);
                    pouleAdapter.updateItems(teamsByRank);
                    pouleList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<TeamRankList> call, Throwable t) {
                LoadingDialog.INSTANCE.hideProgress();
            }
        });
    }

    /**
     * Shows the loading dialog in the host's `rootLayout`, then requests the round's matches. Both
     * callbacks stop the swipe spinner and dismiss the dialog. A failure leaves the current list
     * unchanged.
     */
    private void loadRoundMatches() {
        if(round == null)
            return ;
        DrawResultActivity activity = (DrawResultActivity)getActivity();
        LoadingDialog.INSTANCE.showProgress(activity.rootLayout, getActivity(), getString(R.string.wait_load_matchs));
        ApiService.INSTANCE.getApi().getRoundMatchs(round.id).enqueue(new Callback<MatchList>() {
            @Override
            public void onResponse(Call<MatchList> call, Response<MatchList> response) {
                refreshLayout.setRefreshing(false);
                if(response.isSuccessful()){
                    // The list arrives through the public `setMatches`, so the empty-result
                    // message is applied on this path too.
                    setMatches(response.body().matches);
                }
                LoadingDialog.INSTANCE.hideProgress();
            }

            @Override
            public void onFailure(Call<MatchList> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                LoadingDialog.INSTANCE.hideProgress();
            }
        });
    }

    /**
     * Replaces the shown matches. The argument must be non-null, because its size is read.
     */
    public void setMatches(List<Match2> matches){
        this.matches = matches;
        // An empty result replaces the loading text with a fixed message. The message is set
        // before `updateItems`, so the empty view shows the new text.
        if(matches.size() == 0) {
            emptyMatchMessage = "Les matchs ne sont pas visibles";
            matchAdapter.emptyMessage= emptyMatchMessage;
        }

        matchAdapter.updateItems(matches);
    }
}

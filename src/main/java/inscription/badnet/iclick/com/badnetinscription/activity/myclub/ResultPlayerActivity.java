/*
 * Shows one participant's matches in singles, doubles and mixed tabs, with the team, draw, round
 * and event labels passed in by the launching screen. onCreate reads the team, participant, event
 * name and round from intent extras or from saved state. It then either fetches the matches
 * through loadNewPlayer or reuses matches restored from the session temp store. TicketHolder
 * events on the bus that carry another participant start a new fetch, which replaces the player,
 * splits the matches again and makes the pager rebuild its pages. splitMatches must run before the
 * pager adapter is queried, because the adapter reads the three split lists directly.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.myclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.search.SearchActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.club2.SearchFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.matches.MatchListFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Match2;
import inscription.badnet.iclick.com.badnetinscription.model.MatchList;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.model.Round;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;
import inscription.badnet.iclick.com.badnetinscription.utils.client.message.TicketHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResultPlayerActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private RelativeLayout mainLayout;

    private Button dashboardButton;
    private TextView interclubNameText;
    private TextView teamNameText;
    private TextView drawName;
    private TextView roundName;
    private TextView noMatchText;

    /**
     * The participant whose matches are shown; it is replaced only after a successful fetch for
     * another participant.
     */
    private Participant player;
    private Team team;
    private String eventName;
    private Round round;

    /**
     * Per-discipline subsets rebuilt by splitMatches; the pager adapter derives its tab count,
     * order and titles from which of these are empty.
     */
    private List<Match2> singleMatches;
    private List<Match2> doubleMatches;
    private List<Match2> mixedMatches;

    /**
     * Full match list from the last fetch or from saved state; null means nothing has been loaded
     * yet, which lets the first fetch go ahead for the same participant.
     */
    private List<Match2> matches;

    private PlayerPagerAdapter pagerAdapter;

    /**
     * Bus subscriber, also called directly from onCreate for the first load. Does nothing unless
     * both the participant and the current player have an id.
     */
    @Subscribe
    public void loadNewPlayer(TicketHolder ticketHolder){
        if (ticketHolder.participant==null || player==null || ticketHolder.participant.id==null || player.id ==null) return;
        // Skips refetching the participant already shown, but only once matches exist, so the
        // first call from onCreate with that same participant still loads.
        if (ticketHolder.participant.id.equals(player.id) && matches!=null) return;
        // The loading message puts the new participant's display name in place of the {VAR}
        // placeholder.
        LoadingDialog.INSTANCE.showProgress(mainLayout, ResultPlayerActivity.this,
                getString(R.string.wait_load_matchs_of).replace("{VAR}",ticketHolder.participant.member.displayName()));
        ApiService.INSTANCE.getApi().getPlayerMatchs(ticketHolder.participant.id).enqueue(new Callback<MatchList>() {
            @Override
            public void onResponse(Call<MatchList> call, Response<MatchList> response) {
                try{
                    LoadingDialog.INSTANCE.hideProgress();
                    if (response.isSuccessful()){
                        // The player is swapped only on a successful response, so a failed or
                        // rejected fetch leaves the previous participant and pages in place.
                        player = ticketHolder.participant;
                        toolbar.setTitle("");
                        toolbarTitle.setText(player.member.displayName());
                        matches = response.body().matches;
                        // Splitting must come before the adapter is created or refreshed, since
                        // getCount and getItem read the split lists.
                        splitMatches();

                        // The first load attaches the adapter and tabs. Later loads reuse the
                        // adapter and move the item ids, so the pager creates fresh fragments
                        // instead of reusing ones that hold the old participant's matches.
                        if (pagerAdapter==null) {
                            pagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager());
                            viewPager.setAdapter(pagerAdapter);
                            tabLayout.setupWithViewPager(viewPager);
                        }else{
                            pagerAdapter.shiftItemIds(-4);
                        }

                        // The event name of the first returned match overrides the name passed in
                        // the extras.
                        if (matches.size()>0){
                            interclubNameText.setText(matches.get(0).eventName);
                        }
                    }
                }catch (IllegalStateException|NullPointerException e){
                }
            }

            @Override
            public void onFailure(Call<MatchList> call, Throwable t) {
                LoadingDialog.INSTANCE.hideProgress();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // The match list goes to the session temp store under this class name rather than into the
        // bundle; only the returned int key is saved, and onCreate takes the list back with that
        // key.
        outState.putInt("matchsid", Session.INSTANCE.putTempObject(matches,getClass().toString()));
        outState.putString("team", gson.toJson(team));
        outState.putString("player",gson.toJson(player));
        outState.putString("eventname",eventName);
        outState.putString("round", gson.toJson(round));
    }

    private void openSearch(){
        // Without a member there is nothing to search for, so the button click does nothing.
        if (player.member==null) return;
        Player player = this.player.getMember();
        Intent intent = new Intent(ResultPlayerActivity.this, SearchActivity.class);
        // SearchActivity opens in member mode, with the member serialized as JSON under "member".
        intent.putExtra("searchtype", SearchFragment.TYPE_MEMBER);
        intent.putExtra("member", new Gson().toJson(
                player
        ));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_player);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Registered before the early return below so the bus can deliver TicketHolder events;
        // onDestroy unregisters it.
        ClientHolder.INSTANCE.getClient().register(this);

        Gson gson = new Gson();
        // Saved state takes precedence over intent extras, so a recreated activity keeps the
        // participant last loaded from the bus rather than the one it was launched with.
        if (savedInstanceState!=null){
            matches = (List<Match2>) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("matchsid"));
            eventName = savedInstanceState.getString("eventname");
            team = gson.fromJson(savedInstanceState.getString("team"), Team.class);
            player = gson.fromJson(savedInstanceState.getString("player"), Participant.class);
            round = gson.fromJson(savedInstanceState.getString("round"), Round.class);
        }else {
            team = gson.fromJson(getIntent().getStringExtra("team"), Team.class);
            player = gson.fromJson(getIntent().getStringExtra("player"), Participant.class);
            eventName = getIntent().getStringExtra("eventname");
            round = gson.fromJson(getIntent().getStringExtra("round"), Round.class);
        }

        if (toolbar!=null){
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
        }

        // Without a participant id the views below are never looked up; the id check in
        // loadNewPlayer keeps later bus events from touching those null fields.
        if (player==null || player.id==null){
            return;
        }

        toolbarTitle.setText(player.member.displayName());
        mainLayout = (RelativeLayout)findViewById(R.id.main_relative);
        viewPager = (ViewPager)findViewById(R.id.pager);
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);

        interclubNameText = (TextView)findViewById(R.id.interclub_name);
        teamNameText = (TextView)findViewById(R.id.team_name);
        drawName = (TextView)findViewById(R.id.draw_name);
        roundName = (TextView)findViewById(R.id.round_name);
        noMatchText = (TextView)findViewById(R.id.no_match);

        dashboardButton = (Button)findViewById(R.id.button_dashboard);
        if (player.member.gender==PaymentResultCodes.GENDER_FEMALE){
            dashboardButton.setText("woman");
        }
        dashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        // Stays hidden until splitMatches decides whether any match was found.
        noMatchText.setVisibility(View.INVISIBLE);
        drawName.setText(round.draw.name);
        roundName.setText(round.name);
        teamNameText.setText(team.getNameWithNumber());
        if (eventName!=null){
            interclubNameText.setText(eventName);
        }

        // Restored matches are shown without a network call; otherwise the first fetch goes
        // through the same path as bus events.
        if (matches==null) {
            loadNewPlayer(new TicketHolder(this.player));
        }else{
            splitMatches();
            pagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            if (matches.size()>0){
                interclubNameText.setText(matches.get(0).eventName);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ClientHolder.INSTANCE.getClient().unregister(this);
    }

    private void splitMatches(){
        singleMatches = new ArrayList<>();
        doubleMatches = new ArrayList<>();
        mixedMatches = new ArrayList<>();
        for (int i=0;i<matches.size();i++){
            // Example: two singles, one mixed and one match with another discipline id give
            // singleMatches size 2, doubleMatches 0 and mixedMatches 1. A match whose discipline
            // id equals none of the five codes lands in no tab.
            int discipline = matches.get(i).discipline.id;
            if (discipline==PaymentResultCodes.DISCIPLINE_DOUBLE || discipline==PaymentResultCodes.DISCIPLINE_OTHER_DOUBLE) doubleMatches.add(matches.get(i));
            else if (discipline==PaymentResultCodes.DISCIPLINE_SINGLE || discipline== PaymentResultCodes.DISCIPLINE_OTHER_SINGLE) singleMatches.add(matches.get(i));
            else if (discipline==PaymentResultCodes.DISCIPLINE_MIXED) mixedMatches.add(matches.get(i));
        }
        // The empty message also appears when matches exist but none has a recognised discipline.
        if (doubleMatches.size()==0 && singleMatches.size()==0 && mixedMatches.size()==0){
            noMatchText.setText(getString(R.string.team_tie_player_no_match).replace("{VAR}", player.member.displayName()));
            noMatchText.setVisibility(View.VISIBLE);
        }else {
            noMatchText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tabs exist only for non-empty disciplines, always in the order singles, doubles, mixed, so
     * the list behind a tab position depends on which lists are empty.
     */
    private class PlayerPagerAdapter extends FragmentPagerAdapter{

        private long itemIdOffset = 0;

        public PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Example with singles empty, doubles 2 and mixed 1: getCount is 2, position 0 falls
            // through to doubles, and position 1 gives mixed because singles is empty. With all
            // three lists non-empty, positions 0, 1 and 2 give singles, doubles and mixed.
            return MatchListFragment.newInstance(position==0?(singleMatches.size()!=0?singleMatches:(doubleMatches.size()!=0?doubleMatches:mixedMatches))
                                                    :(position==1?(doubleMatches.size()==0||singleMatches.size()==0?mixedMatches:doubleMatches):
                                                        (position==2?mixedMatches:null)),
                    false,true,false,false);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard every current page on notifyDataSetChanged and
            // call getItem again.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // One tab per non-empty list, so the count ranges from 0 to 3.
            return (singleMatches.size()==0?0:1)+
                    (doubleMatches.size()==0?0:1)+
                    (mixedMatches.size()==0?0:1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position rules as getItem, so each title names the list shown
            // at that position.
            return position==0?(singleMatches.size()!=0?getString(R.string.match_single):(doubleMatches.size()!=0?getString(R.string.match_double):getString(R.string.match_mixed))):
                    (position==1?((doubleMatches.size()==0||singleMatches.size()==0)?getString(R.string.match_mixed):getString(R.string.match_double)):
                            (position==2?getString(R.string.match_mixed):""));
        }


        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags its fragments by this id, so the offset decides whether an
            // existing fragment is reused for a position.
            return itemIdOffset + position;
        }

        // Moving the item ids makes the pager build new fragments for the new data
        public void shiftItemIds(int positions) {
            // Moves the offset by the given amount. With -4 and at most 3 tabs, the new ids never
            // meet any earlier ones.
            itemIdOffset += positions;

            notifyDataSetChanged();
        }
    }

}

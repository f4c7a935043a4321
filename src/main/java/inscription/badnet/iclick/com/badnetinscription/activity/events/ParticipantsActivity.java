/*
 * Shows the participants of one event in a tabbed pager. On a fresh start the event comes as Gson
 * JSON under the "event" key of KeyValueStore, and after recreation it comes as a Session temp
 * object; the screen closes when neither source yields one. onCreate then requests the player list
 * for the event id behind a progress dialog, and the callback stores it in players and calls
 * showPlayers to attach a PlayersPagerAdapter and link the tabs. If attaching throws because state
 * was already saved, playersPending makes onPostResume retry. The adapter reads the shared event
 * and players fields to decide the page count, the titles and the fragment for each page.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.events;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.android.material.tabs.TabLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.event.EventParticipantsFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParticipantsActivity extends BaseActivity {
    private TextView eventName;
    private Tournament event;
    private ViewPager pager;
    private PlayersPagerAdapter adapter;
    private TabLayout tabLayout;

    /**
     * Filled only by a successful fetch and not put into the saved state, so a recreated screen
     * loads it again.
     */
    private List<Participant> players;
    /**
     * Set by showPlayers when building the pager throws, and cleared by onPostResume before it
     * retries.
     */
    private boolean playersPending;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The event is parked in Session under this class name, and only the returned int goes
        // into the bundle; onCreate reads it back with takeTempObject.
        outState.putInt("event", Session.INSTANCE.putTempObject(event, getClass().toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participants);
        setTitle("");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        TextView toolBarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolBarTitle.setText(getString(R.string.event_players_participants));


        if (savedInstanceState != null) {
            // -1 marks a bundle with no stored event, which leaves event null and closes the
            // screen below.
            if (savedInstanceState.getInt("event", -1) != -1)
                event = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("event"));
        } else {
            event = new Gson().fromJson((String) KeyValueStore.getInstance().get("event"), Tournament.class);
        }


        // Without an event none of the views below can be filled, so the screen closes before they
        // are touched.
        if (event == null) {
            finish();
            return;
        }


        rootLayout = findViewById(R.id.main_relative);
        eventName = findViewById(R.id.event_name);
        eventName.setText(event.getCleanName());


        pager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);


        // players is still null here on every new instance, so the list is requested each time
        // onCreate gets past the event check.
        if (players == null) {
            LoadingDialog.INSTANCE.showProgress(rootLayout, this, getString(R.string.wait_load_participants));

            ApiService.INSTANCE.getApi().getEventPlayersOnInstanceOfUser(event.id).enqueue(new Callback<PlayerList>() {
                @Override
                public void onResponse(Call<PlayerList> call, Response<PlayerList> response) {

                    // A non-successful response only hides the progress dialog: the pager stays
                    // empty and the screen stays open.
                    if (response.isSuccessful()) {
                        players = response.body().players;
                        showPlayers();
                    }
                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<PlayerList> call, Throwable t) {

                    // A network failure shows an error and closes the screen.
                    LoadingDialog.INSTANCE.showErrorSnackbar(getApplicationContext(), rootLayout, getString(R.string.error_fede));
                    LoadingDialog.INSTANCE.hideProgress();
                    finish();
                }
            });
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Cleared before the retry so that a second failure sets it again instead of looping.
        if (playersPending) {
            playersPending = false;
            showPlayers();
        }
    }

    private void showPlayers() {
        try {
            adapter = new PlayersPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(adapter);
            tabLayout.setupWithViewPager(pager);
        } catch (IllegalStateException e) {
            // State was already saved; the pager is built again once the screen resumes.
            playersPending = true;
        }
    }

    /**
     * Page 0 shows all players. Page n (n >= 1) shows the team at event.draws index n - 1.
     */
    private class PlayersPagerAdapter extends FragmentStatePagerAdapter {
        private long lastRefresh = 0;

        public PlayersPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast requires every page built by getItem to be an EventParticipantsFragment,
            // which holds for both of its branches.
            EventParticipantsFragment fragment = (EventParticipantsFragment) super.instantiateItem(container, position);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return EventParticipantsFragment.newInstance(event, players);
            else
                return EventParticipantsFragment.newInstance(event, event.draws.get(position - 1));
        }

        @Override
        public int getCount() {
            // Per-draw tabs exist only for team events; for example, a team event with 3 draws
            // gives 4 pages, with page 2 showing draws.get(1), while any other event gives only
            // the all-players page.
            if (event.publicPlayers == PaymentResultCodes.EVENT_TYPE_TEAM)
                return event.draws.size() + 1;
            else
                return 1;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 is titled with the navigation_club string, and the other pages use their
            // draw's name.
            if (position == 0)
                return getString(R.string.navigation_club);
            else
                return event.draws.get(position - 1).name;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are recreated whenever the data set changes
            return -2;
        }

    }


}

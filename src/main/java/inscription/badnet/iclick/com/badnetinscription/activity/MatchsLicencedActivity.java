/*
 * Shows the matches of one licensed player in two tabs, individual and team, filtered by a
 * discipline radio group. onCreate reads the player as JSON from an intent extra or from saved
 * state. Restored matches come back from the Session temp store. Otherwise they are fetched from
 * the API by licence, split by isIc, and handed to a two-page pager. If the fetch completes after
 * state has been saved, pager setup is deferred through pagerPending to onResumeFragments.
 * Discipline changes go to whichever page fragments currently exist.
 */
package inscription.badnet.iclick.com.badnetinscription.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.fragments.matches.MatchListFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Match2;
import inscription.badnet.iclick.com.badnetinscription.model.MatchList;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchsLicencedActivity extends BaseActivity {

    /**
     * Full list from the API or the temp store; it stays null until one of them fills it, and a
     * null value is what triggers a fetch in onCreate.
     */
    public List<Match2> matches;
    /**
     * Built only by splitMatches: entries with isIc true go here, the rest go to
     * individualMatches.
     */
    public List<Match2> teamMatches;
    public List<Match2> individualMatches;
    private Player member;
    private MatchsPagerAdapter pagerAdapter;
    private RadioGroup disciplineGroup;

    //Views
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView titleView;

    /**
     * Set by the pager adapter in both getItem and instantiateItem, so these point at the live
     * page fragments; they are null until the pager creates them.
     */
    private MatchListFragment teamFragment;
    private MatchListFragment individualFragment;

    private int discipline;

    /**
     * Set when the API answer arrives after onSaveInstanceState; onResumeFragments then builds the
     * pager once and clears the flag.
     */
    private boolean pagerPending;

    /**
     * Runs the deferred adapter and tab setup at a point where the fragment manager accepts
     * changes again.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (pagerPending) {
            pagerPending = false;
            pagerAdapter = new MatchsPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            applyDiscipline(PaymentResultCodes.DISCIPLINE_SINGLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Gson gson = new Gson();
        // Matches are parked in the Session store under this class name; only the returned int id
        // goes into the Bundle, and onCreate passes it back to takeTempObject.
        savedInstanceState.putInt("matchsid", Session.INSTANCE.putTempObject(matches, this.getClass().toString()));
        savedInstanceState.putString("member", gson.toJson(member));
        savedInstanceState.putInt("discipline", discipline);
    }

    //back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on the toolbar up arrow; it returns true for every item, so no item reaches the
        // default handling.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchs_licenced);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("");
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        rootLayout = (RelativeLayout) findViewById(R.id.relative);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        disciplineGroup = (RadioGroup) findViewById(R.id.group_discipline);
        // Each check both refilters the pages and records the discipline so that
        // onSaveInstanceState can keep it; any id other than single or double counts as mixed.
        disciplineGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup v, int id) {
                if (id == R.id.radio_single)  {
                    applyDiscipline(PaymentResultCodes.DISCIPLINE_SINGLE);
                    discipline = PaymentResultCodes.DISCIPLINE_SINGLE;
                }
                else if (id == R.id.radio_double){
                    applyDiscipline(PaymentResultCodes.DISCIPLINE_DOUBLE);
                    discipline = PaymentResultCodes.DISCIPLINE_DOUBLE;
                }
                else {
                    applyDiscipline(PaymentResultCodes.DISCIPLINE_MIXED);
                    discipline = PaymentResultCodes.DISCIPLINE_MIXED;
                }
            }
        });

        Gson gson = new Gson();

        // A null bundle means a fresh start, with single as the default discipline; otherwise the
        // stored matches, player and discipline are restored.
        if (savedInstanceState == null) {
            member = gson.fromJson(getIntent().getStringExtra("member"), Player.class);
            discipline = PaymentResultCodes.DISCIPLINE_SINGLE;
        }
        else {
            matches = (List<Match2>) Session.INSTANCE.takeTempObject(this.getClass().toString(), savedInstanceState.getInt("matchsid"));
            member = gson.fromJson(savedInstanceState.getString("member"), Player.class);
            discipline = savedInstanceState.getInt("discipline");
            // Has an effect only on fragments that already exist; applyDiscipline skips null ones.
            this.applyDiscipline(discipline);
        }

        // Without a player there is nothing to show or fetch, so the screen closes.
        if (member == null) {
            this.finish();
            return;
        }

        toolbarTitle.setText(this.getString(R.string.global_matchs_of) + " " + member.displayName());

        //Need to reload matchs to restart
        if (matches == null && member != null && member.licence != null) {
            LoadingDialog.INSTANCE.showProgress(rootLayout, MatchsLicencedActivity.this, this.getString(R.string.wait_load_matchs));
            ApiService.INSTANCE.getApi().getMatchsOfLicenced(member.licence).enqueue(new Callback<MatchList>() {
                @Override
                public void onResponse(Call<MatchList> call, Response<MatchList> response) {
                    if (response.isSuccessful()) {
                        try {
                            matches = response.body().matches;
                            splitMatches();

                            // The callback can arrive after onSaveInstanceState, when setting the
                            // pager adapter would change fragments on a saved manager, so the work
                            // is postponed to onResumeFragments.
                            if (getSupportFragmentManager().isStateSaved()) {
                                pagerPending = true;
                            } else {
                            //Create viewpager
                            pagerAdapter = new MatchsPagerAdapter(getSupportFragmentManager());
                            viewPager.setAdapter(pagerAdapter);
                            tabLayout.setupWithViewPager(viewPager);
                            applyDiscipline(PaymentResultCodes.DISCIPLINE_SINGLE);
                            }

                        } catch (IllegalStateException e) {

                        }
                    }
                    // The progress indicator is hidden after a successful response and after an
                    // unsuccessful HTTP status alike.
                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<MatchList> call, Throwable t) {
                    // A network failure shows an error snackbar and closes the screen.
                    LoadingDialog.INSTANCE.showErrorSnackbar(getApplicationContext(), rootLayout, MatchsLicencedActivity.this.getString(R.string.error_fede));
                    LoadingDialog.INSTANCE.hideProgress();
                    t.printStackTrace();
                    MatchsLicencedActivity.this.finish();
                }
            });
        }
        else {
            // Reached after a restore, or when there is no licence to fetch by; the pages are
            // built from the current split lists.
            pagerAdapter = new MatchsPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Passes the discipline code to both page fragments; either one may still be null before the
     * pager creates it, and is then skipped.
     */
    private void applyDiscipline(int discipl) {
        if (individualFragment != null) {
            individualFragment.filterByDiscipline(discipl);
        }
        if (teamFragment != null) {
            teamFragment.filterByDiscipline(discipl);
        }
    }

    /**
     * Rebuilds both lists from matches in one pass and keeps their order. For example, isIc values
     * true, false, false give one team match and two individual matches. Fragments that already
     * exist receive the new lists right away.
     */
    private void splitMatches() {
        //Split matches
        teamMatches = new ArrayList<Match2>();
        individualMatches = new ArrayList<Match2>();
        for (int i = 0; i < matches.size(); i++) {
            if (matches.get(i).isIc) {
                teamMatches.add(matches.get(i));
            }
            else {
                individualMatches.add(matches.get(i));
            }
        }
        if (individualFragment != null) {
            individualFragment.updateMatches(individualMatches, false);
        }
        if (teamFragment != null) {
            teamFragment.updateMatches(teamMatches, false);
        }
    }

    /**
     * Two fixed pages: position 0 lists individual matches and position 1 lists team matches.
     */
    private class MatchsPagerAdapter extends FragmentStatePagerAdapter {

        private long lastItemId = 0;
        public MatchsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The state adapter can restore a saved fragment without calling getItem, so the
         * activity's references are refreshed here on every instantiation.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MatchListFragment fragment = (MatchListFragment) super.instantiateItem(container, position);
            if (position == 0) {
                individualFragment = fragment;
            }
            else {
                teamFragment = fragment;
            }
            return fragment;
        }

        /**
         * Creates a fresh page from the current split list and marks it as licence mode with the
         * player's licence.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                individualFragment = MatchListFragment.newInstance(individualMatches, false,
                        false, true, false, null);
                fragment = individualFragment;
            }
            else {
                teamFragment = MatchListFragment.newInstance(teamMatches, false,
                        false, true, false, null);
                fragment = teamFragment;
            }
            ((MatchListFragment)fragment).isLicenced = true;
            ((MatchListFragment)fragment).licenceNotToGo = member.licence;
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged
         * instead of reusing them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.match_individual);
            }
            else {
                return getString(R.string.match_interclub);
            }
        }
    }


}

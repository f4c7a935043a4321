/*
 * Shows the results of one draw as a tabbed pager, with one RoundMatchFragment per round. onCreate
 * gets the draw and tournament from the launching intent and KeyValueStore, or after recreation
 * from the saved bundle and the session's temporary store. It sets a title from the draw stamp and
 * its first point value, and stops early while draws are not public during the registration
 * phases. Rounds come from the bundle or from getDrawRounds; showRounds builds the adapter and
 * tabs, and if the fragment manager refuses because state was already saved, onPostResume repeats
 * it.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.matches.RoundMatchFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Draw;
import inscription.badnet.iclick.com.badnetinscription.model.Round;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.RoundList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DrawResultActivity extends BaseActivity {
    private Draw draw;
    private Tournament event;

    /**
     * Serves both as the message for a draw with no rounds and as the notice shown when draws are
     * hidden.
     */
    public TextView noRoundsText;
    private List<Round> rounds;
    private ViewPager pager;
    private TabLayout tabLayout;
    private RoundsPagerAdapter roundsAdapter;
    /**
     * Set when building the adapter throws; onPostResume clears it and retries once the activity
     * can accept fragment changes again.
     */
    private boolean roundsPending;

    /**
     * Rounds and draw go into the bundle as JSON, while the tournament goes through the session
     * store and only its int key is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Gson gson = new Gson();
        savedInstanceState.putString("rounds", gson.toJson(new RoundList(rounds)));
        savedInstanceState.putString("draw", gson.toJson(draw));
        savedInstanceState.putInt("event", Session.INSTANCE.putTempObject(event, getClass().toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_result);
        setTitle("");
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        noRoundsText = findViewById(R.id.text_view_no_round);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Gson gson = new Gson();
        if (savedInstanceState != null) {
            // A restored non-null rounds list is shown directly further down, so recreation does
            // not request it again.
            this.draw = gson.fromJson(savedInstanceState.getString("draw"), Draw.class);
            rounds = gson.fromJson(savedInstanceState.getString("rounds"), RoundList.class).rounds;
            if (savedInstanceState.getInt("event", -1) != -1) {
                this.event = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("event"));
            }
        } else {
            Intent intent = getIntent();
            String drawStr = intent.getStringExtra("draw");
            String eventStr = (String) KeyValueStore.getInstance().get("event");

            this.draw = gson.fromJson(drawStr, Draw.class);
            this.event = gson.fromJson(eventStr, Tournament.class);
        }
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Either object missing ends the screen, because the title, the visibility check and the
        // request all need both.
        if (draw == null || event == null) {
            this.finish();
            return;
        }
        if (draw.drawPoints == null || draw.drawPoints.size() == 0) {
            // Without points the title is the results label and the stamp only; otherwise the
            // first DrawPoint's formatted value and the points label follow in parentheses.
            toolbarTitle.setText(this.getString(R.string.global_results) + " " + draw.stamp);
        } else {
            toolbarTitle.setText(this.getString(R.string.global_results) + " " + draw.stamp + " (" + draw.drawPoints.get(0).getFormattedPoints() + " " + this.getString(R.string.global_pts) + ")");
        }
        rootLayout = findViewById(R.id.main_relative);
        pager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tab_layout);

        int status = DateUtils.getPhaseStatus(this.event);

        // Draws that are not public yet stay hidden during these phases
        if(this.event.publicDraws == PaymentResultCodes.DRAWS_NOT_PUBLIC && (status == PaymentResultCodes.PHASE_REGISTRATION_CLOSED || status == PaymentResultCodes.PHASE_REGISTRATION_OPEN)) {
            // Returning here leaves the pager without an adapter and makes no request, even when
            // rounds were restored.
            noRoundsText.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.INVISIBLE);
            pager.setVisibility(View.INVISIBLE);
            return;
        }

        // Rounds are null on a fresh start; the progress dialog is hidden on success and failure
        // alike, and an error status leaves the pager empty.
        if (rounds == null) {
            LoadingDialog.INSTANCE.showProgress(rootLayout, this, this.getString(R.string.wait_load_matchs));
            ApiService.INSTANCE.getApi().getDrawRounds(draw.id).enqueue(new Callback<RoundList>() {
                @Override
                public void onResponse(Call<RoundList> call, Response<RoundList> response) {
                    if (response.isSuccessful()) {
                        rounds = response.body().rounds;
                        showRounds();
                    }
                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<RoundList> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        } else {
            this.showRounds();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (roundsPending) {
            roundsPending = false;
            showRounds();
        }
    }

    /**
     * A new adapter is built on each call, so a retry from onPostResume starts from the current
     * rounds list; the empty-list message shows only when there are no rounds.
     */
    private void showRounds() {
        try {
            roundsAdapter = new DrawResultActivity.RoundsPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(roundsAdapter);

            tabLayout.setupWithViewPager(pager);

            if (rounds.size() == 0) {
                noRoundsText.setVisibility(View.VISIBLE);
            } else {
                noRoundsText.setVisibility(View.INVISIBLE);
            }
        } catch (IllegalStateException ex) {
            // State was already saved; the rounds are shown again once the screen resumes.
            roundsPending = true;
        }
    }

    /**
     * Reads the activity's rounds, event and draw fields directly, so it must only be attached
     * once rounds is non-null; getCount and getPageTitle index the same list that getItem uses.
     */
    private class RoundsPagerAdapter extends FragmentStatePagerAdapter {
        private long lastVersion = 0;

        public RoundsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast holds because getItem only ever creates RoundMatchFragment instances.
            RoundMatchFragment fragment = (RoundMatchFragment) super.instantiateItem(container, position);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return RoundMatchFragment.newInstance(rounds.get(position), event, draw);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever the adapter
            // reports a data change, instead of keeping old fragments.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return rounds.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return rounds.get(position).name;
        }

    }
}

/*
 * Loads the matches of one event twenty at a time and hands the growing list to a
 * MatchListFragment. On a fresh start the event comes from the intent or from KeyValueStore, the
 * fragment is created with an empty list, and the first page is fetched. On recreation the event,
 * the list and the sports hall come back from Session temp objects, and the fragment is found
 * again in the container. Without an event the activity finishes before building anything. The
 * loading flag lets only one request run at a time, and each successful reply is appended to
 * matches before a copy goes to the fragment.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.events;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.matches.MatchListFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Match2;
import inscription.badnet.iclick.com.badnetinscription.model.MatchList;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the user's matches in one event, or the matches of one sports hall when a "sporthall"
 * extra is given, in a MatchListFragment that asks for the next page through loadMatchesPage as
 * the user scrolls to the end.
 */
public class MyTournamentActivity extends BaseActivity {
    /**
     * Required: if it is still null after the restore or the parse in onCreate, the activity
     * finishes.
     */
    private Tournament event;
    /**
     * May be null, and Retrofit then leaves the sporthall query parameter out of the request.
     */
    private String sportHallId;
    /**
     * Holds the pages received so far, in order. It stays null until the first successful reply
     * unless it was restored.
     */
    private List<Match2> matches;
    private MatchListFragment matchListFragment;
    /**
     * True while a request is in flight. It is not saved, so it starts false after recreation.
     */
    private boolean loading;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The event and the list are kept in Session under this class's name, and only the
        // returned int handles go into the Bundle.
        savedInstanceState.putInt("event", Session.INSTANCE.putTempObject(this.event, getClass().toString()));
        savedInstanceState.putInt("matchsid", Session.INSTANCE.putTempObject(this.matches, getClass().toString()));
        savedInstanceState.putString("sporthall", sportHallId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tournament);
        setTitle("");
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        rootLayout = findViewById(R.id.main_relative);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Gson gson = new Gson();
        if (savedInstanceState != null) {
            // -1 is the default for a missing key and means no handle was saved.
            if (savedInstanceState.getInt("event", -1) != -1) {
                this.event = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("event"));
            }
            // This is read without the -1 check. If it yields null, the next successful reply
            // starts a fresh list because of the null test in onResponse.
            this.matches = (List<Match2>) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("matchsid"));
            this.sportHallId = savedInstanceState.getString("sporthall");
        } else {
            // EventInProcessFragment sends the event as a JSON extra; EventActivity leaves it in
            // KeyValueStore under "event".
            String eventStr = getIntent().getStringExtra("event");
            // A fresh start with no extra falls back to the JSON string in KeyValueStore.
            if (eventStr == null) {
                eventStr = (String) KeyValueStore.getInstance().get("event");
            }
            // Gson returns null for a null string, which leads to the finish just below.
            this.event = gson.fromJson(eventStr, Tournament.class);
            this.sportHallId = getIntent().getStringExtra("sporthall");
        }
        // The toolbar title below reads the event, so nothing else may run without one.
        if (this.event == null) {
            this.finish();
            return;
        }

        toolbarTitle.setText(this.getString(R.string.matchs_my) + " " + this.event.getCleanName());

        if (savedInstanceState == null) {
            // The fragment starts empty and is filled by the reply to the offset-0 request.
            matchListFragment = MatchListFragment.newInstance(new ArrayList<Match2>(), true, false, false, true, event);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, matchListFragment).commit();
            loadMatchesPage(0);
        } else {
            // After recreation the fragment manager puts the fragment back itself, so it is looked
            // up rather than created again, and no page is requested here.
            matchListFragment = (MatchListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    /**
     * Fetches the matches from offset on and appends them; offset 0 starts the list again.
     */
    public void loadMatchesPage(final int offset) {
        // A call made while a request is running is dropped, not queued, so the caller has to ask
        // again later.
        if (loading)
            return;
        loading = true;

        // The licence stays null when no member is signed in, and the query then carries no
        // licence.
        String licence = null;
        if (Session.INSTANCE.getUser() != null)
            licence = Session.INSTANCE.getUser().member.licence;

        LoadingDialog.INSTANCE.showProgress(rootLayout, this, this.getString(R.string.wait_load_matchs));
        // The page size is 20: offset 0 asks for matches 0 to 19, and offset 20 asks for 20 to 39.
        ApiService.INSTANCE.getApi().getEventMatchs(event.id, licence, sportHallId, offset, 20).enqueue(new Callback<MatchList>() {
            @Override
            public void onResponse(Call<MatchList> call, Response<MatchList> response) {
                // The flag is cleared before the body is checked, so an unsuccessful or empty
                // reply still lets the next page be requested.
                loading = false;
                LoadingDialog.INSTANCE.hideProgress();
                // An unsuccessful reply, or one with no matches, only hides the progress dialog
                // and leaves the list as it was.
                if (response.isSuccessful() && response.body().matches != null) {
                    // Offset 0 restarts the list. After pages at 0 and 20 it holds 40 matches, and
                    // a new offset-0 reply leaves it with that page alone.
                    if (offset == 0 || matches == null)
                        matches = new ArrayList<>();
                    matches.addAll(response.body().matches);
                    // The fragment gets a copy, so later appends do not change its list. The flag
                    // is true only for the first page.
                    if (matchListFragment != null)
                        matchListFragment.updateMatches(new ArrayList<>(matches), offset == 0);
                }
            }

            @Override
            public void onFailure(Call<MatchList> call, Throwable t) {
                // A failure also clears the flag, so scrolling can retry the same offset.
                loading = false;
                LoadingDialog.INSTANCE.hideProgress();
                LoadingDialog.INSTANCE.showErrorSnackbar(getApplicationContext(), rootLayout, MyTournamentActivity.this.getString(R.string.error_fede));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled, not only the up arrow.
        return true;
    }
}

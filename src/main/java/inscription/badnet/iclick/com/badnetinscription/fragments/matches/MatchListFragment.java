/*
 * Shows a list of Match2 rows through ScheduleAdapter, configured by the flags given to
 * `newInstance`. Across recreation, the match list and tournament are parked in Session's
 * temporary store under the host activity's class name, and only the returned int ids go into the
 * Bundle. In schedule mode a tap opens DrawResultActivity for the tapped match's draw. With
 * infinite scroll on, reaching the bottom asks the hosting MyTournamentActivity for the next page,
 * and the host pushes the grown list back through `updateMatches`. `filterByDiscipline` narrows
 * what the adapter shows without discarding the full list.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.matches;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.events.DrawResultActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.events.MyTournamentActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.ScheduleAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.Match2;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;

import java.util.ArrayList;
import java.util.List;

public class MatchListFragment extends KeyboardFragment {

    private ListView matchList;
    private List<Match2> matches;
    private Tournament event;

    private boolean isSchedule;
    private boolean isInterclub;
    private boolean isOwn;
    /**
     * When true, the host activity must be a MyTournamentActivity, because the scroll listener
     * casts `getActivity()` to it.
     */
    private boolean isInfiniteScroll;
    /**
     * Public, so the host can set it after `newInstance`. It is read only in `onCreateView`, so it
     * must be set before the view is created to reach the adapter.
     */
    public boolean isLicenced;
    /**
     * Passed to the adapter as `currentUserId` in `onCreateView`. The same timing rule as
     * `isLicenced` applies.
     */
    public String licenceNotToGo;
    /**
     * Holds the row count at which the last page request was made, so that one bottom reach causes
     * only one request.
     */
    private int lastLoadedCount;
    private ScheduleAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    public static MatchListFragment newInstance(List<Match2> matches,boolean isSchedule,boolean isInterclub,  boolean isOwn, boolean isInfiniteScroll, Tournament event){
        MatchListFragment instance = new MatchListFragment();
        // A null list is replaced with an empty one, so the adapter and the click handler always
        // start with a list.
        if(matches == null)
            instance.matches = new ArrayList<>();
        else
            instance.matches = matches;
        instance.isSchedule = isSchedule;
        instance.isInterclub = isInterclub;
        instance.isOwn = isOwn;
        instance.isInfiniteScroll = isInfiniteScroll;
        instance.event = event;
        return instance;
    }

    public static MatchListFragment newInstance(List<Match2> matches,boolean isSchedule,boolean isInterclub,  boolean isOwn, boolean isInfiniteScroll){
        MatchListFragment instance = new MatchListFragment();
        if(matches == null)
            instance.matches = new ArrayList<>();
        else
            instance.matches = matches;
        instance.isSchedule = isSchedule;
        instance.isInterclub = isInterclub;
        instance.isOwn = isOwn;
        instance.isInfiniteScroll = isInfiniteScroll;
        // This overload gives the adapter and the click handler an empty Tournament instead of
        // null.
        instance.event = new Tournament();
        return instance;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // The int returned by `putTempObject` is the handle later passed to `takeTempObject`. The
        // same activity class name must be used as the key for the restore to find the object.
        outState.putInt("matchsid", Session.INSTANCE.putTempObject(matches, getActivity().getClass().toString()));
        outState.putInt("eventid", Session.INSTANCE.putTempObject(event, getActivity().getClass().toString()));
        outState.putBoolean("isschedule", isSchedule);
        outState.putBoolean("isinterclub", isInterclub);
        outState.putBoolean("isown", isOwn);
        outState.putBoolean("isinfinitescroll", isInfiniteScroll);
        outState.putBoolean("islicenced", isLicenced);
        outState.putString("licencenottogo", licenceNotToGo);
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
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        // Pull-to-refresh is turned off for this list; new data arrives only through
        // `updateMatches`.
        refreshLayout.setEnabled(false);

        // On recreation, every field set by `newInstance` and by the host is restored before the
        // adapter is built from them.
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            matches = (List<Match2>) Session.INSTANCE.takeTempObject(getActivity().getClass().toString(), savedInstanceState.getInt("matchsid"));
            event = (Tournament) Session.INSTANCE.takeTempObject(getActivity().getClass().toString(), savedInstanceState.getInt("eventid"));
            isSchedule = savedInstanceState.getBoolean("isschedule");
            isInterclub = savedInstanceState.getBoolean("isinterclub");
            isOwn = savedInstanceState.getBoolean("isown");
            isInfiniteScroll = savedInstanceState.getBoolean("isinfinitescroll");
            isLicenced = savedInstanceState.getBoolean("islicenced");
            licenceNotToGo = savedInstanceState.getString("licencenottogo");
        }

        adapter = new ScheduleAdapter((BaseActivity)getActivity(), matches, isInterclub, isOwn, isSchedule, event);
        // Group-by-event mode follows the licence flag.
        adapter.setGroupByEvent(isLicenced);
        adapter.currentUserId = licenceNotToGo;
        matchList.setAdapter(adapter);

        matchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Navigation happens only in schedule mode. The match comes from the adapter,
                    // so after `filterByDiscipline` the position refers to the filtered rows.
                    if (isSchedule && matches != null && matches.size() != 0) {
                        Intent intent = new Intent(getActivity(), DrawResultActivity.class);
                        Gson gson = new Gson();
                        // The tournament goes through KeyValueStore under "event" rather than as
                        // an intent extra, while the draw travels as an extra.
                        KeyValueStore.getInstance().put("event", gson.toJson(event));
                        intent.putExtra("draw", gson.toJson(((Match2) adapter.getItem(position)).draw));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                } catch (IndexOutOfBoundsException e) {}
            }
        });

        if (isInfiniteScroll) {
            matchList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView absListView, int i, int visibleItemCount, int totalItemCount) {
                    // `i` is the first visible position, so the sum equals the total only when the
                    // last row is visible. A list of one row never triggers a load.
                    if (i + visibleItemCount == totalItemCount && totalItemCount != 1) {
                        // Example: with 20 rows, 12 hidden and 8 visible, 12+8 equals 20, which
                        // differs from `lastLoadedCount` (0). A load with offset `matches.size()`
                        // is requested and 20 is stored. Further scroll events at the bottom
                        // repeat 20 and are skipped until the list grows to, say, 40.
                        if (lastLoadedCount != i + visibleItemCount) {
                            Log.d("Last", "Last");
                            lastLoadedCount = i+visibleItemCount;
                            ((MyTournamentActivity) getActivity()).loadMatchesPage(matches.size());
                        }
                    }
                }
            });
        }

        return rootView;
    }


    /**
     * Replaces both the held list and the adapter's content. Filters applied later start from this
     * new list.
     */
    public void updateMatches(List<Match2> newMatches, boolean refresh) {
        this.matches = newMatches;
        adapter.updateItems(newMatches);
        // After a refresh the list can return to a length already recorded in `lastLoadedCount`.
        // Resetting it to 0 lets the next bottom reach request a page again.
        if(refresh)
            lastLoadedCount = 0;
    }

    /**
     * Builds a new list of the matches whose `discipline.id` equals `disciplineId` and shows only
     * that list. `matches` itself is kept whole, so calling again with another id still filters
     * from the full set.
     */
    public void filterByDiscipline(int disciplineId) {
        List<Match2> result = new ArrayList<>();
        // When there is no list, the adapter is given the empty result, so nothing is shown.
        if(matches == null){
            adapter.updateItems(result);
            return;
        }
        for(int i =0; i < matches.size();i++){
            if((matches.get(i).discipline.id == disciplineId)){
                result.add(matches.get(i));
            }
        }
        adapter.updateItems(result);
    }

}

/*
 * Shows the interclub draws in a list, taken from the copy cached in Session or, if there is none,
 * fetched once through ApiService. The fragment keeps `events` and `adapter` across view
 * recreations, so later `onCreateView` calls only rebind them. The header text shows the next tie
 * date of the first draw, or an "unknown" marker when the list is empty. Tapping a row opens
 * TeamGroupActivity with that draw serialised to JSON.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.icn;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TeamGroupActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.IconAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.Draw;
import inscription.badnet.iclick.com.badnetinscription.model2.DrawList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IcnFragment extends KeyboardFragment {
    private ListView listView;
    private RelativeLayout mainLayout;

    private IconAdapter adapter;
    private List<Draw> events;
    private TextView nextDayText;

    public static IcnFragment newInstance() {
        IcnFragment fragment = new IcnFragment();
        fragment.title = "icn";
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_icn, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_event);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.main_relative);
        nextDayText = (TextView) rootView.findViewById(R.id.next_tie);

        // `events` is null only on the first view creation of this instance. A later call (for
        // example after the view was destroyed in a pager) takes the else branch and reuses the
        // list and adapter already held.
        if (events == null) {
            // A non-null cached list is used directly and no network request is made.
            events = Session.INSTANCE.getIcnList2();
            // The adapter is created with no items before either branch, so the asynchronous
            // callback below has an instance to fill.
            adapter = new IconAdapter(getActivity(), null);
            if (events == null) {
                ApiService.INSTANCE.getApi().getIcnList()
                        .enqueue(new Callback<DrawList>() {
                            @Override
                            public void onResponse(Call<DrawList> call, Response<DrawList> response) {
                                if (response.isSuccessful()) {
                                    try {
                                        events = response.body().draws;
                                        // The adapter is attached only once items exist, so the
                                        // list stays empty while the request is in flight.
                                        adapter.setItems(events);
                                        listView.setAdapter(adapter);
                                        // An empty list shows the "unknown" text instead of a
                                        // date. getString
                                        // throws IllegalStateException if the fragment is detached
                                        // when the response arrives.
                                        if (events.size() != 0)
                                            nextDayText.setText(getString(R.string.team_next_day)+" "+ DateUtils.formatWithPattern(events.get(0).nextTieTimestamp, getString(R.string.global_date_long_full_month)));
                                        else
                                            nextDayText.setText(getString(R.string.team_next_day)+" "+getString(R.string.global_unknown));
                                    }catch (IllegalStateException | IndexOutOfBoundsException e) {

                                    }
                                }
                                // Runs for both successful and unsuccessful HTTP responses, so the
                                // shared loading indicator is always dismissed.
                                LoadingDialog.INSTANCE.hideProgress();
                            }

                            @Override
                            public void onFailure(Call<DrawList> call, Throwable t) {
                                // A network failure leaves the list unbound and the header text
                                // unchanged.
                                LoadingDialog.INSTANCE.hideProgress();
                            }
                        });
            } else {
                adapter.setItems(events);
                listView.setAdapter(adapter);
                if (events.size() != 0)
                    nextDayText.setText(getString(R.string.team_next_day) + " " + DateUtils.formatWithPattern(events.get(0).nextTieTimestamp, getString(R.string.global_date_long_full_month)));
                else
                    nextDayText.setText(getString(R.string.team_next_day)+" "+getString(R.string.global_unknown));
            }
        } else {
            // Rebinds the kept adapter to the freshly inflated ListView, because the previous view
            // and its adapter binding were discarded.
            listView.setAdapter(adapter);
            if(events !=null && events.size() > 0)
                nextDayText.setText(getString(R.string.team_next_day) + " " + DateUtils.formatWithPattern(events.get(0).nextTieTimestamp, getString(R.string.global_date_long_full_month)));
            else
                nextDayText.setText(getString(R.string.team_next_day) + " ?");
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is looked up in the adapter, but the draw that is sent is taken
                // from `events` at the same position. Both refer to the same list because
                // `setItems` received `events`.
                if (adapter.getItem(position) != null) {
                    Intent intent = new Intent(getActivity(), TeamGroupActivity.class);
                    intent.putExtra("draw", new Gson().toJson(events.get(position)));
                    intent.putExtra("isforicn", true);
                    // If TeamGroupActivity is already in the task, CLEAR_TOP together with
                    // SINGLE_TOP removes the activities above it and reuses it, instead of
                    // stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

        return rootView;
    }

}

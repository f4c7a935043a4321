/*
 * Lists the reviews of a tournament and offers a send button that opens AddReviewActivity. The
 * button shows only when a user is logged in, inscription details are present with a status other
 * than STATUS_NO_REVIEW, the event phase is finished or closed, and no more than 60 days have
 * passed since its last day. The event reaches AddReviewActivity as JSON through KeyValueStore
 * rather than as an intent extra. Across a state save it is parked in Session's temporary store,
 * while the details are not saved.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.ReviewListAdapter;
import inscription.badnet.iclick.com.badnetinscription.activity.events.AddReviewActivity;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionData;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;

import java.util.Date;

public class EventReviewsFragment extends KeyboardFragment {

    /**
     * Static, so one value is shared by every instance; it is used as the request code of
     * startActivityForResult and is 0 unless set elsewhere.
     */
    public static int requestCode;
    private Tournament event;
    private InscriptionData details;

    private ListView listView;
    private ReviewListAdapter adapter;
    private ButtonIcoMoon sendButton;

    public static EventReviewsFragment newInstance(Tournament event, InscriptionData details){
        EventReviewsFragment eventReviewsFragment = new EventReviewsFragment();
        eventReviewsFragment.event = event;
        eventReviewsFragment.details = details;
        return eventReviewsFragment;
    }

    public EventReviewsFragment() {
        ClientHolder.INSTANCE.getClient().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("eventid", Session.INSTANCE.putTempObject(event, this.getClass().toString()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_event_reviews, container, false);
        listView = (ListView) view.findViewById(R.id.list_reviews);
        sendButton = (ButtonIcoMoon) view.findViewById(R.id.button_send);

        // Restores the event only when the field was lost, so an instance that still holds its
        // event keeps it.
        if (savedInstanceState != null && event == null){
            event = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("eventid"));
        }

        adapter = new ReviewListAdapter(getContext(), event);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addReviewIntent = new Intent(getActivity(), AddReviewActivity.class);
                Gson gson = new Gson();
                // Stored under the "event" key just before the launch, so AddReviewActivity must
                // read it from the store, not from the intent.
                KeyValueStore.getInstance().put("event", gson.toJson(event));
                // Started through the activity, so the result is delivered to the activity's
                // onActivityResult with requestCode.
                getActivity().startActivityForResult(addReviewIntent, requestCode);
            }
        });

        int eventPhaseStatus = DateUtils.getPhaseStatus(event);
        // Missing user or details, or a no-review status, hide the button before the phase is even
        // considered.
        if(Session.INSTANCE.getUser() == null || details == null || details.status == PaymentResultCodes.STATUS_NO_REVIEW)
            sendButton.setVisibility(View.GONE);
        else if ((eventPhaseStatus == PaymentResultCodes.PHASE_FINISHED || eventPhaseStatus == PaymentResultCodes.PHASE_CLOSED)) {
            // compute days between last day and today
            int days = DateUtils.daysBetween(new Date(event.lastDay*1000L), new Date());
            // The cut-off is inclusive: 60 days after the last day the button still shows, at 61
            // it is hidden.
            if(days > 60)
                sendButton.setVisibility(View.GONE);
            else
                sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
        }


        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

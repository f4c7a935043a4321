/*
 * Shows a tournament's comment text in a scrollable text view. The constructor registers the
 * fragment with the shared client's event bus, and onDestroy unregisters it. While registered,
 * refreshEvent receives each posted Tournament and re-binds the text. Across recreation, the
 * tournament is parked in Session's temporary store and taken back in onCreateView.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.event;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;

public class EventCommentFragment extends KeyboardFragment {

    private Tournament event;
    private TextView commentView;


    /**
     * The tournament is kept only in a field, not in fragment arguments, so surviving recreation
     * depends on onSaveInstanceState.
     */
    public static EventCommentFragment newInstance(Tournament event) {

        EventCommentFragment fragment = new EventCommentFragment();
        fragment.event = event;
        return fragment;
    }

    public EventCommentFragment() {
        // Registering here means refreshEvent can receive tournaments before any view exists.
        ClientHolder.INSTANCE.getClient().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the handle that putTempObject returns; the class name is the same key that
        // onCreateView uses to take the object back.
        outState.putInt("event", Session.INSTANCE.putTempObject(event, getClass().toString()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_comment, container, false);

        commentView = (TextView) v.findViewById(R.id.comment_tv);
        commentView.setMovementMethod(new ScrollingMovementMethod());

        // A value of -1 means no handle was saved, so the event from newInstance is kept.
        if (savedInstanceState != null && savedInstanceState.getInt("event", -1) != -1)
            event = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("event"));

        bindComment();

        return v;
    }

    /**
     * Needs commentView, so it is only valid after inflation. With no tournament, the host
     * activity is closed.
     */
    private void bindComment() {
        if (event == null)
            getActivity().finish();
        else {
            commentView.setText(event.comment);
        }
    }

    @Subscribe
    public void refreshEvent(final Tournament tournament) {
        // The field is updated even without an activity, so the next onCreateView binds the latest
        // tournament.
        event = tournament;

        Activity activity = getActivity();
        if (activity == null)
            return;
        // Bus posts may arrive off the main thread, and text views must be changed on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tournament != null)
                    try {
                        bindComment();
                    } catch (IllegalStateException | NullPointerException e) {
                        // Ignored when the view is not available
                    }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register(this) call in the constructor.
        ClientHolder.INSTANCE.getClient().unregister(this);
    }
}

/*
 * Feeds a live event screen where each NextMatchInfo becomes a freshly inflated card. The card
 * shows how far ahead of or behind schedule the event is, the next match on court with its
 * sporthall, and the current user's own next match against the opposing pair. Entries come from
 * the constructor or from setEvents, which copies the list and triggers a rebind. A null list
 * shows as empty.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.Match2;
import inscription.badnet.iclick.com.badnetinscription.model.NextMatchInfo;
import inscription.badnet.iclick.com.badnetinscription.model.Pair;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null when passed to the constructor; getCount treats that as an empty list.
     */
    private List<NextMatchInfo> events;

    public EventAdapter(Context context, final List<NextMatchInfo> events) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.events = events;
    }

    @Override
    public int getCount() {
        if(this.events == null) return 0;
        return this.events.size();
    }

    @Override
    public Object getItem(int i) {
        return this.events.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final EventViewHolder eventViewHolder = new EventViewHolder();

        // A new view is inflated on every call and convertView is never reused. The tagged holder
        // is not read back anywhere in this class.
        view = this.inflater.inflate(R.layout.cartouche_event_live, null);

        eventViewHolder.advance = (TextView) view.findViewById(R.id.advance);
        eventViewHolder.nextMatch = (TextView) view.findViewById(R.id.next_match);
        eventViewHolder.nextMatchTv = (TextView) view.findViewById(R.id.next_match_tv);
        eventViewHolder.sporthall = (TextView) view.findViewById(R.id.sporthall);
        eventViewHolder.nextMatchPlayer = (TextView) view.findViewById(R.id.next_match_player);
        eventViewHolder.nextMatchPlayerTv = (TextView) view.findViewById(R.id.next_match_player_tv);

        view.setTag(eventViewHolder);

        NextMatchInfo next = this.events.get(position);

        // advance is in seconds, and a negative value means the event runs late. For example, -90
        // is negated and shown as 90000 ms with the late label on red.
        if(next.advance < 0) {
            String time = DateUtils.formatMillisDuration(next.advance * -1000L);
            eventViewHolder.advance.setText(context.getString(R.string.event_live_late) + " " + time);
            eventViewHolder.advance.setBackgroundColor(ContextCompat.getColor(this.context, R.color.red));
        } else {
            // A non-negative value, e.g. 300, becomes 300000 ms and is shown with the advance
            // label on green.
            String time = DateUtils.formatMillisDuration(next.advance * 1000);
            eventViewHolder.advance.setText(context.getString(R.string.event_live_advance) + " " + time);
            eventViewHolder.advance.setBackgroundColor(ContextCompat.getColor(this.context, R.color.green));
        }

        // Without a next match, the schedule banner and the sporthall are hidden along with the
        // match lines.
        if(next.nextMatch != null) {
            Match2 nextMatch = next.nextMatch;

            eventViewHolder.nextMatch.setText("N° "
                                                + nextMatch.number
                                                + " - "
                                                + nextMatch.draw.stamp
                                                + ", "
                                                + nextMatch.pair1.getDisplayName(true)
                                                + " "
                                                + context.getString(R.string.event_live_vs)
                                                + " "
                                                + nextMatch.pair2.getDisplayName(true));
            eventViewHolder.nextMatch.setVisibility(View.VISIBLE);
            eventViewHolder.nextMatchTv.setVisibility(View.VISIBLE);
            eventViewHolder.advance.setVisibility(View.VISIBLE);
            // Reads the sporthall of the next match, so it must be non-null whenever nextMatch is.
            eventViewHolder.sporthall.setText(context.getString(R.string.event_live_sporthall) + " " + next.nextMatch.sporthall.name);
        } else {
            eventViewHolder.nextMatch.setVisibility(View.GONE);
            eventViewHolder.nextMatchTv.setVisibility(View.GONE);
            eventViewHolder.sporthall.setVisibility(View.GONE);
            eventViewHolder.advance.setVisibility(View.GONE);
        }

        if(next.nextMatchPlayer != null) {
            Match2 nextMatch = next.nextMatchPlayer;

            Pair opponent;

            // The opponent is the pair the current user does not belong to
            if (nextMatch.pair1.player1 != null && !nextMatch.pair1.player1.member.licence.equals(Session.INSTANCE.getUser().member.licence)) {
                // For example, if pair1.player1 is someone else but pair1.player2 is the user, the
                // user is in pair1, so pair2 is the opponent. If neither is the user, pair1 is
                // taken as the opponent. If pair1.player1 is null or is the user, pair2 is chosen.
                if (nextMatch.pair1.player2 != null && nextMatch.pair1.player2.member.licence.equals(Session.INSTANCE.getUser().member.licence)) {
                    opponent = nextMatch.pair2;
                } else opponent = nextMatch.pair1;
            } else opponent = nextMatch.pair2;

            eventViewHolder.nextMatchPlayer.setVisibility(View.VISIBLE);
            eventViewHolder.nextMatchPlayerTv.setVisibility(View.VISIBLE);

            // Shows the match number, the discipline name, the opponent's display name and the
            // start time formatted as HH:mm.
            eventViewHolder.nextMatchPlayer.setText("N° " + nextMatch.number + " - "
                    + nextMatch.draw.discipline.name + " " + context.getString(R.string.event_live_vs) + " " + opponent.getDisplayName(true)
                    + " prévu à " + DateUtils.formatWithPattern(nextMatch.begin, "HH:mm"));
        } else {
            eventViewHolder.nextMatchPlayer.setVisibility(View.GONE);
            eventViewHolder.nextMatchPlayerTv.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Copies into a new ArrayList so later changes to the caller's list do not alter rows until
     * setEvents is called again. Unlike the constructor, a null argument makes the ArrayList
     * constructor throw.
     */
    public void setEvents(List<NextMatchInfo> events) { this.events = new ArrayList<>(events); this.notifyDataSetChanged(); }

    /**
     * Holds the six text views of one card, filled in by getView.
     */
    public static class EventViewHolder {
        public TextView advance;
        public TextView nextMatch;
        public TextView nextMatchTv;
        public TextView sporthall;
        public TextView nextMatchPlayer;
        public TextView nextMatchPlayerTv;
    }
}

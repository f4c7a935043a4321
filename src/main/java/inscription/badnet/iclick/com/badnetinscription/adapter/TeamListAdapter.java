/*
 * Feeds a ListView with team rows, optionally grouped into sections by event. When sectioning, the
 * constructor sorts the teams by event level. It then builds a flat list in which each event block
 * starts with a duplicate of its first team, used as the header row, and records those indices in
 * headerPositions. getItemViewType reads that set, and getView inflates either a team row or a
 * separator row from it. An empty list still yields one row carrying the empty message.
 * updateItems replaces the list and clears the headers, so data passed there is shown ungrouped.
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
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class TeamListAdapter extends BaseAdapter {

    /**
     * In sectioned mode, the first team of each event appears twice: once at a header index and
     * once as an ordinary row.
     */
    protected List<Team> items;
    private Context context;
    private LayoutInflater inflater;
    private String empty;
    private boolean sectioned;

    /**
     * Indices into items that render as section headers. They are kept in step with items: when a
     * team is inserted in front of a header, that header's index is shifted up by one.
     */
    private TreeSet<Integer> headerPositions = new TreeSet<>();

    /**
     * Initialize the list view control
     *
     * @param ctx      context
     * @param team     list
     * @param empty    message to display in case list is empty
     * @param sectioned activate sectioning teams by event
     */
    public TeamListAdapter(Context ctx, List<Team> team, String empty, boolean sectioned) {
        this.context = ctx;
        inflater = LayoutInflater.from(this.context);
        this.empty = empty;
        this.sectioned = sectioned;

        // A null list becomes an empty one, so getCount reports the single empty-message row.
        if (team == null) {
            items = new ArrayList<>();
        } else if (sectioned) {
            items = new ArrayList<>();
            // Sorts the caller's list in place, by level id in descending order (t2 is compared to
            // t1). Collections.sort is stable, so teams with equal levels keep their incoming
            // order.
            Collections.sort(team, new Comparator<Team>() {
                @Override
                public int compare(Team t1, Team t2) {
                    return compareByOrder(t1, t2);
                }

                public int compareByOrder(Team t1, Team t2) {

                    Integer i = Integer.valueOf(t2.event.level.id);
                    Integer j = Integer.valueOf(t1.event.level.id);
                    return i.compareTo(j);
                }
            });
            // Example with teams A(event 1), B(event 2), C(event 1): after A, items=[A,A] and
            // headers={0}. After B, items=[A,A,B,B] and headers={0,2}. C is inserted at 2, giving
            // [A,A,C,B,B] with headers={0,3}.
            for (int i = 0; i < team.size(); i++) {
                Team userTeam = team.get(i);
                if (i != 0) {
                    String idUserEvent = userTeam.event.id;
                    boolean stop = false;
                    boolean inList = false;
                    int count = 0;
                    // count ends just past the last entry of this event's block. It runs to
                    // items.size() when the event is absent or its block is the last one.
                    for (int j = 0; j < items.size() && !stop; j++) {
                        if (items.get(j).event.id.equals(idUserEvent)) {
                            count++;
                            inList = true;
                        } else if (inList == false) {
                            count++;
                        } else {
                            stop = true;
                        }
                    }
                    // The event's block ends before the end of the list, so the team is inserted
                    // there. Every header at or after that index moves down one place.
                    if (count != items.size()) {
                        items.add(count, userTeam);
                        TreeSet<Integer> shifted = new TreeSet<>();
                        for (Integer p : headerPositions) {
                            shifted.add(p >= count ? p + 1 : p);
                        }
                        headerPositions = shifted;
                    } else {
                        // If the last entry belongs to another event, this event has not been seen
                        // yet. A duplicate is appended as its header before the team row itself.
                        if (!items.get(count - 1).event.id.equals(idUserEvent)) {

                            items.add(userTeam);
                            headerPositions.add(items.size() - 1);

                        }
                        items.add(userTeam);
                    }
                } else {
                    // The first team always opens the first section, as header index 0 plus its
                    // own row.
                    items.add(userTeam);
                    headerPositions.add(items.size() - 1);
                    items.add(userTeam);


                }

            }
        } else {
            // Without sectioning the caller's list object is kept as is, with no headers.
            items = team;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Returns 0 for every position when headerPositions is empty, as in non-sectioned mode or
        // after updateItems.
        return headerPositions.contains(position) ? 1 : 0;
    }

    @Override
    public int getCount() {
        // Reports one row for an empty list, so getView can show the empty message.
        if (items.size() == 0) {
            return 1;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {

        // Returns null for the placeholder position 0 of an empty list.
        if (items.size() > position) {
            return items.get(position);
        } else return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Header types are consulted only when sectioning is on.
        int rowType = 0;
        if (sectioned) {
            rowType = getItemViewType(position);
        }

        TeamViewHolder viewHolder = null;

        // convertView is never reused: every call inflates a fresh layout and a new holder.
        if (items.size() == 0) {
            convertView = inflater.inflate(R.layout.cartouche_empty, null);
            TextView lab = (TextView) convertView.findViewById(R.id.empty);
            if (empty != null) {
                lab.setText(empty);
            } else
                lab.setText(context.getString(R.string.team_no_teams));
            return convertView;

        }
        if (rowType == 0) {
            convertView = inflater.inflate(R.layout.cartouche_team, null);
            viewHolder = new TeamViewHolder();

            viewHolder.teamName = (TextView) convertView.findViewById(R.id.team_name);
            viewHolder.roundName = (TextView) convertView.findViewById(R.id.round_name);
            viewHolder.drawName = (TextView) convertView.findViewById(R.id.draw_name);
            viewHolder.nextTie = (TextView) convertView.findViewById(R.id.next_tie);
            viewHolder.beginItem=  convertView.findViewById(R.id.begin_item);
            viewHolder.captainIcon = (FontIcoMoon) convertView.findViewById(R.id.icon_captain);

            convertView.setTag(viewHolder);


        } else if (rowType == 1) {
            convertView = inflater.inflate(R.layout.cartouche_separator, null);
            viewHolder = new TeamViewHolder();

            viewHolder.teamName = (TextView) convertView.findViewById(R.id.separator);
            convertView.setTag(viewHolder);

        }

        //Set the value
        if (items != null && items.size() != 0) {
            Team userTeam = items.get(position);


            // Position parity below counts header rows as well, so colours alternate across the
            // whole flat list.
            if (rowType == 0) {
                // Show the captain icon when the logged user is the team captain
                if(Session.INSTANCE.getUser()!=null && AppUtils.stripLeadingZeros(userTeam.captainLicence).equals(AppUtils.stripLeadingZeros(Session.INSTANCE.getUser().member.licence))){
                    viewHolder.captainIcon.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.captainIcon.setVisibility(View.GONE);
                }
                // Picks the background by position parity: even positions get cartBlueEven and odd
                // ones cartBlueOdd.
                if (position % 2 == 0) {
                    viewHolder.beginItem.setBackgroundColor(ContextCompat.getColor(context, R.color.cartBlueEven));
                } else {
                    viewHolder.beginItem.setBackgroundColor(ContextCompat.getColor(context, R.color.cartBlueOdd));
                }

                viewHolder.teamName.setText(userTeam.getLabel());
                // The draw name comes from the first round only. Each round is appended as " name
                // (rank)", so two rounds give " R1 (2) R2 (5)", with a leading space.
                if (userTeam.rounds != null && userTeam.rounds.size() > 0) {
                    viewHolder.drawName.setText(userTeam.rounds.get(0).draw.name);
                    viewHolder.roundName.setText("");
                    for(int i=0; i < userTeam.rounds.size(); i++){
                        viewHolder.roundName.setText(viewHolder.roundName.getText() + " " + userTeam.rounds.get(i).name + " ("+ userTeam.rounds.get(i).rank +")");
                    }
                } else {
                    viewHolder.drawName.setText("");
                    viewHolder.roundName.setText("");
                }

                //set next tie
                if (userTeam.nextTie != null) {
                    // A schedule of 0 is treated as no planned tie, and the date line is hidden.
                    if (userTeam.nextTie.schedule == 0) {
                        viewHolder.nextTie.setVisibility(View.GONE);
                    } else {
                        viewHolder.nextTie.setVisibility(View.VISIBLE);
                        viewHolder.nextTie.setText(DateUtils.formatWithPattern(userTeam.nextTie.schedule, context.getString(R.string.global_date_long_full_month)));
                    }
                } else {
                    viewHolder.nextTie.setVisibility(View.GONE);
                }

            } else {
                //Set header values
                viewHolder.teamName.setText(userTeam.event.getCleanName());
            }

        } else {
            viewHolder.teamName.setText(empty);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Update Adapter
     *
     * @param users The new team list
     */
    public void updateItems(List<Team> users) {
        // Copies the given list, so the adapter no longer shares the caller's list.
        items = new ArrayList<>(users);
        // The new items are not regrouped. With no headers left, every row renders as a team row.
        headerPositions.clear();
        notifyDataSetChanged();
    }

    static public class TeamViewHolder {

        public TextView teamName;
        public TextView drawName;
        public TextView roundName;
        public TextView nextTie;
        public FontIcoMoon captainIcon;
        public View beginItem;
    }
}

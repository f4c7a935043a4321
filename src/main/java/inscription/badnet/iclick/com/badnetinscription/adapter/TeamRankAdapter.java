/*
 * Builds a flat ranking table from a list of groups, each group being a list of TieResult.
 * buildItems flattens the groups into items. For each group it adds a group-header entry, whose
 * index goes into headerPositions, then a rank -1 entry for the column titles, then the rankings.
 * When there is a single group whose first result carries a pair, the group header is left out and
 * singleGroup switches getView to pair/player names with fewer columns. getView reuses recycled
 * rows by type, so it resets colours, typefaces and visibility on each bind. The selected team is
 * highlighted by id. updateItems rebuilds the list and notifies the ListView.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.MatchRank;
import inscription.badnet.iclick.com.badnetinscription.model.Pair;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model.TieResult;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Adapter for the team ranking list
 * Highlights the selected team with a different color and font
 */
public class TeamRankAdapter extends BaseAdapter {
    /**
     * Indices in items that render as group separators (view type 1).
     */
    private TreeSet<Integer> headerPositions = new TreeSet<>();
    /**
     * Flattened table: a header entry per group (except in single-group mode), a column-title
     * entry, then that group's rankings.
     */
    protected List<TieResult> items;
    private Context context;
    /**
     * True when the only group holds pair results. This hides the group header and the lost and
     * played columns.
     */
    private boolean singleGroup;
    private LayoutInflater inflater;

    /**
     * The team to highlight
     */
    private Team selected;

    /**
     * The selected team may be null, in which case no row is highlighted.
     */
    public TeamRankAdapter(Context ctx, List<List<TieResult>> list, Team selected) {

        this.context = ctx;
        inflater = LayoutInflater.from(this.context);
        this.selected = selected;
        buildItems(list);
    }


    /**
     * Set items to create view with multiple groups
     *
     * @param ties rankings
     */
    private void buildItems(List<List<TieResult>> ties) {

        // Resets state first so that repeated calls from updateItems do not pile up headers or
        // keep an old singleGroup value.
        headerPositions.clear();
        singleGroup = false;
        if (ties == null) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>();
            for (int i = 0; i < ties.size(); i++) {
                // Skip empty groups
                if(ties.get(i).size()==0){
                    continue;
                }

                //Check if only one group
                if (!(ties.size() == 1 && ties.get(0).get(0).pair != null)) {
                    // The group header reuses the group's first result, so getView can read its
                    // round and draw names.
                    items.add(ties.get(i).get(0));
                    headerPositions.add(items.size() - 1);
                }else {
                    singleGroup=true;
                }

                //Add fake ranking to act as column header row
                items.add(new TieResult(-1));
                //begin at the first ranking
                List<TieResult> rankings = ties.get(i);
                // Rankings are added in the order they arrive in the group; nothing is sorted
                // here.
                for (int j = 0; j < rankings.size(); j++) {
                    items.add(rankings.get(j));
                }
            }
        }
    }

    /**
     * Override method to know what type is the view
     *
     * @param position position of the cartouche
     * @return 1 for a group header, 0 otherwise
     */
    @Override
    public int getItemViewType(int position) {
        // Column-title entries and rankings both return 0 and are told apart in getView by rank
        // -1.
        return headerPositions.contains(position) ? 1 : 0;
    }

    @Override
    public int getCount() {
        // Reports one row when there is nothing to show, so the no-teams text can be displayed.
        if (items.size() == 0) {
            return 1;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {

        // Group headers carry no item for callers, so they return null, as do positions past the
        // end.
        if (headerPositions.contains(position)) {
            return null;
        } else if (items.size() > position) {
            return items.get(position);
        }
        return null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With an empty items list, headerPositions is empty and position 0 is type 0, so a
        // ranking row layout is used for the no-teams text.
        int rowType = getItemViewType(position);
        RankViewHolder viewHolder=null;
        // Recycled views arrive with the matching type, because getViewTypeCount and
        // getItemViewType let the ListView keep separate pools. The tag holder therefore has the
        // right fields set.
        if (convertView == null) {
            if (rowType == 0) {
                convertView = inflater.inflate(R.layout.cartouche_teamrank, null);
                viewHolder = new RankViewHolder();

                viewHolder.rank = (TextView) convertView.findViewById(R.id.rank);
                viewHolder.teamName = (TextView) convertView.findViewById(R.id.team_name);
                viewHolder.win = (TextView) convertView.findViewById(R.id.tie_win);
                viewHolder.loose = (TextView) convertView.findViewById(R.id.tie_loose);
                viewHolder.equal = (TextView) convertView.findViewById(R.id.tie_equal);
                viewHolder.points = (TextView) convertView.findViewById(R.id.tie_points);
                viewHolder.played = (TextView) convertView.findViewById(R.id.tie_played);
                viewHolder.layout= (RelativeLayout) convertView.findViewById(R.id.layout);

                convertView.setTag(viewHolder);


            } else if (rowType == 1) {
                convertView = inflater.inflate(R.layout.cartouche_header_teamrank, null);

                viewHolder = new RankViewHolder();

                viewHolder.separator = (TextView) convertView.findViewById(R.id.separator);
                convertView.setTag(viewHolder);

            }
        } else {
            viewHolder = (RankViewHolder) convertView.getTag();
        }

        // The no-teams text goes into the team-name cell, and every numeric column is hidden.
        if(items.size()==0){
            try {
                viewHolder.teamName.setText(context.getString(R.string.team_no_teams));
                viewHolder.rank.setVisibility(View.GONE);
                viewHolder.win.setVisibility(View.GONE);
                viewHolder.equal.setVisibility(View.GONE);
                viewHolder.loose.setVisibility(View.GONE);
                viewHolder.points.setVisibility(View.GONE);
                viewHolder.played.setVisibility(View.GONE);
            } catch (NullPointerException e) {
            }
        }else {

            TieResult ranking = items.get(position);

            // Recycled rows may have been title rows with hidden columns, so all columns are shown
            // again here. The single-group branch then hides some of them.
            if(rowType==0){
                viewHolder.rank.setVisibility(View.VISIBLE);
                viewHolder.win.setVisibility(View.VISIBLE);
                viewHolder.equal.setVisibility(View.VISIBLE);
                viewHolder.loose.setVisibility(View.VISIBLE);
                viewHolder.points.setVisibility(View.VISIBLE);
                viewHolder.played.setVisibility(View.VISIBLE);

                //initializing default params
                if(ranking.rank!=-1){
                    Team player1 = ranking.team;
                    Pair pair = ranking.pair;
                    // Resets the background and typeface before the highlight check. Otherwise a
                    // recycled highlighted row would keep its styling.
                    viewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                    viewHolder.teamName.setTypeface(null, Typeface.NORMAL);


                    //if is the selected team
                    if(selected!=null && player1!=null && player1.id.equals(selected.id)){
                        viewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.blueCellSelected));
                        viewHolder.teamName.setTypeface(null, Typeface.BOLD);

                    }

                    //set background cell color
                    if(position % 2 == 0){
                        // Rank cells use gridBlueEven on even positions and gridBlueOdd on odd
                        // ones. Header and title rows count in the position.
                        viewHolder.rank.setBackgroundColor(ContextCompat.getColor(context, R.color.gridBlueEven));
                    }else {
                        viewHolder.rank.setBackgroundColor(ContextCompat.getColor(context, R.color.gridBlueOdd));
                    }

                    //set the text values
                    viewHolder.rank.setText(String.valueOf(ranking.rank));

                    // In single-group mode the name cell shows the pair, with each player's rank
                    // for the round's draw discipline appended.
                    if(singleGroup){
                        if(pair.player2!=null){
                            MatchRank player1Rank = pair.player1.getMatchRank(ranking.round.draw.discipline.id);
                            MatchRank player2Rank = pair.player2.getMatchRank(ranking.round.draw.discipline.id);
                            String pairNames = pair.player1.member.lastName+"/"+pair.player2.member.lastName;
                            // Produces e.g. "Smith/Jones A/B". The bold span starts at the length
                            // of the names, so the space and the rank labels are bold.
                            SpannableString display = new SpannableString(pairNames+" "+player1Rank.rankDef.name+"/"+player2Rank.rankDef.name);
                            display.setSpan(new StyleSpan(Typeface.BOLD), pairNames.length(), display.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            viewHolder.teamName.setText(display);
                        }else {
                            MatchRank playerRank = pair.player1.getMatchRank(ranking.round.draw.discipline.id);
                            SpannableString display = new SpannableString(pair.player1.member.displayName()+" "+playerRank.rankDef.name);
                            display.setSpan(new StyleSpan(Typeface.BOLD), pair.player1.member.displayName().length(), display.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            viewHolder.teamName.setText(display);
                        }
                    }else {
                        // In the multi-group case the team from the result is used, with its
                        // number.
                        viewHolder.teamName.setText(player1.getNameWithNumber());
                    }

                    // Single group shows won, equal and points, with won in bold. Multiple groups
                    // show all five columns, with points in bold.
                    if(singleGroup){
                        viewHolder.win.setText(String.valueOf(ranking.tieWin));
                        viewHolder.equal.setText(String.valueOf(ranking.tieEqual));
                        viewHolder.points.setText(String.valueOf(ranking.points));
                        viewHolder.loose.setVisibility(View.GONE);
                        viewHolder.played.setVisibility(View.GONE);
                        viewHolder.win.setTypeface(null, Typeface.BOLD);
                        viewHolder.points.setTypeface(null, Typeface.NORMAL);
                    }else {
                        viewHolder.win.setTypeface(null, Typeface.NORMAL);
                        viewHolder.points.setTypeface(null, Typeface.BOLD);
                        viewHolder.win.setText(String.valueOf(ranking.tieWin));
                        viewHolder.loose.setText(String.valueOf(ranking.tieLoose));
                        viewHolder.equal.setText(String.valueOf(ranking.tieEqual));
                        viewHolder.points.setText(String.valueOf(ranking.points));
                        // Played is the sum of won, lost and equal ties; for example 3+1+2 gives
                        // 6.
                        viewHolder.played.setText(String.valueOf(ranking.tieWin+ranking.tieLoose+ranking.tieEqual));

                        viewHolder.loose.setVisibility(View.VISIBLE);
                        viewHolder.played.setVisibility(View.VISIBLE);
                    }

                    //set cell colors
                    viewHolder.rank.setTextColor(ContextCompat.getColor(context, R.color.white));
                    // Text colours are set on every bind because title rows, possibly recycled
                    // into this view, use other colours.
                    viewHolder.teamName.setTextColor(ContextCompat.getColor(context, R.color.black));
                    viewHolder.win.setTextColor(ContextCompat.getColor(context, R.color.black));
                    viewHolder.loose.setTextColor(ContextCompat.getColor(context, R.color.black));
                    viewHolder.equal.setTextColor(ContextCompat.getColor(context, R.color.black));
                    viewHolder.points.setTextColor(ContextCompat.getColor(context, R.color.black));
                    viewHolder.played.setTextColor(ContextCompat.getColor(context, R.color.black));
                }else{
                    // A rank -1 entry is the column-title row. It takes its labels from string
                    // resources over a dark background.
                    viewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.blackHeader));
                    viewHolder.rank.setBackgroundColor(ContextCompat.getColor(context, R.color.blackHeader));
                    viewHolder.rank.setText(context.getString(R.string.teamrank_rank_short));
                    viewHolder.rank.setTextColor(ContextCompat.getColor(context, R.color.fontBlueClear));
                    viewHolder.teamName.setText(context.getString(R.string.team));
                    viewHolder.teamName.setTextColor(ContextCompat.getColor(context, R.color.white));
                    viewHolder.win.setText(context.getString(R.string.teamrank_win_short));
                    viewHolder.win.setTextColor(ContextCompat.getColor(context, R.color.white));
                    viewHolder.loose.setText(context.getString(R.string.teamrank_loose_short));
                    viewHolder.loose.setTextColor(ContextCompat.getColor(context, R.color.white));
                    viewHolder.equal.setText(context.getString(R.string.teamrank_equal_short));
                    viewHolder.equal.setTextColor(ContextCompat.getColor(context, R.color.white));
                    viewHolder.points.setText(context.getString(R.string.teamrank_point_short));
                    viewHolder.points.setTextColor(ContextCompat.getColor(context, R.color.white));
                    viewHolder.played.setText(context.getString(R.string.teamrank_played_short));
                    viewHolder.played.setTextColor(ContextCompat.getColor(context, R.color.white));


                    // In single-group mode the equal column is relabelled with the set-average
                    // label, and the lost and played titles are hidden, matching the data rows.
                    if(singleGroup){
                        viewHolder.win.setTypeface(null, Typeface.BOLD);
                        viewHolder.points.setTypeface(null, Typeface.NORMAL);
                        viewHolder.equal.setText(context.getString(R.string.teamrank_setaverage_short));
                        viewHolder.loose.setVisibility(View.GONE);
                        viewHolder.played.setVisibility(View.GONE);
                    }else {
                        viewHolder.win.setTypeface(null, Typeface.NORMAL);
                        viewHolder.points.setTypeface(null, Typeface.BOLD);
                        viewHolder.equal.setText(context.getString(R.string.teamrank_equal_short));
                        viewHolder.loose.setVisibility(View.VISIBLE);
                        viewHolder.played.setVisibility(View.VISIBLE);
                    }
                }

            }else {
                if(items.size()==1) {
                    //set text name
                    viewHolder.separator.setText(ranking.round.name);
                }else{
                    //check if should insert draw name
                    String currentGroup = ranking.round.draw.name;
                    // Scans every entry for a draw name that differs from this header's. Entries
                    // without a round or draw, such as the column-title rows, are skipped by the
                    // null checks.
                    boolean toChange = false;
                    for(int i=0;i<items.size();i++){
                        TieResult ties=items.get(i);
                        if(ties.round !=null && ties.round.draw !=null && !ties.round.draw.name.equals(currentGroup)){
                            toChange = true;
                            break;
                        }

                    }

                    // When several draws are present, the draw name is appended to tell groups
                    // apart. For example, round "Poule 1" in draw "Senior" gives "Poule 1 Senior".
                    if(toChange){
                        viewHolder.separator.setText(ranking.round.name+" "+ranking.round.draw.name);
                    }else {
                        viewHolder.separator.setText(ranking.round.name);
                    }
                }
            }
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
     * @param teamRankList The new team ranking list
     */
    public void updateItems(List<List<TieResult>> teamRankList) {

        // Rebuilds items, headers and singleGroup from the new groups before the ListView
        // refreshes.
        buildItems(teamRankList);
        notifyDataSetChanged();
    }

    /**
     * Ranking rows fill every field except separator. Group-header rows fill only separator.
     */
    static public class RankViewHolder {
        public TextView rank;
        public TextView teamName;
        public TextView win;
        public TextView played;
        public TextView loose;
        public TextView equal;
        public TextView points;
        public TextView separator;
        public RelativeLayout layout;
    }
}

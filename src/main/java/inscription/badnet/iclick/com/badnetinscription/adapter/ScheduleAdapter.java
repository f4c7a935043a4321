/*
 * Feeds a ListView with badminton match rows in three layouts: a schedule view grouped under
 * start-time headers, an editable list with times, tie rounds and set scores, and a read-only
 * result list with points and click actions. The constructor flags choose the layout. In schedule
 * mode buildSchedule reorders the matches and records header indexes, which getItemViewType and
 * getView then read. Otherwise allItems keeps the full list, and applyGrouping rebuilds items to
 * collapse or expand one event's matches. getView inflates a new row on every call and passes the
 * match to the binder methods for names, scores and clicks.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.App;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.ResultPlayerActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TieMatchsActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.search.SearchActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.club2.SearchFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Draw;
import inscription.badnet.iclick.com.badnetinscription.model.DrawPoint;
import inscription.badnet.iclick.com.badnetinscription.model.Match2;
import inscription.badnet.iclick.com.badnetinscription.model.MatchRank;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.TieRef;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;
import inscription.badnet.iclick.com.badnetinscription.utils.client.message.TicketHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The items and headerPositions fields are shared state. getView reads them by position, and
 * buildSchedule, applyGrouping and updateItems replace them. Callers must reach these fields
 * through updateItems or setGroupByEvent so that notifyDataSetChanged runs after the change.
 */
public class ScheduleAdapter extends BaseAdapter {

    /**
     * These are the rows currently drawn. In schedule mode the first match of each time group
     * appears twice, once as the header and once as the row. Because of this, the size is larger
     * than the number of matches.
     */
    private List<Match2> items;
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Only bindActions reads this flag. When it is true, tapping a player opens
     * ResultPlayerActivity. When it is false, the tap posts a TicketHolder to the client instead.
     */
    public boolean clubMode;

    /**
     * This field is optional. bindMatchHeader searches its drawPoints by tie round id to add a
     * points figure after the round name. When it is null, or its drawPoints are null, only the
     * name is shown.
     */
    public Draw eventInfo;
    /**
     * bindPlayerClicks compares this with each player's licence. A tap on the player whose licence
     * equals it opens nothing. When it is null, every tap opens the member search.
     */
    public String currentUserId;
    /**
     * Only the first constructor sets this to true. While it is true, bindTimeAndScore always goes
     * to bindMatchHeader and never reaches bindRow or the plain tie-round branch.
     */
    private boolean teamMode;
    private boolean showScores;
    private boolean allowEdit;
    private boolean scheduleMode;

    /**
     * Holds the indexes in items that are drawn as time headers (view type 1). buildSchedule
     * rebuilds it, and it is only read in schedule mode.
     */
    private TreeSet<Integer> headerPositions = new TreeSet<>();
    /**
     * This is never null after construction, because a new Tournament is created when null is
     * passed. Its publicSchedule value picks the empty-row text. Its publicDraws value decides
     * whether ranks and points are filled.
     */
    private Tournament settings;

    private boolean groupByEvent;
    /**
     * applyGrouping rebuilds items from this unfiltered list. Only the second constructor and
     * updateItems fill it, so grouping needs one of them to have run first.
     */
    private List<Match2> allItems;

    /**
     * This text is shown in the empty row, unless schedule mode is on and the schedule is private.
     * In that case the private-schedule text takes precedence.
     */
    public String emptyMessage;

    /**
     * Builds the team-mode list. Scores are hidden and schedule mode is off. allItems is not
     * filled, so this adapter depends on updateItems before grouping can work.
     */
    public ScheduleAdapter(BaseActivity activity, List<Match2> items, boolean allowEdit, Tournament settings) {
        super();

        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.items = items;

        // Replacing null with an empty list lets getCount and getView take the single empty-row
        // path instead of failing.
        if(this.items == null) this.items = new ArrayList<>();

        this.teamMode = true;
        this.showScores = false;
        this.allowEdit = allowEdit;
        this.scheduleMode = false;

        if (settings == null) this.settings = new Tournament();
        else this.settings = settings;
    }

    /**
     * Builds the schedule or result list. The copy into allItems is made before anything else, so
     * the caller's original order is saved before buildSchedule sorts the caller's list in place.
     */
    public ScheduleAdapter(BaseActivity activity, List<Match2> items, boolean showScores, boolean allowEdit, boolean scheduleMode, Tournament settings) {
        super();

        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.items = items;

        if(items == null) allItems = new ArrayList<>();
        else allItems = new ArrayList<>(items);

        if(this.items == null) this.items = new ArrayList<>();

        this.showScores = showScores;
        this.allowEdit = allowEdit;
        this.scheduleMode = scheduleMode;

        // When settings is null, buildSchedule is skipped even in schedule mode. In that case
        // items keeps its given order and headerPositions stays empty, so every row is drawn as a
        // match with no time headers.
        if (settings == null) this.settings = new Tournament();
        else {
            this.settings = settings;
            if(scheduleMode) buildSchedule(items);
        }
    }

    /**
     * Turning grouping on rebuilds items at once with no event toggled. Turning it off only clears
     * the flag, so items keeps its last grouping until updateItems is called.
     */
    public void setGroupByEvent(boolean groupByEvent) {
        this.groupByEvent = groupByEvent;
        if(this.groupByEvent){
            applyGrouping(null);
        }
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types only in schedule mode, matching the header (1) and match (0)
        // values returned by getItemViewType.
        if(scheduleMode) return 2;
        else return 1;
    }

    @Override
    public int getItemViewType(int position) {

        if(scheduleMode) {
            // headerPositions is a TreeSet, so this lookup is a tree search, not a list scan.
            return headerPositions.contains(position) ? 1 : 0;
        } else return 0;
    }

    @Override
    public int getCount() {
        // Returning 1 asks for one empty-state row. That is why getView checks items.size() before
        // reading an item, since getItem(0) would throw on an empty list.
        if(items.size() == 0) { //si liste vide
            return 1;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is never reused. Each call inflates the layout for the row's type, fills a new
     * ViewHolder, and then binds the row. Schedule rows return straight after bindMatchDetails,
     * while the other modes go on to the set scores.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        int type = getItemViewType(position);

        // A new holder is built each time because rows are not recycled. setTag only stores it on
        // the new view.
        ViewHolder holder = new ViewHolder();
        if (type == 0) {

            if (items.size() == 0) {
                rowView = inflater.inflate(R.layout.cartouche_empty, null);
                // The private-schedule text applies only in schedule mode. In every other case a
                // non-null emptyMessage replaces the layout's default text.
                if( settings.publicSchedule == PaymentResultCodes.VISIBILITY_PRIVATE && scheduleMode){
                    TextView emptyText = (TextView) rowView.findViewById(R.id.empty);
                    emptyText.setText(activity.getString(R.string.event_schedule_no_public));
                }else if(emptyMessage != null){
                    TextView emptyText = (TextView) rowView.findViewById(R.id.empty);
                    emptyText.setText(emptyMessage);
                }

                return rowView;
            } else {
                if(scheduleMode){
                    // The schedule layout has no set, case or info-row cells. Those holder fields
                    // stay null for these rows.
                    rowView = inflater.inflate(R.layout.cartouche_match_schedule, null);

                    holder.player1Name = (TextView) rowView.findViewById(R.id.player1);
                    holder.player2Name = (TextView) rowView.findViewById(R.id.player2);
                    holder.player3Name = (TextView) rowView.findViewById(R.id.player3);
                    holder.player4Name = (TextView) rowView.findViewById(R.id.player4);
                    holder.rank1 = (TextView) rowView.findViewById(R.id.rank_player1);
                    holder.rank2 = (TextView) rowView.findViewById(R.id.rank_player2);
                    holder.rank3 = (TextView) rowView.findViewById(R.id.rank_player3);
                    holder.rank4 = (TextView) rowView.findViewById(R.id.rank_player4);
                    holder.points1 = (TextView) rowView.findViewById(R.id.points_player1);
                    holder.points2 = (TextView) rowView.findViewById(R.id.points_player2);
                    holder.points3 = (TextView) rowView.findViewById(R.id.points_player3);
                    holder.points4 = (TextView) rowView.findViewById(R.id.points_player4);
                    holder.drawText = (TextView) rowView.findViewById(R.id.draw_tie);
                    holder.serieText = (TextView) rowView.findViewById(R.id.serie_tie);
                    holder.roundText = (TextView) rowView.findViewById(R.id.round_tie);
                    holder.courtText = (TextView) rowView.findViewById(R.id.court_tie);
                    holder.matchNumber = (TextView) rowView.findViewById(R.id.match_number);
                }else {
                    rowView = inflater.inflate(R.layout.cartouche_match, null);

                    holder.rowLayout = (RelativeLayout) rowView.findViewById(R.id.relative);
                    holder.eventButton = (ButtonIcoMoon) rowView.findViewById(R.id.button_show_event);
                    // The event button starts hidden. In this class only bindRow changes its
                    // visibility.
                    holder.eventButton.setVisibility(View.INVISIBLE);

                    holder.player1Name = (TextView) rowView.findViewById(R.id.player1);
                    holder.player2Name = (TextView) rowView.findViewById(R.id.player2);
                    holder.player3Name = (TextView) rowView.findViewById(R.id.player3);
                    holder.player4Name = (TextView) rowView.findViewById(R.id.player4);

                    holder.rank1 = (TextView) rowView.findViewById(R.id.rank_player1);
                    holder.rank2 = (TextView) rowView.findViewById(R.id.rank_player2);
                    holder.rank3 = (TextView) rowView.findViewById(R.id.rank_player3);
                    holder.rank4 = (TextView) rowView.findViewById(R.id.rank_player4);
                    holder.points1 = (TextView) rowView.findViewById(R.id.points_player1);
                    holder.points2 = (TextView) rowView.findViewById(R.id.points_player2);
                    holder.points3 = (TextView) rowView.findViewById(R.id.points_player3);
                    holder.points4 = (TextView) rowView.findViewById(R.id.points_player4);
                    holder.set11Text = (TextView) rowView.findViewById(R.id.set11);
                    holder.set12Text = (TextView) rowView.findViewById(R.id.set12);
                    holder.set13Text = (TextView) rowView.findViewById(R.id.set13);
                    holder.set21Text = (TextView) rowView.findViewById(R.id.set21);
                    holder.set22Text = (TextView) rowView.findViewById(R.id.set22);
                    holder.set23Text = (TextView) rowView.findViewById(R.id.set23);
                    holder.caseText0 = (TextView) rowView.findViewById(R.id.case_0);
                    holder.caseText1 = (TextView) rowView.findViewById(R.id.case_1);
                    holder.caseText2 = (TextView) rowView.findViewById(R.id.case_2);
                    holder.caseText3 = (TextView) rowView.findViewById(R.id.case_3);
                    holder.infoRow1 = (LinearLayout) rowView.findViewById(R.id.linear_info_1);
                    holder.infoRow0 = (LinearLayout) rowView.findViewById(R.id.linear_info_0);
                }
                rowView.setTag(holder);
            }
        }  else if(type == 1){

            // A header row uses its own layout. The separator text view is stored in the
            // player1Name slot so that the shared holder can carry it.
            rowView = inflater.inflate(R.layout.cartouche_header_schedule, null);
            holder = new ViewHolder();

            holder.player1Name = (TextView) rowView.findViewById(R.id.separator);

            rowView.setTag(holder);
        }

        if(type == 1){

            if (items.size() > 0) {
                Match2 m = items.get(position);
                // The tie start is formatted with the pattern HH:mm, and then the colon is
                // replaced, so 14:30 is shown as 14H30.
                String date = DateUtils.formatWithPattern(m.tie.schedule, "HH:mm");
                date = date.replace(":", "H");
                holder.player1Name.setText(date);
            }
        }else {

            if (items.size() != 0) {

                final Match2 match = items.get(position);

                // Slots 1 and 2 hold the first player of each pair. Slots 3 and 4 hold the
                // partners and are filled only for doubles, otherwise they are hidden.
                bindPlayerCell(holder.player1Name, holder.rank1, holder.points1, match.pair1.player1, match.discipline.id);
                bindPlayerCell(holder.player2Name, holder.rank2, holder.points2, match.pair2.player1, match.discipline.id);
                if (match.discipline.isDouble) {
                    bindPlayerCell(holder.player3Name, holder.rank3, holder.points3, match.pair1.player2, match.discipline.id);
                    bindPlayerCell(holder.player4Name, holder.rank4, holder.points4, match.pair2.player2, match.discipline.id);

                    holder.player3Name.setVisibility(View.VISIBLE);
                    holder.rank3.setVisibility(View.VISIBLE);
                    holder.points3.setVisibility(View.VISIBLE);
                    holder.player4Name.setVisibility(View.VISIBLE);
                    holder.rank4.setVisibility(View.VISIBLE);
                    holder.points4.setVisibility(View.VISIBLE);
                } else {
                    holder.player3Name.setVisibility(View.GONE);
                    holder.rank3.setVisibility(View.GONE);
                    holder.points3.setVisibility(View.GONE);
                    holder.player4Name.setVisibility(View.GONE);
                    holder.rank4.setVisibility(View.GONE);
                    holder.points4.setVisibility(View.GONE);
                }

                // Outside schedule mode these are the default texts. The binders that follow may
                // overwrite caseText1 and caseText2, or hide them.
                if (!scheduleMode) {
                    holder.caseText1.setText(match.draw.stamp);
                    holder.caseText2.setText(match.round.name);
                    holder.infoRow0.setVisibility(View.GONE);
                }

                // The three paths are: the editable list gets times and tie headers; read-only
                // schedule rows get draw, court and match details; read-only results with
                // showScores get points and tap actions.
                if (allowEdit) {
                    bindTimeAndScore(match, holder, position);

                } else {

                    if (scheduleMode) {
                        bindMatchDetails(match, holder);
                        return rowView;
                    } else {
                        if (showScores) {
                            // In result mode, caseText1 changes from the draw stamp to the match
                            // points, and caseText3 shows the discipline name followed by the
                            // match order.
                            holder.caseText1.setText(AppUtils.formatNumber(match.points) + " " + activity.getString(R.string.global_pts));
                            holder.caseText3.setText(match.discipline.getDisplayName() + " " + match.order);
                            bindActions(match, holder);
                        }
                    }
                }

                // A score part with no '-' makes reading set[1] throw inside bindSetScores. The
                // catch stops filling at that point, so the remaining set cells keep their
                // inflated text and boldHigherScores is skipped.
                try {
                    bindSetScores(match, holder);
                } catch (IndexOutOfBoundsException e) {
                    e.toString();
                }
            }
        }
        return rowView;
    }

    /**
     * Fills the schedule row's labels. An active match colours the draw and series green, and any
     * other status uses white. Team rounds show the tie round name instead of the round name.
     */
    private void bindMatchDetails(Match2 m, ViewHolder holder) {

        if(m.status == PaymentResultCodes.MATCH_STATUS_ACTIVE){
            holder.drawText.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.green));
            holder.serieText.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.green));
        }
        else{
            holder.drawText.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.white));
            holder.serieText.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.white));
        }

        // Selecting the text view lets a marquee-style round label scroll if the layout enables
        // it.
        holder.roundText.setSelected(true);

        holder.drawText.setText(m.draw.discipline.getDisplayName());
        holder.serieText.setText(m.draw.serial);

        if(m.round.roundType.isTeam) holder.roundText.setText(m.tie.tieRound.name);
        else holder.roundText.setText(m.round.name);

        int color = ContextCompat.getColor(activity, R.color.ctaDisabled);
        String courtTranslate = activity.getString(R.string.global_court);
        String matchTranslate = activity.getString(R.string.global_match);

        // The text is the localized label, a space, and the court number. Only the label part,
        // characters 0 up to its length, is greyed, so in a label like "Court 3" the number keeps
        // the default colour.
        SpannableString courtString = new SpannableString(courtTranslate + " " + String.valueOf(m.court));
        courtString.setSpan( new ForegroundColorSpan(color),
                0,
                courtTranslate.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        holder.courtText.setText(courtString);

        SpannableString matchString = new SpannableString(matchTranslate + " " + String.valueOf(m.number));
        matchString.setSpan( new ForegroundColorSpan(color),
                0,
                matchTranslate.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        holder.matchNumber.setText(matchString);
    }

    /**
     * Picks the time text. A gap of more than 100 between end and begin shows a duration. A begin
     * of 0 falls back to the tie schedule, or to blank when that is also 0. Otherwise begin is
     * shown as hour and minute. For example, begin 1000 and end 1050 give a gap of 50, so 1000 is
     * shown as a time.
     */
    private void bindTimeAndScore(Match2 m, ViewHolder holder, int position){

        if(m.end - m.begin > 100) holder.caseText3.setText(DateUtils.formatDuration(m.begin, m.end));
        else if(m.begin == 0) {
            if(m.tie.schedule != 0) holder.caseText3.setText(DateUtils.formatHourMinute(m.tie.schedule));
            else holder.caseText3.setText("");
        }
        else holder.caseText3.setText(DateUtils.formatHourMinute(m.begin));

        // teamMode takes precedence over groupByEvent. The plain tie-round text is used only when
        // neither is set.
        if(teamMode) bindMatchHeader(m, holder, position);
        else if(groupByEvent){
            bindRow(m, holder, position);
        }else if (m.round.roundType.isTeam) holder.caseText2.setText(m.tie.tieRound.name);
    }

    /**
     * Draws one row of the event-grouped list. A row counts as first when it is at position 0 or
     * the previous item has a different eventName. First rows show the event's summary line, and
     * later rows either show the full match or collapse to only the round name, depending on
     * showForOwnMatches.
     */
    private void bindRow(Match2 m, ViewHolder holder, int position) {

        bindPlayerClicks(m, holder);
        boolean first = true;

        // The comparison uses the neighbour in items, not in allItems, so it depends on the
        // grouping applyGrouping last produced. eventName must be non-null here.
        if(position != 0 && items.get(position - 1).eventName.equals(m.eventName)) first = false;

        if(!first){

            if(!m.isIc){

                if(m.showForOwnMatches){
                    holder.rowLayout.setVisibility(View.VISIBLE);
                    showAllCells(holder, m);
                    holder.infoRow1.setVisibility(View.VISIBLE);
                    holder.infoRow0.setVisibility(View.GONE);
                }else {
                    // A collapsed follow-up row keeps its space (INVISIBLE), but all player and
                    // score cells are removed.
                    holder.rowLayout.setVisibility(View.INVISIBLE);
                    hideAllCells(holder);
                    holder.infoRow1.setVisibility(View.GONE);
                    holder.infoRow0.setVisibility(View.GONE);
                }

                holder.caseText2.setVisibility(View.VISIBLE);
                holder.caseText2.setText(m.round.name);
                holder.caseText1.setVisibility(View.INVISIBLE);
                holder.caseText3.setVisibility(View.INVISIBLE);
            }else {
                // Follow-up rows of this kind only hide the summary line. Their date, round and
                // points text is still set below.
                holder.infoRow0.setVisibility(View.GONE);
                holder.rowLayout.setVisibility(View.VISIBLE);
            }
        }

        // The first row of an event keeps its summary line visible even when the event is
        // collapsed. Tapping either info row flips that event through applyGrouping.
        if (first && !m.isIc) {

            if(m.showForOwnMatches){
                showAllCells(holder, m);
            }else {
                hideAllCells(holder);
            }

            holder.rowLayout.setVisibility(View.VISIBLE);
            holder.infoRow0.setVisibility(View.VISIBLE);
            holder.eventButton.setVisibility(View.VISIBLE);
            holder.eventButton.setVisibility(View.INVISIBLE);

            holder.infoRow0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyGrouping(m);
                }
            });
            holder.infoRow1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyGrouping(m);
                }
            });


            holder.caseText1.setText(DateUtils.formatFullDate(m.begin));
            holder.caseText2.setText(m.round.name);

            int greenColor = ContextCompat.getColor(activity, R.color.green);
            int color = greenColor;

            int orangeColor = ContextCompat.getColor(activity, R.color.orange);

            // Points are drawn green when the match is ranked and orange when it is not.
            if(!m.isRanked) color = orangeColor;

            // The text reads as points, a slash, the maximum points, then the unit. The colour,
            // 1.1× size and bold spans cover only characters 0 up to the length of the formatted
            // points, so the slash, the maximum and the unit stay plain.
            SpannableString string = new SpannableString(AppUtils.formatNumber(m.points) + "/" + AppUtils.formatNumber(m.pointsMax) + " " + activity.getString(R.string.global_pts));
            string.setSpan( new ForegroundColorSpan(color),
                    0,
                    AppUtils.formatNumber(m.points).length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            string.setSpan( new RelativeSizeSpan(1.1f),
                    0,
                    AppUtils.formatNumber(m.points).length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            string.setSpan(new StyleSpan(Typeface.BOLD), 0, AppUtils.formatNumber(m.points).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            holder.caseText3.setText(string);
            holder.caseText1.setVisibility(View.VISIBLE);
            holder.caseText2.setVisibility(View.VISIBLE);
            holder.caseText3.setVisibility(View.VISIBLE);
        }

        // These rows always show the date, round and points, whatever their position. Their points
        // text has no maximum, unlike the summary built above.
        if(m.isIc){

            if(first) holder.infoRow0.setVisibility(View.VISIBLE);

            holder.caseText1.setText(DateUtils.formatFullDate(m.begin));
            holder.caseText2.setText(m.round.name);

            int greenColor = ContextCompat.getColor(activity, R.color.green);
            int color = greenColor;

            int orangeColor = ContextCompat.getColor(activity, R.color.orange);

            if(!m.isRanked) color = orangeColor;

            SpannableString string = new SpannableString(AppUtils.formatNumber(m.points) + " " + activity.getString(R.string.global_pts));
            string.setSpan( new ForegroundColorSpan(color),
                    0,
                    AppUtils.formatNumber(m.points).length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            string.setSpan( new RelativeSizeSpan(1.1f),
                    0,
                    AppUtils.formatNumber(m.points).length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            string.setSpan(new StyleSpan(Typeface.BOLD), 0, AppUtils.formatNumber(m.points).length(), 0);

            holder.caseText3.setText(string);
            holder.caseText1.setVisibility(View.VISIBLE);
            holder.caseText2.setVisibility(View.VISIBLE);
            holder.caseText3.setVisibility(View.VISIBLE);
        }

        // Every row, first or not, gets the event name in bold in caseText0.
        SpannableString spanString = new SpannableString(m.eventName);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, m.eventName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.caseText0.setText(spanString);
    }

    /**
     * Rebuilds items from allItems. Passing null keeps each event's current state. Passing a match
     * flips that match's event. For example, with events A,A,B,B,B all collapsed, items becomes
     * A,B; tapping B then gives A,B,B,B.
     */
    private void applyGrouping(Match2 m){

        boolean toShow = true;

        // toShow is the opposite of the tapped match's current flag, so each tap toggles. It only
        // matters when a match was passed.
        if(m != null){
            if(m.showForOwnMatches) toShow = false;
            else toShow = true;
        }

        items = new ArrayList<>();
        boolean firstEvent = true;
        for (int i = 0; i < allItems.size(); i++) {

            // Rows flagged isIc are always kept, whatever the grouping state.
            if (allItems.get(i).isIc) {
                items.add(allItems.get(i));
            } else {

                // Each match of the tapped event takes the new flag. When expanding, all of them
                // are kept. When collapsing, only the event's first match found in allItems is
                // kept as its summary row.
                if(m != null && allItems.get(i).eventName.equals(m.eventName)){
                    allItems.get(i).showForOwnMatches = toShow;
                    if(toShow) items.add(allItems.get(i));
                    else {
                        if(firstEvent){
                            items.add(allItems.get(i));
                            firstEvent = false;
                        }
                    }
                }else {
                    // Untouched events keep every row when expanded. When collapsed, a row is kept
                    // only if it starts a run of its event in allItems, meaning it is the first
                    // item or its predecessor, which may be an isIc row, has a different
                    // eventName.
                    if (allItems.get(i).showForOwnMatches) {
                        items.add(allItems.get(i));
                    } else if (i != 0) {
                        if (!allItems.get(i - 1).eventName.equals(allItems.get(i).eventName)) {
                            items.add(allItems.get(i));
                        }
                    } else {
                        items.add(allItems.get(i));
                    }
                }
            }
        }

        // items is replaced with a new list, so the list view must refresh before any further
        // getView reads it by position.
        notifyDataSetChanged();
    }

    /**
     * This only reveals cells. For singles the partner slots are left as getView set them (GONE).
     * The set cells are shown even when they are still empty.
     */
    private void showAllCells(ViewHolder holder, Match2 match){
        holder.player1Name.setVisibility(View.VISIBLE);
        holder.player2Name.setVisibility(View.VISIBLE);
        holder.points1.setVisibility(View.VISIBLE);
        holder.points2.setVisibility(View.VISIBLE);
        holder.rank1.setVisibility(View.VISIBLE);
        holder.rank2.setVisibility(View.VISIBLE);
        if(match.discipline.isDouble){
            holder.player3Name.setVisibility(View.VISIBLE);
            holder.player4Name.setVisibility(View.VISIBLE);
            holder.points3.setVisibility(View.VISIBLE);
            holder.points4.setVisibility(View.VISIBLE);
            holder.rank3.setVisibility(View.VISIBLE);
            holder.rank4.setVisibility(View.VISIBLE);
        }
        holder.set11Text.setVisibility(View.VISIBLE);
        holder.set12Text.setVisibility(View.VISIBLE);
        holder.set13Text.setVisibility(View.VISIBLE);
        holder.set21Text.setVisibility(View.VISIBLE);
        holder.set22Text.setVisibility(View.VISIBLE);
        holder.set23Text.setVisibility(View.VISIBLE);
    }

    /**
     * Removes every player, rank, point and set cell, so a collapsed row only keeps the layout
     * around its info rows.
     */
    private void hideAllCells(ViewHolder holder){
        holder.set11Text.setVisibility(View.GONE);
        holder.set12Text.setVisibility(View.GONE);
        holder.set13Text.setVisibility(View.GONE);
        holder.set21Text.setVisibility(View.GONE);
        holder.set22Text.setVisibility(View.GONE);
        holder.set23Text.setVisibility(View.GONE);
        holder.player1Name.setVisibility(View.GONE);
        holder.player2Name.setVisibility(View.GONE);
        holder.player3Name.setVisibility(View.GONE);
        holder.player4Name.setVisibility(View.GONE);
        holder.points1.setVisibility(View.GONE);
        holder.points2.setVisibility(View.GONE);
        holder.points3.setVisibility(View.GONE);
        holder.points4.setVisibility(View.GONE);
        holder.rank1.setVisibility(View.GONE);
        holder.rank2.setVisibility(View.GONE);
        holder.rank4.setVisibility(View.GONE);
        holder.rank3.setVisibility(View.GONE);
    }

    /**
     * For team rounds, caseText1 shows the tie round name and, where eventInfo lists that tie
     * round, its points. A row that repeats the previous row's tie round hides its labels and
     * shrinks infoRow1, so the rows of one tie look like one block. caseText2 always shows "N°"
     * and the match number.
     */
    private void bindMatchHeader(Match2 m, ViewHolder holder, int position) {

        bindPlayerClicks(m, holder);

        if (m.round.roundType.isTeam) {

            // For this round nature the tie's scheduled time replaces whatever bindTimeAndScore
            // put in caseText3.
            if(m.round.roundType.nature == 292)
                holder.caseText3.setText(DateUtils.formatHourMinute(m.tie.schedule));

            if(m.round.roundType.nature == 292){
                if(eventInfo != null && eventInfo.drawPoints != null){

                    boolean found = false;
                    DrawPoint rank = null;
                    // Takes the first drawPoint whose tieRoundId equals this tie round's id. When
                    // none matches, the name is shown without points.
                    for (int i = 0; i < eventInfo.drawPoints.size(); i++) {
                        DrawPoint r = eventInfo.drawPoints.get(i);
                        if(r.tieRoundId.equals(m.tie.tieRound.id)){
                            found = true;
                            rank = r;
                            break;
                        }
                    }
                    if(found){

                        // This gives text like "Round 1 (P pts)", where P is the matching
                        // drawPoint's formatted points.
                        holder.caseText1.setText(m.tie.tieRound.name + " (" + rank.getFormattedPoints() + " " + activity.getString(R.string.global_pts) + ")");
                    }else {
                        holder.caseText1.setText(m.tie.tieRound.name);
                    }
                }else
                    holder.caseText1.setText(m.tie.tieRound.name);
            }else
                holder.caseText1.setText(m.tie.tieRound.name);

            // Row 0 is never compared and keeps its inflated height. Later rows use 25 pixels when
            // they continue the same tie round and 125 pixels when they start a new one.
            if(position != 0){

                if(items.get(position - 1).tie.tieRound.name.equals(m.tie.tieRound.name)){
                    holder.caseText1.setVisibility(View.INVISIBLE);
                    holder.caseText2.setVisibility(View.INVISIBLE);
                    holder.caseText3.setVisibility(View.INVISIBLE);

                    ViewGroup.LayoutParams params =  holder.infoRow1.getLayoutParams();
                    params.height = 25;    // value in pixel
                    holder.infoRow1.setLayoutParams(params);
                }else {

                    ViewGroup.LayoutParams params =  holder.infoRow1.getLayoutParams();
                    params.height = 125;    // value in pixel
                    holder.infoRow1.setLayoutParams(params);
                }
            }
        } else {
            holder.caseText1.setVisibility(View.INVISIBLE);
        }

        holder.caseText2.setVisibility(View.VISIBLE);
        holder.caseText2.setText("N° " + m.number);
    }

    /**
     * Colours the winning side and fills the set cells. Each set cell's first digit is the side (1
     * for pair1's row, 2 for pair2's) and the second digit is the set. Score parts are split on
     * spaces and then on '-', with the winner's points written first. So when pair2 wins, each
     * pair is swapped: "21-15 18-21" gives set11=15, set21=21, set12=21, set22=18.
     */
    private void bindSetScores(Match2 m, ViewHolder holder) {

        boolean player1Match = false;

        int green = ContextCompat.getColor(activity, R.color.green);

        if (m.result == PaymentResultCodes.RESULT_NO_SCORE) {
            // pas de score à afficher
        } else {
            // pair1.id is parsed and compared with pairWinner. Any mismatch, including a failed
            // parse, counts pair2 as the winner.
            if(AppUtils.parseIndex(m.pair1.id) == m.pairWinner){
                player1Match = true;
            }else player1Match = false;

            // The winner's name or names turn green and bold, and the other side turns black and
            // normal. The partner slots are styled only for doubles.
            if(player1Match){
                holder.player1Name.setTextColor(green);
                holder.player2Name.setTextColor(ContextCompat.getColor(activity, R.color.black));
                holder.player1Name.setTypeface(null, Typeface.BOLD);
                holder.player2Name.setTypeface(null, Typeface.NORMAL);
                if(m.discipline.isDouble){
                    holder.player3Name.setTypeface(null, Typeface.BOLD);
                    holder.player4Name.setTypeface(null, Typeface.NORMAL);
                    holder.player3Name.setTextColor(green);
                    holder.player4Name.setTextColor(ContextCompat.getColor(activity, R.color.black));
                }
            }else {
                holder.player2Name.setTextColor(green);
                holder.player1Name.setTextColor(ContextCompat.getColor(activity, R.color.black));
                holder.player2Name.setTypeface(null, Typeface.BOLD);
                holder.player1Name.setTypeface(null, Typeface.NORMAL);
                if(m.discipline.isDouble){
                    holder.player4Name.setTypeface(null, Typeface.BOLD);
                    holder.player3Name.setTypeface(null, Typeface.NORMAL);
                    holder.player4Name.setTextColor(green);
                    holder.player3Name.setTextColor(ContextCompat.getColor(activity, R.color.black));
                }
            }

            String[] sets = m.score.split(" ");

            // With four parts, the fourth token is added after the third set's value in set23 when
            // pair1 won, or in set13 when pair2 won. That cell is made bold.
            if(sets.length == 4){
                String[] set1 = sets[0].split("-");
                String[] set2 = sets[1].split("-");
                String[] set3 = sets[2].split("-");

                if(player1Match){
                    holder.set11Text.setText(set1[0]);
                    holder.set21Text.setText(set1[1]);

                    holder.set12Text.setText(set2[0]);
                    holder.set22Text.setText(set2[1]);

                    holder.set13Text.setText(set3[0]);
                    holder.set23Text.setText(set3[1]);

                    // This overwrites the set23 value written two lines above, adding the fourth
                    // token after it.
                    holder.set23Text.setText(set3[1] + " " + sets[3]);
                    holder.set23Text.setTypeface(null, Typeface.BOLD);

                }else {
                    holder.set11Text.setText(set1[1]);
                    holder.set21Text.setText(set1[0]);

                    holder.set12Text.setText(set2[1]);
                    holder.set22Text.setText(set2[0]);

                    holder.set13Text.setText(set3[1]);
                    holder.set23Text.setText(set3[0]);

                    holder.set13Text.setTypeface(null, Typeface.BOLD);
                    holder.set13Text.setText(set3[1] + " " + sets[3]);
                }

            }else if(sets.length == 3 ){
                String[] set1 = sets[0].split("-");
                String[] set2 = sets[1].split("-");
                String[] set3 = sets[2].split("-");

                if(player1Match){
                    holder.set11Text.setText(set1[0]);
                    holder.set21Text.setText(set1[1]);

                    holder.set12Text.setText(set2[0]);
                    holder.set22Text.setText(set2[1]);

                    // When the third part has no '-', its only token is written alone and bolded:
                    // in set23 when pair1 won, or in set13 when pair2 won.
                    if(set3.length != 2) {
                        holder.set23Text.setText(set3[0]);
                        holder.set23Text.setTypeface(null, Typeface.BOLD);
                    }
                    else {
                        holder.set13Text.setText(set3[0]);
                        holder.set23Text.setText(set3[1]);
                    }

                }else {
                    holder.set11Text.setText(set1[1]);
                    holder.set21Text.setText(set1[0]);

                    holder.set12Text.setText(set2[1]);
                    holder.set22Text.setText(set2[0]);

                    if(set3.length != 2) {
                        holder.set13Text.setTypeface(null, Typeface.BOLD);
                        holder.set13Text.setText(set3[0]);
                    }
                    else {
                        holder.set13Text.setText(set3[1]);
                        holder.set23Text.setText(set3[0]);
                    }
                }

            }else if(sets.length == 2 ){

                String[] set1 = sets[0].split("-");
                String[] set2 = sets[1].split("-");

                if(player1Match){
                    holder.set11Text.setText(set1[0]);
                    holder.set21Text.setText(set1[1]);

                    // When the second part has no '-', its token goes to set22 if pair1 won, or to
                    // set12 if pair2 won, and in that second case set11 is bolded.
                    if(set2.length != 2){
                        holder.set22Text.setText(set2[0]);
                    }else {
                        holder.set12Text.setText(set2[0]);
                        holder.set22Text.setText(set2[1]);
                    }

                }else {
                    holder.set11Text.setText(set1[1]);
                    holder.set21Text.setText(set1[0]);

                    if(set2.length != 2){
                        holder.set11Text.setTypeface(null, Typeface.BOLD);
                        holder.set12Text.setText(set2[0]);
                    }else {
                        holder.set12Text.setText(set2[1]);
                        holder.set22Text.setText(set2[0]);
                    }
                }
            }else if(sets.length == 1){

                String[] set1 = sets[0].split("-");
                // A lone part with no '-' fills nothing, so those cells keep their inflated text.
                if(set1.length != 1){
                    if(player1Match){
                        holder.set11Text.setText(set1[0]);
                        holder.set21Text.setText(set1[1]);
                    }else {
                        holder.set11Text.setText(set1[1]);
                        holder.set21Text.setText(set1[0]);
                    }
                }
            }
            // This runs last and resets the bolding for every set whose two cells both parse as
            // integers. Bolding applied above survives only in cells that hold extra text or are
            // empty.
            boldHigherScores(holder);
        }
    }

    /**
     * For each set, the higher of the two cells is made bold and the other normal. A tie bolds the
     * pair2 cell, so 21 against 21 bolds set21. An empty or non-numeric cell throws
     * NumberFormatException, which is caught, so that set is left unchanged.
     */
    private void boldHigherScores(ViewHolder holder) {
        try{
            if (Integer.parseInt(holder.set11Text.getText().toString()) > Integer.parseInt(holder.set21Text.getText().toString())) {
                holder.set11Text.setTypeface(null, Typeface.BOLD);
                holder.set21Text.setTypeface(null, Typeface.NORMAL);
            } else {
                holder.set21Text.setTypeface(null, Typeface.BOLD);
                holder.set11Text.setTypeface(null, Typeface.NORMAL);
            }
        }catch (NumberFormatException e){}
        try{
            if (Integer.parseInt(holder.set12Text.getText().toString()) > Integer.parseInt(holder.set22Text.getText().toString())) {
                holder.set12Text.setTypeface(null, Typeface.BOLD);
                holder.set22Text.setTypeface(null, Typeface.NORMAL);
            } else {
                holder.set22Text.setTypeface(null, Typeface.BOLD);
                holder.set12Text.setTypeface(null, Typeface.NORMAL);
            }
        }catch (NumberFormatException e){}
        try{
            if (Integer.parseInt(holder.set13Text.getText().toString()) > Integer.parseInt(holder.set23Text.getText().toString())) {
                holder.set13Text.setTypeface(null, Typeface.BOLD);
                holder.set23Text.setTypeface(null, Typeface.NORMAL);
            } else {
                holder.set23Text.setTypeface(null, Typeface.BOLD);
                holder.set13Text.setTypeface(null, Typeface.NORMAL);
            }
        }catch (NumberFormatException e){}
    }

    /**
     * Writes one player's name with the team label, plus their rank and points for this
     * discipline. The label after the name is blue; when a rank is found it is also shown at 0.7
     * size. Any NullPointerException along the way falls back to the name and label without rank.
     * If that also fails, the localized unknown text is shown.
     */
    private void bindPlayerCell(TextView playerName, TextView rank, TextView pointsText, Participant participant, int disciplineId) {
        int blue = ContextCompat.getColor(activity, R.color.fontBlue);
        int green = ContextCompat.getColor(activity, R.color.green);

        // When draws are limited or private, a read-only adapter outside the public phase returns
        // before anything is written. The cell then keeps its inflated text.
        if(settings.publicDraws == PaymentResultCodes.VISIBILITY_LIMITED || settings.publicDraws == PaymentResultCodes.VISIBILITY_PRIVATE){

            int statusPhase = DateUtils.getPhaseStatus(settings);

            if(!allowEdit && statusPhase != PaymentResultCodes.PHASE_PUBLIC){
                return;
            }
        }
        try {
            // An empty matchRanks list skips the loop, so nothing is written in that case either.
            for (int i = 0; i < participant.matchRanks.size(); i++) {

                MatchRank r = participant.matchRanks.get(i);

                // A rank applies only when the member's age category id is above the threshold and
                // either the discipline ids are equal or the rank/match discipline pair is one of
                // the two mapped doubles and mixed pairs.
                if(participant.member.categoryAge.id > PaymentResultCodes.AGE_CATEGORY_THRESHOLD && (r.discipline.id == disciplineId ||
                        (r.discipline.id == PaymentResultCodes.DOUBLES_RANK_DISCIPLINE && disciplineId == PaymentResultCodes.DOUBLES_MATCH_DISCIPLINE) ||
                        (r.discipline.id == PaymentResultCodes.MIXED_RANK_DISCIPLINE && disciplineId == PaymentResultCodes.MIXED_MATCH_DISCIPLINE ))){


                    String displayName = participant.member.displayName() + " ";
                    SpannableString string = new SpannableString(displayName + participant.team.getLabel());
                    string.setSpan( new ForegroundColorSpan(blue),
                            displayName.length(),
                            (displayName + participant.team.getLabel()).length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    string.setSpan( new RelativeSizeSpan(0.7f),
                            displayName.length(),
                            (displayName + participant.team.getLabel()).length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    // In schedule mode, the player whose licence equals the signed-in user's
                    // licence has their name drawn green. The team label stays blue.
                    if(scheduleMode){
                        if(participant.member.licence != null
                                && Session.INSTANCE.getUser() != null && participant.member.licence.equals(Session.INSTANCE.getUser().member.licence)){
                            string.setSpan( new ForegroundColorSpan(green),
                                    0,
                                    displayName.length(),
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }


                    playerName.setText(string);

                    rank.setText(r.rankDef.name);

                    Double points = r.points;

                    // For example, 120.5 points gives text size 12 and the text "120", because
                    // intValue truncates. Values of 99 or less use size 14. A null points value
                    // throws here and falls back to the name-only text, while the rank text
                    // already written stays.
                    if(points > 99) pointsText.setTextSize(12);
                    else pointsText.setTextSize(14);

                    pointsText.setText(String.valueOf(points.intValue()));
                    break;

                }else {
                    // Each rank that does not match writes the plain name. A later matching rank
                    // overwrites it with the sized label and rank and then stops the loop.
                    String displayName = participant.member.displayName() + " ";
                    SpannableString string = new SpannableString(displayName + participant.team.getLabel());
                    string.setSpan( new ForegroundColorSpan(blue),
                            displayName.length(),
                            (displayName + participant.team.getLabel()).length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    playerName.setText(string);
                }
            }
        } catch (NullPointerException e) {

            try {
                String displayName = participant.member.displayName() + " ";
                SpannableString string = new SpannableString(displayName + participant.team.getLabel());
                string.setSpan( new ForegroundColorSpan(blue),
                        displayName.length(),
                        (displayName + participant.team.getLabel()).length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                playerName.setText(string);
            } catch (NullPointerException nullPointerException) {
                playerName.setText(activity.getString(R.string.global_unknown));
            }
        }
    }

    /**
     * Opens the member search. The player is serialized to JSON under "member", and the search
     * type is set to member.
     */
    private void openMemberSearch(Player player){
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("searchtype", SearchFragment.TYPE_MEMBER);

        Gson gson = new Gson();
        intent.putExtra("member", gson.toJson(player));
        activity.startActivity(intent);
    }

    /**
     * A tap listener is added only when the pair, the player and that player's team are all
     * non-null. Slots that fail the check get no listener.
     */
    private void bindPlayerClicks(final Match2 match, ViewHolder holder){
        if(match.pair1 != null && match.pair1.player1 != null && match.pair1.player1.team != null) {
            holder.player1Name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the current user's own name does nothing. Every other tap opens that
                    // player's member search.
                    if(currentUserId == null || !currentUserId.equals(match.pair1.player1.member.licence)){
                        Player member = match.pair1.player1.getMember();
                        openMemberSearch(member);
                    }
                }
            });
        }
        if(match.pair2 != null && match.pair2.player1 != null && match.pair2.player1.team != null) {
            holder.player2Name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(currentUserId == null || !currentUserId.equals(match.pair2.player1.member.licence)) {
                        Player member = match.pair2.player1.getMember();
                        openMemberSearch(member);
                    }
                }
            });
        }
        if(match.pair1 != null && match.pair1.player2 != null && match.pair1.player2.team != null) {
            holder.player3Name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(currentUserId == null || !currentUserId.equals(match.pair1.player2.member.licence)) {
                        Player member = match.pair1.player2.getMember();
                        openMemberSearch(member);
                    }
                }
            });
        }
        if(match.pair2 != null && match.pair2.player2 != null && match.pair2.player2.team != null) {
            holder.player4Name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(currentUserId == null || !currentUserId.equals(match.pair2.player2.member.licence)) {
                        Player member = match.pair2.player2.getMember();
                        openMemberSearch(member);
                    }
                }
            });
        }
    }

    /**
     * Opens a player's result screen. The participant, team and round are passed as JSON, along
     * with the event name.
     */
    private void openResultPlayer(Match2 match, Participant participant) {
        Intent intent = new Intent(activity, ResultPlayerActivity.class);

        Gson gson = new Gson();

        String jsonParticipant = gson.toJson(participant);
        String jsonTeam = gson.toJson(participant.team);

        // This sets the draw on the match's own round object before serializing, so the round JSON
        // carries its draw. The change also remains on the shared Match2.
        match.round.draw = match.draw;
        String jsonRound = gson.toJson(match.round);

        intent.putExtra("eventname", match.eventName);
        intent.putExtra("player", jsonParticipant);
        intent.putExtra("team", jsonTeam);
        intent.putExtra("round", jsonRound);

        activity.startActivity(intent);
    }

    /**
     * In club mode, player taps open results, guarded by the same null checks as bindPlayerClicks.
     * Otherwise each player tap posts a TicketHolder, and a tap on infoRow1 loads the tie and
     * opens its matches.
     */
    private void bindActions(Match2 match, ViewHolder holder){

        if(clubMode){

            if(match.pair1 != null && match.pair1.player1 != null && match.pair1.player1.team != null) {
                holder.player1Name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openResultPlayer(match, match.pair1.player1);
                    }
                });
            }
            if(match.pair2 != null && match.pair2.player1 != null && match.pair2.player1.team != null) {
                holder.player2Name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openResultPlayer(match, match.pair2.player1);
                    }
                });
            }
            if(match.pair1 != null && match.pair1.player2 != null && match.pair1.player2.team != null) {
                holder.player3Name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openResultPlayer(match, match.pair1.player2);
                    }
                });
            }
            if(match.pair2 != null && match.pair2.player2 != null && match.pair2.player2.team != null) {
                holder.player4Name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openResultPlayer(match, match.pair2.player2);
                    }
                });
            }
        }else {

            // These listeners are set without checks. The pair and player are read only when the
            // tap happens.
            holder.player1Name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ClientHolder.INSTANCE.getClient().post(new TicketHolder(match.pair1.player1));
                }
            });
            holder.player2Name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ClientHolder.INSTANCE.getClient().post(new TicketHolder(match.pair2.player1));
                }
            });
            holder.player3Name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ClientHolder.INSTANCE.getClient().post(new TicketHolder(match.pair1.player2));
                }
            });
            holder.player4Name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ClientHolder.INSTANCE.getClient().post(new TicketHolder(match.pair2.player2));
                }
            });

            // The row layout is captured so that the progress dialog can attach to it from inside
            // the callback.
            final RelativeLayout layout = holder.rowLayout;

            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The dialog is hidden in both callbacks, whether the call fails or the
                    // response is unsuccessful. Only a successful response opens
                    // TieMatchsActivity.
                    LoadingDialog.INSTANCE.showProgress(layout, activity, activity.getString(R.string.wait_load_club_ties_matchs));
                    ApiService.INSTANCE.getApi().getTieInterclub(match.tie.id).enqueue(new Callback<TieRef>() {

                        @Override
                        public void onResponse(@NonNull Call<TieRef> call, @NonNull Response<TieRef> response) {
                            if (response.isSuccessful()) {

                                Intent intent = new Intent(activity, TieMatchsActivity.class);

                                Gson gson = new Gson();
                                intent.putExtra("tie", gson.toJson(response.body().tie));
                                // SINGLE_TOP with CLEAR_TOP reuses an existing TieMatchsActivity
                                // on the stack instead of stacking a new one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                            }
                            LoadingDialog.INSTANCE.hideProgress();
                        }

                        @Override
                        public void onFailure(@NonNull Call<TieRef> call, @NonNull Throwable t) {
                            LoadingDialog.INSTANCE.hideProgress();
                        }
                    });
                }
            };

            holder.infoRow1.setOnClickListener(onClickListener);
        }
    }

    /**
     * Rebuilds items with a time header before each distinct tie.schedule value. For example, ids
     * a and b at 900 and c at 1000 give [a,a,b,c,c] with headers {0,3}. A null list returns before
     * headerPositions is reset, so the previous schedule stays.
     */
    private void buildSchedule(final List<Match2> matches) {

        if(matches == null) return;

        final List<Match2> mySchedule = new ArrayList<>();
        // Headers are recomputed from scratch, so indexes from an earlier build do not leak into
        // this one.
        headerPositions = new TreeSet<>();

        // trie des matchs par date de tie
        Collections.sort(matches, new Comparator() {
            // Orders the matches by tie.schedule ascending. The sort works on the caller's list in
            // place.
            public int compare(Object o1, Object o2) {

                Match2 p1 = (Match2) o1;
                Match2 p2 = (Match2) o2;

                return compareTimes(p1, p2);
            }

            public int compareTimes(Match2 p1, Match2 p2) {
                return Integer.parseInt(String.valueOf(p1.tie.schedule - p2.tie.schedule));
            }
        });

        for (int i = 0; i < matches.size(); i++) {

            Match2 current = matches.get(i);

            // The header and the first row are the same Match2 object. getView tells them apart
            // only by headerPositions.
            if (i == 0) { // initialise la premiere date
                mySchedule.add(current);
                headerPositions.add(mySchedule.size() - 1);
                mySchedule.add(current);
                continue;
            }

            String dateTestString = String.valueOf(current.tie.schedule);

            int matchWithSameDateCount = 0;
            boolean stop = false;
            boolean hasSameDate = false;
            boolean alreadyScheduled = false;

            // The scan counts entries up to the end of the run sharing this match's date: the
            // entries before the run plus the run itself. It breaks early on the same matchId, or
            // when a different date follows the run.
            for (int j = 0; j < mySchedule.size(); j++) {

                // The header copy has the same matchId, so a match that appears twice in the input
                // is added only once.
                if (current.matchId.equals(mySchedule.get(j).matchId)) {
                    alreadyScheduled = true;
                    break;
                }

                String dateString = String.valueOf(mySchedule.get(j).tie.schedule);

                if (dateString.equals(dateTestString)) {
                    hasSameDate = true;
                    matchWithSameDateCount++;
                    continue;
                }

                if (!hasSameDate) {
                    matchWithSameDateCount++;
                    continue;
                }

                // A different date after the run means the run is in the middle of the list. The
                // count is then the index just past the run.
                stop = true;
                break;
            }

            if (alreadyScheduled) { // match déjà présent
                continue;
            }

            // Inserting at the count keeps same-date matches next to each other, after the
            // existing header.
            if (stop) { // insertion au milieu du bon groupe
                mySchedule.add(matchWithSameDateCount, current);
            } else if (matchWithSameDateCount == mySchedule.size()) {

                // When the scan reached the end, the last entry decides. The same date extends the
                // final group, and a different date opens a new header/row pair.
                int lastIndex = matchWithSameDateCount - 1;
                String dateString = String.valueOf(mySchedule.get(lastIndex).tie.schedule);
                if(dateString.equals(dateTestString)){ // ajout à la fin du groupe
                    mySchedule.add(current);
                }else {
                    // nouvelle entête + ajout à la ligne
                    mySchedule.add(current);
                    headerPositions.add(mySchedule.size() - 1);
                    mySchedule.add(current);
                }
            } else { // ajout à la fin du bon groupe
                mySchedule.add(matchWithSameDateCount, current);
            }
        }
        // Only items changes here. allItems keeps whatever the constructor or updateItems stored.
        items = mySchedule;
    }

    /**
     * In schedule mode the list is rebuilt through buildSchedule. Otherwise items takes the given
     * list itself and allItems takes a copy, which throws on null, and grouping is re-applied with
     * the current flags. The list is refreshed in both cases.
     */
    public void updateItems(List<Match2> matches) {

        if(this.scheduleMode){
            buildSchedule(matches);
        }else {
            this.items = matches;
            this.allItems = new ArrayList<>(this.items);

            if(groupByEvent){
                applyGrouping(null);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds one row's looked-up views. Fields that are not in the inflated layout stay null:
     * schedule rows have no set, case or info-row cells, and header rows have only player1Name.
     */
    private static class ViewHolder {

        private ButtonIcoMoon eventButton;

        private RelativeLayout rowLayout;
        private LinearLayout infoRow1;
        private LinearLayout infoRow0;

        private TextView caseText0;
        private TextView caseText1;
        private TextView caseText2;
        private TextView caseText3;

        private TextView player1Name;
        private TextView player2Name;
        private TextView player3Name;
        private TextView player4Name;

        private TextView points1;
        private TextView points2;
        private TextView points3;
        private TextView points4;

        private TextView rank1;
        private TextView rank2;
        private TextView rank3;
        private TextView rank4;

        // SCHEDULE
        private TextView drawText;
        private TextView serieText;
        private TextView roundText;
        private TextView courtText;
        private TextView matchNumber;

        /**
         * The first digit is the side, 1 for pair1's row next to player1Name and 2 for pair2's
         * row, and the second digit is the set number from 1 to 3.
         */
        private TextView set11Text, set12Text, set13Text, set21Text, set22Text, set23Text;
    }
}

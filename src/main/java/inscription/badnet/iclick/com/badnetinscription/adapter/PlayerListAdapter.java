/*
 * Supplies the rows of a list from which one participant is picked for a Seeding. Each constructor
 * narrows the given participants with buildPlayerList, using the discipline and the genders
 * already in the Seeding. It then drops the other slot's player and puts a null entry first.
 * getView renders that null entry as a green row naming the current slot's player. `players` keeps
 * the narrowed list, and `visiblePlayers` is a copy that filter rebuilds from it on every search.
 * selectionMode swaps the roles of player1 and player2: when true, player1 is removed from the
 * candidates and player2 is named on the null row; when false, the reverse.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.Seeding;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter listing the players that can be chosen for a composition
 */

public class PlayerListAdapter extends BaseAdapter {

    /**
     * Original player list
     */
    private List<Participant> players;

    /**
     * Filtered player list
     */
    private List<Participant> visiblePlayers;

    /**
     * View inflater
     */
    private LayoutInflater inflater;

    /**
     * Context
     */
    private Context context;

    /**
     * Composition to complete
     */
    private Seeding composition;

    /**
     * Selection mode
     */
    private boolean selectionMode;

    /**
     * Constructor with original player list
     *
     * @param ctx     context
     * @param players player list
     */

    public PlayerListAdapter(Context ctx, List<Participant> players, Seeding composition) {

        // Fields are assigned before the lists are built because buildPlayerList reads
        // this.composition and this.selectionMode; in this constructor selectionMode keeps its
        // default of false.
        this.context = ctx;
        this.composition = composition;

        // Setting original list
        if (players == null) {
            // A null player list gives two empty lists with no leading null row. This is the only
            // way getCount reaches its empty-message case, since buildPlayerList always inserts
            // that row and filter keeps it.
            this.players = new ArrayList<>();
            this.visiblePlayers = new ArrayList<>();
        } else {
            // composition must be non-null here, because buildPlayerList reads
            // composition.discipline.id straight away.
            this.players = buildPlayerList(this.composition, players);
            // A separate copy is needed because filter clears visiblePlayers and refills it from
            // players; sharing one list would lose the source on the first search.
            this.visiblePlayers = new ArrayList<>(this.players);
        }
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Constructor with selection information
     */
    public PlayerListAdapter(Context ctx, List<Participant> players, Seeding composition, boolean selectionMode) {

        this.context = ctx;
        this.composition = composition;
        // Assigned before buildPlayerList runs below, so the gender narrowing and the removal of
        // the other slot's player follow this mode.
        this.selectionMode = selectionMode;

        // Setting original list
        if (players == null) {
            this.players = new ArrayList<>();
            this.visiblePlayers = new ArrayList<>();
        } else {
            this.players = buildPlayerList(this.composition, players);
            this.visiblePlayers = new ArrayList<>(this.players);
        }
        this.inflater = LayoutInflater.from(this.context);
    }


    @Override
    public int getCount() {
        // If no results
        if (this.visiblePlayers.size() == 0) {
            // Reports one row for an empty list so getView can show the "no players found" message
            // instead of an empty list.
            return 1;
        }
        return this.visiblePlayers.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.visiblePlayers.size() == 0) {
            // null here marks the message row; for a non-empty list, position 0 also returns null,
            // because that is the leading empty-choice entry.
            return null;
        }
        return this.visiblePlayers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it refers to a different participant after each filter
        // call.
        return position;
    }

    public static class ViewHolder {
        public RelativeLayout rowLayout;
        TextView playerName;
        TextView pointsDouble;
        TextView pointsMixed;
        TextView pointsSingle;
        TextView rankingSingle;
        TextView rankingDouble;
        TextView rankingMixed;
        View beginItem;
        ButtonIcon favoriteButton;
        LinearLayout rankLayout;
        public TextView emptyText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh holder and a freshly inflated layout are made on every call; convertView is not
        // reused, and the stored tag is not read back in this class.
        final ViewHolder holder = new ViewHolder();

        // If no results
        if (this.visiblePlayers.size() == 0) {

            View noResult = inflater.inflate(R.layout.cartouche_empty, null);

            holder.emptyText = noResult.findViewById(R.id.empty);
            holder.emptyText.setText(this.context.getString(R.string.team_no_players_find));
            noResult.setTag(holder);
            return noResult;

        } else {

            convertView = inflater.inflate(R.layout.cartouche_player, null);


            // inflate the textview layout from the XML
            holder.playerName = convertView.findViewById(R.id.player_name);
            holder.rowLayout = convertView.findViewById(R.id.layout);
            holder.pointsDouble = convertView.findViewById(R.id.points_double);
            holder.pointsMixed = convertView.findViewById(R.id.points_mixed);
            holder.pointsSingle = convertView.findViewById(R.id.points_single);
            holder.rankingSingle = convertView.findViewById(R.id.ranking_single);
            holder.rankingDouble = convertView.findViewById(R.id.ranking_double);
            holder.rankingMixed = convertView.findViewById(R.id.ranking_mixed);
            holder.beginItem = convertView.findViewById(R.id.begin_item);
            holder.rankLayout = convertView.findViewById(R.id.linear_rank);
            holder.favoriteButton = convertView.findViewById(R.id.fav_button);

            // store the holder with the view
            convertView.setTag(holder);

            // Set values on row
            Participant player = this.visiblePlayers.get(position);
            String fullName;
            if (player != null) {
                // The trailing space stays in fullName, so the spans start right after it and
                // colour and shrink only the category. For example, "Ann Lee " has length 8, so
                // indexes 8 to the end become blue at 70% size.
                fullName = player.member.displayName() + " ";
                String playerCategory = player.member.categoryAge.name;
                SpannableString str = new SpannableString(fullName + playerCategory);
                str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.fontBlue)), fullName.length(), str.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                str.setSpan(new RelativeSizeSpan(0.70f), fullName.length(), str.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.playerName.setText(str);
                holder.pointsDouble.setText(AppUtils.formatNumber(player.rank.pointsDouble));
                holder.pointsMixed.setText(AppUtils.formatNumber(player.rank.pointsMixed));
                holder.pointsSingle.setText(AppUtils.formatNumber(player.rank.pointsSingle));
                holder.rankingSingle.setText(player.rank.rankingSingle.name);
                holder.rankingDouble.setText(player.rank.rankingDouble.name);
                holder.rankingMixed.setText(player.rank.rankingMixed.name);
                holder.rankLayout.setVisibility(View.VISIBLE);


                // Rows alternate between two shades by even or odd position; any gender value
                // other than male gets the pink pair.
                if (player.member.gender == PaymentResultCodes.GENDER_MALE) {
                    if (position % 2 == 0) {
                        holder.beginItem.setBackgroundColor(ContextCompat.getColor(this.context, R.color.cartBlueOdd));
                    } else {
                        holder.beginItem.setBackgroundColor(ContextCompat.getColor(this.context, R.color.cartBlueEven));
                    }
                } else {
                    // Changing background color
                    if (position % 2 == 0) {
                        holder.beginItem.setBackgroundColor(ContextCompat.getColor(this.context, R.color.cartPinkOdd));
                    } else {
                        holder.beginItem.setBackgroundColor(ContextCompat.getColor(this.context, R.color.cartPinkEven));
                    }
                }

                holder.favoriteButton.setVisibility(View.GONE);
            } else {
                // The leading null entry: rank and points are hidden, and the name field carries a
                // message instead of a name.
                holder.beginItem.setBackgroundColor(ContextCompat.getColor(this.context, R.color.green));
                holder.rankLayout.setVisibility(View.INVISIBLE);
                holder.pointsDouble.setVisibility(View.GONE);
                holder.pointsMixed.setVisibility(View.GONE);
                holder.pointsSingle.setVisibility(View.GONE);
                holder.rankingSingle.setVisibility(View.GONE);
                holder.rankingMixed.setVisibility(View.GONE);
                holder.rankingDouble.setVisibility(View.GONE);
                holder.favoriteButton.setVisibility(View.GONE);

                // The message names the Seeding's player for the slot that this mode does not
                // remove: player2 when selectionMode is true, player1 otherwise; {VAR} is replaced
                // with that display name.
                if (this.selectionMode) {
                    if (this.composition.player2 == null || this.composition.player2.member == null) {
                        holder.playerName.setText(this.context.getString(R.string.team_compo_no_player));
                    } else {
                        holder.playerName.setText(this.context.getString(R.string.team_compo_no_select_player).replace("{VAR}", this.composition.player2.member.displayName()));
                    }
                } else {
                    if (this.composition.player1 == null) {
                        holder.playerName.setText(this.context.getString(R.string.team_compo_no_player));
                    } else {
                        holder.playerName.setText(this.context.getString(R.string.team_compo_no_select_player).replace("{VAR}", this.composition.player1.member.displayName()));
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Method called for search view
     */
    public void filter(String filterText) {
        // Matching is a case-insensitive substring test on displayName. filterText must be
        // non-null. Empty text restores the full narrowed list, including its null row.
        String charText = filterText.toLowerCase();
        this.visiblePlayers.clear();
        if (charText.length() == 0) {
            this.visiblePlayers.addAll(this.players);
        } else {

            // Keep the empty row on top
            if (!this.players.isEmpty()) {
                // Index 0 is the null row inserted by buildPlayerList, so it stays first in every
                // filtered result; the loop skips null entries, so that row is not added twice.
                this.visiblePlayers.add(this.players.get(0));
            }
            for (Participant player : this.players) {
                if (player != null && player.member.displayName().toLowerCase().contains(charText)) {
                    this.visiblePlayers.add(player);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Filter the player list and remove objects
     *
     * @param playersList All players
     * @param composition Composition to use
     * @return The list of players filtered
     */
    private List<Participant> buildPlayerList(Seeding composition, List<Participant> playersList) {

        // Create a temporary list to return
        List<Participant> returnedList = new ArrayList<Participant>();

        // Filtering to add players according to the composition category
        if (composition.discipline.id == PaymentResultCodes.DISCIPLINE_WOMEN_DOUBLE || composition.discipline.id == PaymentResultCodes.DISCIPLINE_WOMEN_SINGLE) {
            // Single and double disciplines keep one gender. A discipline id that matches none of
            // these branches leaves returnedList empty, so only the null row is returned.
            returnedList = filterByCategory(playersList, PaymentResultCodes.GENDER_FEMALE);
        } else if (composition.discipline.id == PaymentResultCodes.DISCIPLINE_MEN_DOUBLE || composition.discipline.id == PaymentResultCodes.DISCIPLINE_MEN_SINGLE) {
            returnedList = filterByCategory(playersList, PaymentResultCodes.GENDER_MALE);
        } else if (composition.discipline.id == PaymentResultCodes.DISCIPLINE_MIXED) {
            // Filtering depending of already added players
            if (composition.player1 == null && composition.player2 == null) {
                // Mixed with nobody chosen yet: every given participant stays a candidate, with no
                // gender check.
                returnedList.addAll(playersList);
            } else if (composition.player1 != null && composition.player2 != null) {
                // Both slots filled: candidates share the gender of player2 when selectionMode is
                // true, and of player1 otherwise.
                if (selectionMode) {
                    if (composition.player2.member.gender == PaymentResultCodes.GENDER_FEMALE) {
                        returnedList = filterByCategory(playersList, PaymentResultCodes.GENDER_FEMALE);
                    } else {
                        returnedList = filterByCategory(playersList, PaymentResultCodes.GENDER_MALE);
                    }
                } else {
                    if (composition.player1.member.gender == PaymentResultCodes.GENDER_FEMALE) {
                        returnedList = filterByCategory(playersList, PaymentResultCodes.GENDER_FEMALE);
                    } else {
                        returnedList = filterByCategory(playersList, PaymentResultCodes.GENDER_MALE);
                    }
                }
            } else if ((composition.player1 != null && composition.player1.member.gender == PaymentResultCodes.GENDER_MALE)
                    || (!selectionMode && composition.player2 != null && composition.player2.member != null && composition.player2.member.gender == PaymentResultCodes.GENDER_MALE)) {
                // Only one player set: a male player calls for women, and every other case here
                // yields men.
                returnedList = filterByCategory(playersList, PaymentResultCodes.GENDER_FEMALE);
            } else {
                // Example: player1 null, player2 male, selectionMode true. The first test fails on
                // player1, and the second requires !selectionMode, so men are returned.
                returnedList = filterByCategory(playersList, PaymentResultCodes.GENDER_MALE);
            }
        }

        // Removing selected players
        if (selectionMode && composition.player1 != null) {
            // List.remove(Object) removes the first entry equal to that Participant; if it is not
            // in the list, nothing changes.
            returnedList.remove(composition.player1);
        } else if (!selectionMode && composition.player2 != null) {
            returnedList.remove(composition.player2);
        }

        // Add a null object for empty row
        returnedList.add(0, null);

        // Index 0 of the returned list is always null; getView and filter both rely on that
        // position.
        return returnedList;
    }

    /**
     * Filtering a list by gender
     *
     * @param playersList List to filter
     * @param category    The gender required
     * @return The filtered list
     */
    private List<Participant> filterByCategory(List<Participant> playersList, int category) {

        // playersList must not contain null entries, because player.member is read before any null
        // check; entries whose member is null are skipped.
        List<Participant> returnedList = new ArrayList<Participant>();

        for (Participant player : playersList) {
            if (player.member != null && player.member.gender == category) {
                returnedList.add(player);
            }
        }

        return returnedList;
    }
}

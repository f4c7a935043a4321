/*
 * Lists Player members for a list view and shows a single no-member row when the list is empty.
 * The constructor orders the list once: male members first and the rest after, each group by last
 * name ignoring case. Each row shows the player's display name followed by a smaller blue
 * association name, over a divider stripe. The stripe's colour family follows gender and its shade
 * alternates by position. setMembers swaps in a new list afterwards without redoing that ordering.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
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
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemberAdapter extends BaseAdapter {

    private Context ctx;
    protected List<Player> members;

    private LayoutInflater inflater;

    public MemberAdapter(Context ctx, List<Player> members) {
        this.ctx = ctx;
        this.inflater = LayoutInflater.from(this.ctx);

        // A null list becomes empty, so the size checks below work from construction on.
        if (members == null)
            this.members = new ArrayList<>();
        else
            this.members = members;

        // male members first, each group sorted by last name
        List<Player> maleMembers = new ArrayList();
        List<Player> femaleMembers = new ArrayList();

        // Every player whose gender is not GENDER_MALE, whatever the value, goes to the second
        // group.
        for (int i = 0; i < this.members.size(); ++i)
        {
            if (this.members.get(i).gender == PaymentResultCodes.GENDER_MALE)
                maleMembers.add(this.members.get(i));
            else
                femaleMembers.add(this.members.get(i));
        }

        // Sorting compares lastName case-insensitively, so every lastName must be non-null.
        // Collections.sort is stable, so equal names keep their input order.
        Collections.sort(maleMembers, (new Comparator<Object>() {
            @Override
            public int compare(Object h1, Object h2) {
                return compareByName((Player) h1, (Player) h2);
            }

            public int compareByName(Player p1, Player p2) {
                return p1.lastName.compareToIgnoreCase(p2.lastName);
            }
        }));

        Collections.sort(femaleMembers, (new Comparator<Object>() {
            @Override
            public int compare(Object h1, Object h2) {
                return compareByName((Player) h1, (Player) h2);
            }

            public int compareByName(Player p1, Player p2) {
                return p1.lastName.compareToIgnoreCase(p2.lastName);
            }
        }));

        // The result is a new list held by the adapter; the list passed in is only read, never
        // reordered.
        this.members = maleMembers;
        this.members.addAll(femaleMembers);
    }

    @Override
    public int getCount() {

        // An empty list reports one row for the placeholder, and getItem returns null for that
        // row.
        if (this.members.size() == 0)
            return 1;
        return this.members.size();
    }

    @Override
    public Object getItem(int i) {

        if (this.members.size() == 0)
            return null;
        return this.members.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (this.members.size() == 0) {
            View cartouche = this.inflater.inflate(R.layout.cartouche_empty, null);
            TextView empty = (TextView) cartouche.findViewById(R.id.empty);
            empty.setText(this.ctx.getString(R.string.search_no_member));
            return cartouche;
        }

        // Each member row is inflated anew and convertView is ignored, so no recycled view carries
        // state over from another row.
        View cartouche = this.inflater.inflate(R.layout.cartouche_member, null);

        ViewHolder holder = new ViewHolder();

        holder.playerName = (TextView) cartouche.findViewById(R.id.player_name);
        holder.layout = (RelativeLayout) cartouche.findViewById(R.id.layout);
        holder.divider = cartouche.findViewById(R.id.begin_item);
        holder.rankLayout = (LinearLayout) cartouche.findViewById(R.id.linear_rank);

        cartouche.setTag(holder);

        if (this.members.size() == 0) {
            holder.playerName.setText(this.ctx.getString(R.string.search_no_member));
            holder.rankLayout.setVisibility(View.GONE);
        }
        else
        {
            // The background is cleared to fully transparent (ARGB 0) before the divider is
            // coloured.
            holder.layout.setBackgroundColor(0x00000000);

            Player item = this.members.get(position);
            // Male rows use the blue pair and all others the pink pair. Within each pair, even
            // positions get the Odd shade and odd positions the Even shade.
            if (item.gender == PaymentResultCodes.GENDER_MALE)
            {
                if (position%2 == 0)
                    holder.divider.setBackgroundColor(ContextCompat.getColor(this.ctx, R.color.cartBlueOdd));
                else
                    holder.divider.setBackgroundColor(ContextCompat.getColor(this.ctx, R.color.cartBlueEven));
            }
            else
            {
                if (position%2 == 0)
                    holder.divider.setBackgroundColor(ContextCompat.getColor(this.ctx, R.color.cartPinkOdd));
                else
                    holder.divider.setBackgroundColor(ContextCompat.getColor(this.ctx, R.color.cartPinkEven));
            }
            SpannableString spanStr;
            // The trailing space keeps the association name apart, and the spans split at
            // playerTxt.length(). For example, a 9-character display name gives a playerTxt of
            // length 10, so a 4-letter association spans 10 to 14 and shows blue at 70% size.
            String playerTxt = item.displayName() + " ";
            String assoTxt = "";
            if (item.assoName != null)
                assoTxt = item.assoName;
            spanStr = new SpannableString(playerTxt + assoTxt);
            spanStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.ctx, R.color.black)), 0, playerTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.ctx, R.color.fontBlue)), playerTxt.length(), assoTxt.length() + playerTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new RelativeSizeSpan(0.7f), playerTxt.length(), assoTxt.length() + playerTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.playerName.setText(spanStr);
        }

        return cartouche;
    }

    /**
     * Replaces the list and refreshes the view. The new list is shown in the order given, without
     * the constructor's gender grouping and name sort.
     */
    public void setMembers(List<Player> members)
    {
        this.members = members;
        notifyDataSetChanged();
    }

    public static class ViewHolder
    {
        TextView playerName;
        View divider;
        public RelativeLayout layout;
        LinearLayout rankLayout;
    }
}

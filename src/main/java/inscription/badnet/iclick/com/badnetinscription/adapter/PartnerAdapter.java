/*
 * Backs a partner picker whose first row is a fixed prompt entry and whose following rows are
 * candidate partners. Each partner row shows the display name plus a smaller blue association
 * name. Positions are shifted by one against the list, so getCount, getItem and getView all add or
 * subtract that offset. filterPartners rebuilds the list from the session user's gender and
 * licence and the double type given at construction, then refreshes the view.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.ArrayList;
import java.util.List;

public class PartnerAdapter extends BaseAdapter {

    private Context ctx;
    protected List<Player> partners;
    /**
     * The double type is compared against MEN_DOUBLES and WOMEN_DOUBLES in filterPartners; it is
     * set once, in the constructor.
     */
    private int filterMode;

    private LayoutInflater inflater;

    public PartnerAdapter(Context ctx, List<Player> partners, int filterMode) {
        this.ctx = ctx;
        this.inflater = LayoutInflater.from(this.ctx);
        this.partners = partners;
        this.filterMode = filterMode;

        if (this.partners == null)
            this.partners = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // One extra row holds the prompt at position 0, so an empty list still shows that row. For
        // example, 3 partners give a count of 4.
        return this.partners.size()+1;
    }

    @Override
    public Object getItem(int i) {
        // Position 0 has no partner and yields null; position i maps to partners index i - 1.
        return i == 0 ? null : this.partners.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.cartouche_partner, null);

            holder = new PartnerAdapter.ViewHolder();

            holder.partnerName = (TextView) convertView.findViewById(R.id.partner_name);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text colour is set on both branches because a recycled row may have been either the
        // prompt or a partner before.
        if (i == 0)
        {
            int color = ContextCompat.getColor(this.ctx, R.color.fontBlue);
            holder.partnerName.setTextColor(color);
            holder.partnerName.setText(this.ctx.getString(R.string.inscription_search_partner_inscription));
        }
        else
        {
            int color = ContextCompat.getColor(this.ctx, R.color.black);
            holder.partnerName.setTextColor(color);

            // Offset by one for the prompt row; for example, position 2 shows partners index 1.
            Player item = this.partners.get(i-1);

            holder.partnerName.setText(item.displayName());

            SpannableString spanStr;
            String playerTxt = item.displayName() + " ";
            String assoTxt = "";
            if (item.assoName != null)
                assoTxt = item.assoName;
            // The player text and its trailing space are black; from playerTxt.length() onward,
            // the association name is blue at 70% size.
            spanStr = new SpannableString(playerTxt + assoTxt);
            spanStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.ctx, R.color.black)), 0, playerTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.ctx, R.color.fontBlue)), playerTxt.length(), assoTxt.length() + playerTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new RelativeSizeSpan(0.7f), playerTxt.length(), assoTxt.length() + playerTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.partnerName.setText(spanStr);
        }

        return convertView;
    }

    public List<Player> filterPartners(List<Player> partners) {

        // Without a logged-in user, the given list is used unfiltered.
        if (Session.INSTANCE.getUser() == null) {
            this.partners = partners;
            notifyDataSetChanged();
            return this.partners;
        }

        // A fresh list is built, so the caller's list is left unchanged.
        this.partners = new ArrayList<>();

        int genderMe = Session.INSTANCE.getUser().member.gender;
        String licenceMe = Session.INSTANCE.getUser().member.licence;
        for (int i = 0; i < partners.size(); ++i)
        {
            // Entries whose licence equals the user's own are left out, so the user never appears
            // as a candidate.
            if (licenceMe.equals(partners.get(i).licence))
                continue;

            // Gender filtering applies only when the user's gender matches the double type. A male
            // user in men's doubles keeps male players, a female user in women's doubles keeps
            // female players, and every other combination keeps everyone.
            if (genderMe == PaymentResultCodes.GENDER_MALE && this.filterMode == PaymentResultCodes.MEN_DOUBLES)
            {
                if (partners.get(i).gender == PaymentResultCodes.GENDER_MALE)
                    this.partners.add(partners.get(i));
            }
            else if (genderMe == PaymentResultCodes.GENDER_FEMALE && this.filterMode == PaymentResultCodes.WOMEN_DOUBLES)
            {
                if (partners.get(i).gender == PaymentResultCodes.GENDER_FEMALE)
                    this.partners.add(partners.get(i));
            }
            else
                this.partners.add(partners.get(i));
        }

        notifyDataSetChanged();
        return this.partners;
    }

    public static class ViewHolder {
        public TextView partnerName;
    }
}

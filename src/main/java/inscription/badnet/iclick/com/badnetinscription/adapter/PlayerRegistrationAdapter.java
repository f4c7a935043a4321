/*
 * Feeds a list view with one row per tournament participant, or a single placeholder row when the
 * participant list is null or empty. getCount and getView test the same null-or-empty condition,
 * so the count of 1 always pairs with the placeholder. For a real participant, getView reuses or
 * inflates a row and caches its views in a ViewHolder. It then writes the coloured name line and,
 * for each inscription draw, fills the single, double or mixed line and its convocation. The
 * shared Tournament settings decide two things: whether draw names are shown or replaced by the
 * yes string, and whether convocations are hidden.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionDraw;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.IconTextView;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.List;

/**
 * Adapter over a participant list that it stores without copying, so changes to that list show up
 * on the next redraw.
 */
public class PlayerRegistrationAdapter extends BaseAdapter {
	// attributes
	protected List<Participant> items;
    /**
     * May be null; then draw names and waiting positions are shown as they are, and every
     * convocation line is hidden.
     */
    private Tournament          settings;
	private Context context;
	private LayoutInflater inflater;

    /**
     * Constructor
     *
     */
	public PlayerRegistrationAdapter(Context context, List<Participant> items, Tournament settings) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
        this.settings = settings;
	}

    /**
     * Count method
     *
     */
	@Override
	public int getCount() {
		// A null or empty list still yields one row, so the empty-message placeholder built in
		// getView is displayed instead of a blank list.
		if (this.items == null) return 1;
		return (this.items.size() != 0 ? this.items.size() : 1);
	}

    /**
     * GetItem method
     *
     */
	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

    /**
     * GetItemId method
     *
     */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and are not tied to a
		// participant.
		return position;
	}

	/**
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    if (this.items == null || this.items.size() == 0) {
            // The placeholder is inflated fresh on each call and gets no ViewHolder tag, which is
            // why the reuse test below checks the tag type.
            View row = this.inflater.inflate(R.layout.cartouche_empty, null);
            ((TextView) row.findViewById(R.id.empty)).setText(this.context.getString(R.string.event_participants_empty));
            return row;
        } else {
    		View row = convertView;
    		ViewHolder holder;

    		// A recycled view is reused only if its tag is a ViewHolder; a recycled placeholder
    		// row has no such tag and is replaced by a newly inflated player row.
    		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
    			row = this.inflater.inflate(R.layout.cartouche_player_regi, null);
    			
    			holder = new ViewHolder();
				holder.playerName = (TextView) row.findViewById(R.id.player_name);
                holder.status = (IconTextView) row.findViewById(R.id.status);
                holder.singleConvoc = (TextView) row.findViewById(R.id.single_convoc);
                holder.doubleConvoc = (TextView) row.findViewById(R.id.double_convoc);
                holder.mixedConvoc = (TextView) row.findViewById(R.id.mixed_convoc);
                holder.singleInscription = (TextView) row.findViewById(R.id.single_inscription);
                holder.doubleInscription = (TextView) row.findViewById(R.id.double_inscription);
                holder.mixedInscription = (TextView) row.findViewById(R.id.mixed_inscription);

	            row.setTag(holder);
    		} else {
    			holder = (ViewHolder)convertView.getTag();
    		}
    		
    		Participant item = this.items.get(position);

            // init views
            holder.singleConvoc.setVisibility(View.GONE);
            holder.doubleConvoc.setVisibility(View.GONE);
            holder.mixedConvoc.setVisibility(View.GONE);
            holder.singleInscription.setVisibility(View.GONE);
            holder.doubleInscription.setVisibility(View.GONE);
            holder.mixedInscription.setVisibility(View.GONE);

            // construction playerName
            String name = item.member.displayName()+" ";
            String club = "";
            // The club and the three rankings (single, double, mixed) are appended only when the
            // participant has a team; the rank object is dereferenced in that case only.
            if(item.team!=null){
                club = item.team.getLabel()+" ("+item.rank.rankingSingle.toString()+", "+item.rank.rankingDouble.toString()+", "+item.rank.rankingMixed.toString()+")";
            }
            SpannableString text = new SpannableString(name+club);
            // The name part, including its trailing space, is white; the club part is light blue
            // at 70% size. For example, a name "Ann Lee " of 8 chars followed by a 20-char club
            // gives white 0..8 and blue 8..28.
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white) ), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fontBlueClear) ), name.length(), name.length()+club.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            text.setSpan(new RelativeSizeSpan(0.7f), name.length(), name.length()+club.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.playerName.setText(text);

            //construction inscription
            holder.status.setTextSize(this.context.getResources().getDimension(R.dimen.size_little));
            holder.status.setVisibility(View.GONE);
            int blue = ContextCompat.getColor(context, R.color.fontBlueClear);
            int white = ContextCompat.getColor(context, R.color.white);
            int red = ContextCompat.getColor(context, R.color.red);

            // One pass per draw. The null check sits in the loop condition, so a null draw list
            // just leaves all lines hidden. Two draws in the same discipline group write the same
            // views, so the later one wins.
            for (int i = 0; item.inscription.inscriptionDraws != null && i < item.inscription.inscriptionDraws.size(); i++) {
                InscriptionDraw inscription = item.inscription.inscriptionDraws.get(i);
                int disciplineId = inscription.draw.discipline.id;
                SpannableString convoc = null;

                // The convocation text is built only when a place is known; it combines the place
                // with the hour-minute and day-month of the draw date.
                if(inscription.place!=null){
                    String date = DateUtils.formatDayMonth(inscription.date);
                    convoc = AppUtils.buildConvocationText(inscription.place, DateUtils.formatHourMinute(inscription.date), date,context);
                }

                // These three ids select the single line and the next two select the double line.
                // Every other discipline id, unknown ones included, falls through to the mixed
                // branch.
                if(disciplineId==PaymentResultCodes.DISCIPLINE_SINGLE_MEN || disciplineId==PaymentResultCodes.DISCIPLINE_SINGLE_WOMEN || disciplineId==PaymentResultCodes.DISCIPLINE_SINGLE_OPEN){
                    // SINGLE
                    holder.singleInscription.setVisibility(View.VISIBLE);

                    String label = this.context.getString(R.string.match_single)+" : ";
                    String drawText = inscription.draw.name.toUpperCase();

                    // test si l'inscription se fait des le debut ou pre-inscription
                    if(this.settings != null && this.settings.inscriptionState != PaymentResultCodes.TOURNOI_FERME_INSCRI){
                        drawText = this.context.getString(R.string.global_yes);
                        inscription.waitPosition = 0;
                    }

                    // The waiting suffix is always built but is appended and coloured only when
                    // waitPosition is non-zero.
                    String wait = " ("+inscription.waitPosition+" "+this.context.getString(R.string.inscription_draw_waiting_list)+")";

                    String str = label + drawText;
                    if(inscription.waitPosition!=0) str += wait;

                    SpannableString inscriptionText = new SpannableString(str);

                    // Spans follow the concatenation order: label blue, draw white, wait red. With
                    // a 9-char label and a 2-char draw name, white covers 9..11 and red starts at
                    // 11.
                    inscriptionText.setSpan(new ForegroundColorSpan(blue), 0, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    inscriptionText.setSpan(new ForegroundColorSpan(white), label.length(), label.length()+drawText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    if(inscription.waitPosition!=0) inscriptionText.setSpan(new ForegroundColorSpan(red), label.length()+drawText.length(), label.length()+drawText.length()+wait.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    holder.singleInscription.setText(inscriptionText);

                    if(inscription.place!=null){
                        holder.singleConvoc.setVisibility(View.VISIBLE);
                        holder.singleConvoc.setText(convoc);
                    }
                } else if(disciplineId==PaymentResultCodes.DISCIPLINE_DOUBLE_MEN || disciplineId==PaymentResultCodes.DISCIPLINE_DOUBLE_WOMEN) {
                    // DOUBLE
                    holder.doubleInscription.setVisibility(View.VISIBLE);

                    String label = this.context.getString(R.string.match_double)+" : ";
                    String drawText = inscription.draw.name.toUpperCase() + " ";
                    String partnerText;
                    // Without a partner, the line reads as searching for a partner. With one,
                    // drawText gains the lowercase "with" word followed by a space, so the partner
                    // name starts right after it.
                    if(inscription.member==null){
                        partnerText = this.context.getString(R.string.global_in).toLowerCase()+" "+this.context.getString(R.string.inscription_search_partner).toLowerCase();
                    } else {
                        drawText = drawText + this.context.getString(R.string.global_with).toLowerCase()+" ";
                        partnerText = inscription.member.displayName();
                    }
                    String wait = " ("+inscription.waitPosition+" "+this.context.getString(R.string.inscription_draw_waiting_list)+")";

                    // test si l'inscription se fait des le debut ou pre-inscription
                    if(this.settings != null && this.settings.inscriptionState != PaymentResultCodes.TOURNOI_FERME_INSCRI){
                        drawText = this.context.getString(R.string.global_yes) + " ";
                        inscription.waitPosition = 0;
                        if(inscription.member==null){
                            partnerText = this.context.getString(R.string.global_in).toLowerCase()+" "+this.context.getString(R.string.inscription_search_partner).toLowerCase();
                        } else {
                            drawText = drawText + this.context.getString(R.string.global_with).toLowerCase()+" ";
                            partnerText = inscription.member.displayName();
                        }
                    }

                    String str = label + drawText + partnerText;
                    if(inscription.waitPosition!=0) str += wait;

                    SpannableString inscriptionText = new SpannableString(str);

                    inscriptionText.setSpan(new ForegroundColorSpan(blue), 0, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // The white span stops one character early so the trailing space of drawText stays
                    // uncoloured. For example, label "Double : " (9) and drawText "D1 with " (8) give
                    // white over 9..16 and blue from 17 for the partner name.
                    inscriptionText.setSpan(new ForegroundColorSpan(white), label.length(), label.length()+drawText.length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // The blue partner span starts at the full drawText length, just after the
                    // trailing space that the white span left out.
                    inscriptionText.setSpan(new ForegroundColorSpan(blue), label.length()+drawText.length(), label.length()+drawText.length()+partnerText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // Red runs from the end of the partner text to the end of the string, which is
                    // exactly the appended waiting suffix.
                    if(inscription.waitPosition!=0) inscriptionText.setSpan(new ForegroundColorSpan(red), label.length()+drawText.length()+partnerText.length(), str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    holder.doubleInscription.setText(inscriptionText);

                    if(inscription.place!=null){
                        holder.doubleConvoc.setVisibility(View.VISIBLE);
                        holder.doubleConvoc.setText(convoc);
                    }
                } else {
                    // MIXED
                    holder.mixedInscription.setVisibility(View.VISIBLE);

                    // Same layout and span arithmetic as the double branch, built from the mixed
                    // label and written to the mixed views.
                    String label = this.context.getString(R.string.match_mixed)+" : ";
                    String drawText = inscription.draw.name.toUpperCase() + " ";
                    String partnerText;
                    if(inscription.member==null){
                        partnerText = this.context.getString(R.string.global_in).toLowerCase()+" "+this.context.getString(R.string.inscription_search_partner).toLowerCase();
                    } else {
                        drawText = drawText + this.context.getString(R.string.global_with).toLowerCase()+" ";
                        partnerText = inscription.member.displayName();
                    }
                    String wait = " ("+inscription.waitPosition+" "+this.context.getString(R.string.inscription_draw_waiting_list)+")";

                    // test si l'inscription se fait des le debut ou pre-inscription
                    if(this.settings != null && this.settings.inscriptionState != PaymentResultCodes.TOURNOI_FERME_INSCRI){
                        drawText = this.context.getString(R.string.global_yes) + " ";
                        inscription.waitPosition = 0;
                        if(inscription.member==null){
                            partnerText = this.context.getString(R.string.global_in).toLowerCase()+" "+this.context.getString(R.string.inscription_search_partner).toLowerCase();
                        } else {
                            drawText = drawText + this.context.getString(R.string.global_with).toLowerCase()+" ";
                            partnerText = inscription.member.displayName();
                        }
                    }

                    String str = label + drawText + partnerText;
                    if(inscription.waitPosition!=0) str += wait;

                    SpannableString inscriptionText = new SpannableString(str);

                    inscriptionText.setSpan(new ForegroundColorSpan(blue), 0, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // As in the double line, white stops one character before the end of drawText
                    // so its trailing space is not coloured.
                    inscriptionText.setSpan(new ForegroundColorSpan(white), label.length(), label.length()+drawText.length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    inscriptionText.setSpan(new ForegroundColorSpan(blue), label.length()+drawText.length(), label.length()+drawText.length()+partnerText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    if(inscription.waitPosition!=0) inscriptionText.setSpan(new ForegroundColorSpan(red), label.length()+drawText.length()+partnerText.length(), str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    holder.mixedInscription.setText(inscriptionText);

                    if(inscription.place!=null){
                        holder.mixedConvoc.setVisibility(View.VISIBLE);
                        holder.mixedConvoc.setText(convoc);
                    }
                }

                // Runs after every draw and overrides any convocation shown above, so convocations
                // appear only when settings exist and publicConvoc is not CONV_OFF.
                if (this.settings == null || this.settings.publicConvoc == PaymentResultCodes.CONV_OFF) {
                    holder.mixedConvoc.setVisibility(View.GONE);
                    holder.doubleConvoc.setVisibility(View.GONE);
                    holder.singleConvoc.setVisibility(View.GONE);
                }
            }

    		// The same row object is returned whether it was recycled or newly inflated; its
    		// holder fields have been fully rewritten above.
    		return row;
    	}
	}

    /**
     * Holder class
     *
     */
	public static class ViewHolder {
		/**
		 * The views are looked up once when the row is inflated and kept here through the row tag,
		 * so a recycled row skips findViewById.
		 */
		public TextView playerName;
        private IconTextView status;
        private TextView singleConvoc;
        private TextView doubleConvoc;
        private TextView mixedConvoc;
        private TextView singleInscription;
        private TextView doubleInscription;
        private TextView mixedInscription;
	}
}

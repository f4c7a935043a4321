/*
 * Backs a list of tournament draws where each row shows the draw's stamp, an optional reason it
 * cannot be chosen, and a switch showing whether the user is registered. getSelectionMessage is
 * the central rule check, and both isEnabled and getView key off its result: an empty string when
 * the draw can be added, the literal "Pas bon" when it cannot but no reason is shown, or a
 * localized reason otherwise. Registration state comes from the registrations list, which
 * setRegistrations replaces before a rebind. Singles are toggled by posting an EventFlag on the
 * shared client, while doubles open DrawActivity with the registration serialized by Gson.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.registration.DrawActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Draw;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionDraw;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.model.Ranking;
import inscription.badnet.iclick.com.badnetinscription.model.RankingEntry;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;
import inscription.badnet.iclick.com.badnetinscription.utils.client.message.EventFlag;

import java.util.List;

import static inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes.DOUBLE_FEMALE;
import static inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes.DOUBLE_MALE;
import static inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes.DOUBLE_MIXED;
import static inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes.GENDER_FEMALE;
import static inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes.GENDER_MALE;
import static inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes.SINGLE_FEMALE;
import static inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes.SINGLE_MALE;

public class DrawAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    protected List<Draw> draws;
    /**
     * Copy of the selected club's Ranking. It supplies the user's age category and per-discipline
     * ranking entries, may still be null after the constructor, and is set by getView before each
     * row's message is computed.
     */
    private Ranking scoreSheet;
    /**
     * The logged-in user's member record; only its gender is read, in isCategoryAllowed.
     */
    private Player config;
    /**
     * Current registrations, matched by draw id in findRegistration but by Draw.equals in
     * isRegistered.
     */
    private List<InscriptionDraw> registrations;
    /**
     * Registration limit: once the list size reaches it, draws in a discipline that has no
     * registration yet are blocked.
     */
    private int maxSelected;
    /**
     * When true, every switch is disabled and all click and toggle handlers return at once.
     */
    private boolean readOnly;

    public DrawAdapter(final Context context, final List<Draw> draws, final List<InscriptionDraw> registrations, int maxSelected, boolean readOnly) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.draws = draws;

        // A null selected club throws here and the exception is swallowed, leaving scoreSheet null
        // until getView assigns an empty Ranking.
        try {
            this.scoreSheet = Session.INSTANCE.getSelectedClub().copy();
        } catch (NullPointerException ignored) {
        }
        this.config = Session.INSTANCE.getUser().member;
        this.registrations = registrations;
        this.maxSelected = maxSelected;
        this.readOnly = readOnly;
    }

    @Override
    public int getCount() {
        return this.draws.size();
    }

    @Override
    public Object getItem(int i) {
        return this.draws.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Linear search by draw id, so the first registration for the row's draw wins. Callers always
     * get a non-null object back.
     */
    public InscriptionDraw findRegistration(int position) {
        for(int i = 0; i < this.registrations.size(); ++i) {
            if(this.registrations.get(i).draw.id.equals(this.draws.get(position).id)) {
                return this.registrations.get(i);
            }
        }

        // An unregistered draw is wrapped in a fresh InscriptionDraw with a null second argument,
        // so callers can still read draw and discipline.
        return new InscriptionDraw(this.draws.get(position), null);
    }

    /**
     * Checks run in a fixed order and the first failure decides the text: closed draw,
     * registration limit, already registered, gender, age category, points, rank, ranking range. A
     * registered draw therefore never returns "", which is why getView tests isRegistered
     * separately to keep its switch usable.
     */
    public String getSelectionMessage(final int position) {
        Draw draw = this.draws.get(position);
        // Read before any check, so scoreSheet must already be set. getView guarantees this for
        // rows it binds.
        RankingEntry rankingEntry = this.scoreSheet.getRankingFor(draw.discipline);

        // Closed draws are tested first, so they show the closed message even when the user is
        // registered in them.
        if(draw.isClose) return this.context.getString(R.string.inscription_draw_close);
        else if(registrations.size() == maxSelected && hasRegistration(draw)) return "Pas bon";
        else if (isRegistered(draw)) return "Pas bon";
        else if(!isCategoryAllowed(draw)) return "Pas bon";
        else if(!this.inCategoryRange(draw)) {
            // When both age bounds exist the combined message is used. For example min id 2, max
            // id 4 and player id 5 gives "{VAR1}" and "{VAR2}" replaced by both category names.
            if(draw.minCatAge != null && draw.maxCatAge != null && (draw.minCatAge.id > this.scoreSheet.categoryAge.id || draw.maxCatAge.id < this.scoreSheet.categoryAge.id))
                return this.context.getString(R.string.inscription_draw_no_catage).replace("{VAR1}", draw.minCatAge.name).replace("{VAR2}", draw.maxCatAge.name);
            else if(draw.minCatAge != null && draw.minCatAge.id > this.scoreSheet.categoryAge.id)
                return this.context.getString(R.string.inscription_draw_no_catage_more).replace("{VAR}", draw.minCatAge.name);
            else if(draw.maxCatAge != null && draw.maxCatAge.id < this.scoreSheet.categoryAge.id)
                return this.context.getString(R.string.inscription_draw_no_catage_less).replace("{VAR}", draw.maxCatAge.name);
            // Reached when inCategoryRange fails but none of the message conditions match, so no
            // reason is shown.
            return "Pas bon";
        }
        else if(!this.inPointRange(draw, rankingEntry)) {
            // Same bounds test as inPointRange but without its maxPoint-of-0 shortcut. It only
            // runs once inPointRange has already failed, so that limit is known to be set.
            if(draw.minPoint > rankingEntry.amount || draw.maxPoint < rankingEntry.amount)
                return this.context.getString(R.string.inscription_draw_no_point).replace("{VAR1}", String.valueOf(draw.minPoint)).replace("{VAR2}", String.valueOf(draw.maxPoint));
            return "Pas bon";
        } else if(!this.inRankRange(draw, rankingEntry)) {
            // Placeholders get the numeric rank bounds via String.valueOf, e.g. 3 and 7 give a
            // text reading those two numbers.
            if(draw.minRank > rankingEntry.rank || draw.maxRank < rankingEntry.rank)
                return this.context.getString(R.string.inscription_draw_no_rank).replace("{VAR1}", String.valueOf(draw.minRank)).replace("{VAR2}", String.valueOf(draw.maxRank));
            return "Pas bon";
        } else if(!this.inRankingRange(draw, rankingEntry)) {
            // These message conditions compare the draw's maxRanking maxPoint with the player's
            // rankDefinition maxPoint, while inRankingRange uses the player's minPoint for both
            // sides. A draw can therefore fail the range check and still fall through to "Pas
            // bon".
            if(draw.minRanking != null && draw.maxRanking != null && draw.minRanking.name != null && draw.maxRanking.name != null && (draw.minRanking.minPoint > rankingEntry.rankDefinition.minPoint || draw.maxRanking.maxPoint < rankingEntry.rankDefinition.maxPoint)) {
                return this.context.getString(R.string.inscription_draw_no_ranking).replace("{VAR1}", draw.minRanking.name).replace("{VAR2}", draw.maxRanking.name);
            } else if(draw.minRanking.minPoint > rankingEntry.rankDefinition.minPoint)
                return this.context.getString(R.string.inscription_draw_no_ranking_more).replace("{VAR}", draw.minRanking.name);
            else if(draw.maxRanking.maxPoint < rankingEntry.rankDefinition.maxPoint)
                return this.context.getString(R.string.inscription_draw_no_ranking_less).replace("{VAR}", draw.maxRanking.name);
            else return "Pas bon";
        }
        else return "";
    }

    @Override
    public boolean isEnabled(int position) {
        // Only rows with an empty message are enabled for list selection, including for
        // accessibility and click dispatch by the ListView.
        return getSelectionMessage(position).equals("");
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final DrawViewHolder drawViewHolder;

        if(view == null) {
            // Standard holder pattern: views are looked up once per inflated row and cached in the
            // tag, so recycled rows skip findViewById.
            view = this.inflater.inflate(R.layout.cartouche_draw, null);

            drawViewHolder = new DrawViewHolder();

            drawViewHolder.name = (TextView) view.findViewById(R.id.draw_name);
            drawViewHolder.switchView = (Switch) view.findViewById(R.id.draw_switch);
            drawViewHolder.layout = (RelativeLayout) view.findViewById(R.id.layout);

            view.setTag(drawViewHolder);
        } else {
            drawViewHolder = (DrawViewHolder) view.getTag();
        }

        final Draw draw = this.draws.get(position);

        // Refreshed on every bind: an empty Ranking when no club is selected, otherwise a copy
        // taken only if none exists yet. This keeps getSelectionMessage from reading a null
        // scoreSheet.
        if (Session.INSTANCE.getSelectedClub() == null) {
            this.scoreSheet = new Ranking();
        } else if (this.scoreSheet == null) {
            this.scoreSheet = Session.INSTANCE.getSelectedClub().copy();
        }


        final String name = draw.stamp;
        // Computed once per bind. The click handlers recompute it at click time, because
        // registrations can change in between.
        final String message = this.getSelectionMessage(position);

        // Only real reasons are appended; "" and "Pas bon" leave the plain stamp.
        if(!message.equals("") && !message.equals("Pas bon")) {
            int color = ContextCompat.getColor(this.context, R.color.fontBlue);
            Spannable spannable = new SpannableString(name + " " + message);
            // Spans start at name.length(), so the separating space and the whole reason are blue
            // and scaled to 0.8. For example, stamp "SH A" (4 chars) with a 20-char reason styles
            // characters 4 to 25.
            spannable.setSpan(new ForegroundColorSpan(color), name.length(), spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(0.8f), name.length(), spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            drawViewHolder.name.setText(spannable);
        } else drawViewHolder.name.setText(name);

        // Captured by the click listeners below, so it reflects eligibility at bind time, not
        // click time.
        final boolean canAdd = message.equals("");

        // Cleared first because a recycled row may still carry the previous draw's checked state.
        drawViewHolder.switchView.setChecked(false);

        // Registered draws stay checked and enabled even though their message is "Pas bon", so the
        // user can still withdraw.
        if(isRegistered(draw)) {
            drawViewHolder.switchView.setChecked(true);
            drawViewHolder.switchView.setEnabled(true);
        } else if(canAdd) {
            drawViewHolder.switchView.setEnabled(true);
        } else drawViewHolder.switchView.setEnabled(false);

        // Applied last so it overrides the enabled states set above.
        if(this.readOnly) {
            drawViewHolder.switchView.setEnabled(false);
        }

        // Resolved at bind time; the doubles click handler sends this object as it stood when the
        // row was bound.
        final InscriptionDraw inscriptionDraw = this.findRegistration(position);
        // Doubles need a partner, so they open the draw screen; singles are toggled directly
        if (inscriptionDraw.draw.discipline.id != SINGLE_MALE && inscriptionDraw.draw.discipline.id != SINGLE_FEMALE) {
            drawViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(readOnly) return;
                    // Ignores taps when the limit is reached, the draw is not registered, and no
                    // registration shares its discipline. This mirrors the limit check in
                    // getSelectionMessage.
                    if(registrations.size() >= maxSelected && !isRegistered(inscriptionDraw.draw) && hasRegistration(inscriptionDraw.draw)) return;
                    // Ineligible draws can still be opened when already registered, so their
                    // registration can be edited.
                    if(!getSelectionMessage(position).equals("") && !isRegistered(inscriptionDraw.draw)) {
                        return;
                    }

                    Intent intent = new Intent(DrawAdapter.this.context, DrawActivity.class);
                    // DrawActivity receives the registration as JSON plus whether adding is
                    // allowed and whether editing is permitted.
                    intent.putExtra("inscriptiondraw", new Gson().toJson(inscriptionDraw));
                    intent.putExtra("canadddraw", canAdd);
                    intent.putExtra("isregistrationmodifiable", !readOnly);
                    DrawAdapter.this.context.startActivity(intent);
                }
            });
        } else {
            final DrawViewHolder holderCopy = drawViewHolder;
            drawViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(readOnly) return;
                    if(registrations.size() >= maxSelected && !isRegistered(inscriptionDraw.draw) && hasRegistration(inscriptionDraw.draw)) return;
                    if(!getSelectionMessage(position).equals("") && !isRegistered(inscriptionDraw.draw)) {
                        return;
                    }
                    // Posts the toggle for a single straight away. The flag is !canAdd, which is
                    // true for an already-registered draw because its message is never "".
                    ClientHolder.INSTANCE.getClient().post(new EventFlag(inscriptionDraw, !canAdd));

                    // A no-op listener is installed first so the programmatic setChecked below
                    // does not fire the real handler and post a second EventFlag.
                    holderCopy.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {}
                    });
                    // Shows the switch in the state the toggle moves to: checked if the draw was
                    // addable, unchecked if it was registered.
                    holderCopy.switchView.setChecked(canAdd);
                    // Restores handling identical to the listener attached at the end of getView,
                    // so later user toggles behave the same as on a freshly bound row.
                    holderCopy.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton switchView, boolean checked) {
                            if(readOnly) return;
                            // Reacts only while the switch is on screen, which skips state changes
                            // made while the row is detached or being rebound.
                            if(switchView.isShown()) {
                                boolean canAdd = getSelectionMessage(position).equals("");
                                final InscriptionDraw inscriptionDraw = findRegistration(position);
                                if(inscriptionDraw.draw.discipline.id != SINGLE_MALE && inscriptionDraw.draw.discipline.id != SINGLE_FEMALE) {
                                    // For doubles, a non-addable draw being unchecked is a
                                    // withdrawal and is posted directly. Every other change is
                                    // undone and routed through DrawActivity to pick a partner.
                                    if(!canAdd && !checked) {
                                        ClientHolder.INSTANCE.getClient().post(new EventFlag(inscriptionDraw, !canAdd));
                                    } else {
                                        switchView.setChecked(!checked);
                                        Intent intent = new Intent(DrawAdapter.this.context, DrawActivity.class);
                                        intent.putExtra("inscriptiondraw", new Gson().toJson(findRegistration(position)));
                                        intent.putExtra("canadddraw", canAdd);
                                        intent.putExtra("isregistrationmodifiable", !readOnly);
                                        DrawAdapter.this.context.startActivity(intent);
                                    }
                                } else {
                                    ClientHolder.INSTANCE.getClient().post(new EventFlag(inscriptionDraw, !canAdd));
                                }
                            }
                        }
                    });
                }
            });
        }

        // Attached after setChecked calls above, so binding a row never triggers it. It recomputes
        // eligibility and the registration at toggle time instead of using the bound values.
        drawViewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean checked) {
                if(readOnly) return;
                if(switchView.isShown()) {
                    boolean canAdd = getSelectionMessage(position).equals("");
                    final InscriptionDraw inscriptionDraw = findRegistration(position);
                    if(inscriptionDraw.draw.discipline.id != SINGLE_MALE && inscriptionDraw.draw.discipline.id != SINGLE_FEMALE) {
                        // For example, a registered mixed double toggled off has canAdd false and
                        // checked false, so an EventFlag with true is posted without opening
                        // DrawActivity.
                        if(!canAdd && !checked) {
                            ClientHolder.INSTANCE.getClient().post(new EventFlag(inscriptionDraw, !canAdd));
                        } else {
                            // Reverts the user's toggle so the switch keeps showing the stored
                            // state until DrawActivity changes the registrations.
                            switchView.setChecked(!checked);
                            Intent intent = new Intent(DrawAdapter.this.context, DrawActivity.class);
                            intent.putExtra("inscriptiondraw", new Gson().toJson(findRegistration(position)));
                            intent.putExtra("canadddraw", canAdd);
                            intent.putExtra("isregistrationmodifiable", !readOnly);
                            DrawAdapter.this.context.startActivity(intent);
                        }
                    } else {
                        // Singles need no partner, so both adding and removing post the flag
                        // directly.
                        ClientHolder.INSTANCE.getClient().post(new EventFlag(inscriptionDraw, !canAdd));
                    }
                }
            }
        });

        return view;
    }

    // True when no registration exists yet in the draw's discipline
    private boolean hasRegistration(final Draw draw) {
        for(int i = 0; i < this.registrations.size(); ++i) {
            if(this.registrations.get(i).draw.discipline.id == draw.discipline.id)
                return false;
        }
        return true;
    }

    private boolean inPointRange(final Draw draw, final RankingEntry rankingEntry) {
        // A maxPoint of 0 means the draw has no points limit. For example, min 0, max 500 and
        // amount 320 is in range, but amount 620 is not.
        if(draw.maxPoint == 0.) return true;
        return draw.minPoint <= rankingEntry.amount && draw.maxPoint >= rankingEntry.amount;
    }

    private boolean inRankRange(final Draw draw, final RankingEntry rankingEntry) {
        // A maxRank of 0 means no rank limit. For example, min 1, max 5 and rank 6 fails.
        if(draw.maxRank == 0) return true;
        return draw.minRank <= rankingEntry.rank && draw.maxRank >= rankingEntry.rank;
    }

    private boolean inRankingRange(Draw draw, RankingEntry rankingEntry) {
        // Needs minRanking and maxRanking to be non-null. A maxRanking.minPoint of 0 means no
        // ranking limit. The player's lowerBound is compared against both the min lowerBound and
        // the max upperBound.
        if(draw.maxRanking.minPoint == 0.) return true;
        // For example, min ranking minPoint 200, max ranking maxPoint 1000 and player minPoint 400
        // is in range. A player minPoint of 150 fails the lower side.
        return draw.minRanking.minPoint <= rankingEntry.rankDefinition.minPoint && draw.maxRanking.maxPoint >= rankingEntry.rankDefinition.minPoint;
    }

    private boolean isCategoryAllowed(Draw draw) {
        // Mixed doubles are open to everyone. Otherwise the member's gender must match the
        // discipline, and any other gender value yields false.
        if(draw.discipline.id == DOUBLE_MIXED) return true;
        else if(this.config.gender == GENDER_MALE) return draw.discipline.id == SINGLE_MALE || draw.discipline.id == DOUBLE_MALE;
        else if(this.config.gender == GENDER_FEMALE) return draw.discipline.id == SINGLE_FEMALE || draw.discipline.id == DOUBLE_FEMALE;
        return false;
    }

    private boolean inCategoryRange(Draw draw) {
        // A missing max age category, or one at level 0, means no upper age limit. The min age
        // category is optional.
        if(draw.maxCatAge == null) return draw.minCatAge == null || draw.minCatAge.id <= this.scoreSheet.categoryAge.id;
        else if(draw.maxCatAge.id == 0) return draw.minCatAge == null || draw.minCatAge.id <= this.scoreSheet.categoryAge.id;
        else if(draw.minCatAge != null) {
            // Category ids are compared as an ordered scale, e.g. min 3, max 5 and player 4
            // passes, while player 6 fails.
            return draw.minCatAge.id <= this.scoreSheet.categoryAge.id && draw.maxCatAge.id >= this.scoreSheet.categoryAge.id;
        } else {
            return draw.maxCatAge.id >= this.scoreSheet.categoryAge.id;
        }
    }

    /**
     * Uses Draw.equals, unlike findRegistration, which matches on id.
     */
    private boolean isRegistered(Draw draw) {
        for(int i = 0; i < this.registrations.size(); ++i) {
            if(this.registrations.get(i).draw.equals(draw))
                return true;
        }

        return false;
    }

    /**
     * Replaces the list reference and triggers a rebind, so every row's message, switch state and
     * listeners are recomputed against the new registrations.
     */
    public void setRegistrations(List<InscriptionDraw> registrations) {
        this.registrations = registrations;
        this.notifyDataSetChanged();
    }

    /**
     * Cached row views, stored in the row view's tag by getView.
     */
    private static class DrawViewHolder {
        public TextView name;
        public Switch switchView;
        public RelativeLayout layout;
    }
}

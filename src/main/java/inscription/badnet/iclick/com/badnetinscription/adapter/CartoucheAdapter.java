/*
 * Presents a badminton team's pairing composition as list rows: one row per Seeding entry, or a
 * single placeholder row when there are none. For each entry, getView writes the discipline label
 * and each player's name followed by that player's ranking and points for the discipline, then
 * tints the row. It then compares the entry's summed points with every other entry of the same
 * discipline and appends a red warning to the label when the order of the entries disagrees with
 * their totals. updateItem changes players in place and redraws. copyWithPlayers extracts the
 * entries that have a first player.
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
import inscription.badnet.iclick.com.badnetinscription.model.Seeding;
import inscription.badnet.iclick.com.badnetinscription.model2.PairingState;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.ArrayList;

public class CartoucheAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	/**
	 * After the constructor, both this field and its pairComposition list are non-null, so the
	 * other methods read them without null checks.
	 */
	private PairingState compo;
	
	public CartoucheAdapter(Context context, PairingState pairComposition){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		compo = pairComposition;
		if (compo == null) {
			compo = new PairingState();
		}
		if (compo.pairComposition == null) {			
			compo.pairComposition = new ArrayList<Seeding>();
		}
	}
	
	/**
	 * Holds the row's views found once after inflation; getView stores it as the view's tag.
	 */
	public static class ViewHolder {
		public View beginItem;
		public TextView discipline;
		public TextView player1Name;
		public TextView player2Name;
	}

	@Override
	public int getCount() {
		// An empty composition still reports one row so the placeholder row can be shown; getView
		// checks the same size to choose that layout.
		return this.compo.pairComposition.size() == 0 ? 1 : this.compo.pairComposition.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the lone placeholder row, since there is no Seeding behind it.
		return this.compo.pairComposition.size() == 0 ? null : this.compo.pairComposition.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi;
		if (this.compo.pairComposition.size() == 0) {
			// Placeholder path: the row only carries a text telling that no round structure
			// exists.
			vi = this.inflater.inflate(R.layout.cartouche_empty, null);
			TextView tv = (TextView)vi.findViewById(R.id.empty);
			tv.setText(this.context.getString(R.string.team_no_round_struct));
		} else {
			vi = this.inflater.inflate(R.layout.cartouche_compo, null); 
			// Init. du viewHolder
			CartoucheAdapter.ViewHolder viewHolder = new CartoucheAdapter.ViewHolder();
			viewHolder.discipline = (TextView)vi.findViewById(R.id.discipline);
			viewHolder.player1Name = (TextView) vi.findViewById(R.id.player1_name);
			viewHolder.player2Name = (TextView) vi.findViewById(R.id.player2_name);
			viewHolder.beginItem = vi.findViewById(R.id.begin_item);

			vi.setTag(viewHolder);
			Seeding oSeeding = this.compo.pairComposition.get(position);
			viewHolder.discipline.setText(oSeeding.getLabel());
			String niveauC1 = "";
			String scoreC1 = "";
			String niveauC2 = "";
			String scoreC2 = "";
			SpannableString colorJ1 = null;
			SpannableString colorJ2 = null;
			// Player 1's rank is dereferenced without a null check, unlike player 2's below.
			if (oSeeding.player1 != null) {
				viewHolder.player1Name.setTextColor(ContextCompat.getColor(context,R.color.black));
				// Singles use single points and ranking, mixed and open doubles use mixed ones,
				// and any other discipline uses double ones; the same three-way choice is repeated
				// for player 2 and in the order check.
				if (oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_WOMEN || oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_MEN) {
					scoreC1 =  String.valueOf(oSeeding.player1.rank.pointsSingle);
					niveauC1 =  oSeeding.player1.rank.rankingSingle.name;
				}
				else if (oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_MIXED || oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_DOUBLE_OPEN) {
					scoreC1 =  String.valueOf(oSeeding.player1.rank.pointsMixed);
					niveauC1 =  oSeeding.player1.rank.rankingMixed.name;
				} else {
					scoreC1 =  String.valueOf(oSeeding.player1.rank.pointsDouble);
					niveauC1 =  oSeeding.player1.rank.rankingDouble.name;
				}
				colorJ1 = new SpannableString(oSeeding.player1.member.displayName() + " " + niveauC1 + " " + scoreC1);
				// The blue colour and smaller size start right after the name, so only the ranking
				// and points are styled: for a name "Anna B" (6 chars) and "Anna B P10 12.5", the
				// span covers " P10 12.5".
				colorJ1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.fontBlue)), oSeeding.player1.member.displayName().length(), colorJ1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				colorJ1.setSpan(new RelativeSizeSpan(0.7f), oSeeding.player1.member.displayName().length(), colorJ1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				
				viewHolder.player1Name.setText(colorJ1);
			}
			// Player 2 is also skipped when its rank is null, leaving its text as inflated.
			if (oSeeding.player2 != null && oSeeding.player2.rank != null) {
				viewHolder.player2Name.setTextColor(ContextCompat.getColor(context,R.color.black));
				if (oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_WOMEN || oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_MEN) {
					scoreC2 =  String.valueOf(oSeeding.player2.rank.pointsSingle);
					niveauC2 =  oSeeding.player2.rank.rankingSingle.name;
				}
				else if (oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_MIXED || oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_DOUBLE_OPEN) {
					scoreC2 =  String.valueOf(oSeeding.player2.rank.pointsMixed);
					niveauC2 =  oSeeding.player2.rank.rankingMixed.name;
				} else {
					scoreC2 =  String.valueOf(oSeeding.player2.rank.pointsDouble);
					niveauC2 =  oSeeding.player2.rank.rankingDouble.name;
				}
				colorJ2 = new SpannableString(oSeeding.player2.member.displayName() + " " + niveauC2 + " " + scoreC2);
				colorJ2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.fontBlue)), oSeeding.player2.member.displayName().length(), colorJ2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				colorJ2.setSpan(new RelativeSizeSpan(0.7f), oSeeding.player2.member.displayName().length(), colorJ2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				
				viewHolder.player2Name.setText(colorJ2);
			}
			// Selon la discipline à jouer on affiche ou non le deuxième joueur
			if (oSeeding.discipline.isDouble) {
				viewHolder.player2Name.setVisibility(View.VISIBLE);
			} else {
				viewHolder.player2Name.setVisibility(View.GONE);
			}	
			// Teinte de ligne selon la discipline, alternée selon la position
			if (oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_MEN || oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_DOUBLE_MEN || oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_MIXED) {
				if (position % 2 == 0) {
					viewHolder.beginItem.setBackgroundColor(ContextCompat.getColor(context,R.color.cartBlueOdd));
				} else {
					viewHolder.beginItem.setBackgroundColor(ContextCompat.getColor(context,R.color.cartBlueEven));
				}
			} else {
				if (position % 2 == 0) {
					viewHolder.beginItem.setBackgroundColor(ContextCompat.getColor(context,R.color.cartPinkOdd));
				} else {
					viewHolder.beginItem.setBackgroundColor(ContextCompat.getColor(context,R.color.cartPinkEven));
				}
			}
			viewHolder.discipline.setTextColor(ContextCompat.getColor(context,R.color.black));
			// Vérification de l'ordre des phases par rapport au total des points des équipes
			for(int i = 0; i < this.compo.pairComposition.size(); i++) {
				Seeding oSeedingTemp = this.compo.pairComposition.get(i);
				// Only entries of the same discipline but a different order are compared; the
				// entry never matches itself because the order is equal.
				if (oSeedingTemp.discipline.id == oSeeding.discipline.id && oSeedingTemp.order != oSeeding.order) {
					double scorePhase1 = 0;
					// Sums the totals of both players of the other entry, using the same
					// discipline rule as for display; a missing player adds nothing.
					if (oSeedingTemp.player1 != null) {
						if (oSeedingTemp.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_WOMEN || oSeedingTemp.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_MEN) {
							scorePhase1 += oSeedingTemp.player1.rank.pointsSingle;
						}else if (oSeedingTemp.discipline.id == PaymentResultCodes.DISCIPLINE_MIXED || oSeedingTemp.discipline.id == PaymentResultCodes.DISCIPLINE_DOUBLE_OPEN) {
							scorePhase1 += oSeedingTemp.player1.rank.pointsMixed;
						} else {
							scorePhase1 += oSeedingTemp.player1.rank.pointsDouble;
						}
					}
					if (oSeedingTemp.player2 != null &&  oSeedingTemp.player2.rank != null) {
						if (oSeedingTemp.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_WOMEN || oSeedingTemp.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_MEN) {
							scorePhase1 += oSeedingTemp.player2.rank.pointsSingle;
						}else if (oSeedingTemp.discipline.id == PaymentResultCodes.DISCIPLINE_MIXED || oSeedingTemp.discipline.id == PaymentResultCodes.DISCIPLINE_DOUBLE_OPEN) {
							scorePhase1 += oSeedingTemp.player2.rank.pointsMixed;
						} else {
							scorePhase1 += oSeedingTemp.player2.rank.pointsDouble;
						}
					}
					double scorePhase2 = 0;
					if (oSeeding.player1 != null) {
						if (oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_WOMEN || oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_MEN) {
							scorePhase2 += oSeeding.player1.rank.pointsSingle;
						}else if (oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_MIXED || oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_DOUBLE_OPEN) {
							scorePhase2 += oSeeding.player1.rank.pointsMixed;
						} else {
							scorePhase2 += oSeeding.player1.rank.pointsDouble;
						}
					}
					if (oSeeding.player2 != null &&  oSeeding.player2.rank != null) {
						if (oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_WOMEN || oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_MEN) {
							scorePhase2 += oSeeding.player2.rank.pointsSingle;
						}else if (oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_MIXED || oSeeding.discipline.id == PaymentResultCodes.DISCIPLINE_DOUBLE_OPEN) {
							scorePhase2 += oSeeding.player2.rank.pointsMixed;
						} else {
							scorePhase2 += oSeeding.player2.rank.pointsDouble;
						}
					}
					// When both totals are zero, as with no players placed yet, no check is done
					// and the label stays plain.
					if (!(scorePhase1 == 0 && scorePhase2 == 0)) {
						// Rule kept: an entry with a lower order must have a strictly higher total
						// than any later one. If the other entry comes later, this row is flagged
						// unless the later total is lower. Ties flag the earlier entry. Example:
						// order 1 with 30 points and order 2 with 40: on row 1 the later 40 is not
						// below 30, so it is flagged. On row 2 the earlier 30 is below 40, so it
						// is flagged too.
						if (oSeedingTemp.order > oSeeding.order) {
							if (scorePhase1 < scorePhase2) {
								viewHolder.discipline.setTextColor(ContextCompat.getColor(context,R.color.black));
							} else {
								// The label is reset from the entry before the warning is appended,
								// so the warning shows once however many entries conflict; a later
								// black text colour does not remove an appended warning.
								viewHolder.discipline.setText(oSeeding.getLabel());
								String label = viewHolder.discipline.getText().toString();
								SpannableString mess = new SpannableString(label + " " + this.context.getString(R.string.team_compo_points_order));
								mess.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.red)), label.length(), mess.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						        mess.setSpan(new RelativeSizeSpan(0.7f), label.length(), mess.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
								viewHolder.discipline.setText(mess);
							}
						} else if (scorePhase1 < scorePhase2){
							viewHolder.discipline.setText(oSeeding.getLabel());
							String label = viewHolder.discipline.getText().toString();
							SpannableString mess = new SpannableString(label + " " + this.context.getString(R.string.team_compo_points_order));
							mess.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.red)), label.length(), mess.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					        mess.setSpan(new RelativeSizeSpan(0.7f), label.length(), mess.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							viewHolder.discipline.setText(mess);
						} else {
							viewHolder.discipline.setTextColor(ContextCompat.getColor(context,R.color.black));
						}
					}
				}
			}
		}
		return vi;
	}
	
	public void updateItem(Seeding seeding, int candidatePosition){
		// A position of -1 means no target row and leaves everything unchanged.
		if (candidatePosition != -1) {
            // Only the two player references are copied into the existing entry; its discipline,
            // label and order are kept.
            this.compo.pairComposition.get(candidatePosition).player1 = seeding.player1;
            this.compo.pairComposition.get(candidatePosition).player2 = seeding.player2;
			// Redrawing re-runs the order check, so warnings on other rows of the same discipline
			// can appear or disappear after this change.
			this.notifyDataSetChanged();
		}
    } 
	
	/**
	 * Builds a new PairingState from the same Seeding objects, not copies, keeping only entries
	 * whose player 1 is set; an entry with only a player 2 is left out.
	 */
	public PairingState copyWithPlayers(){
		PairingState newCompo = new PairingState();
		for (Seeding seed : this.compo.pairComposition) {
			if (seed.player1 != null) {
				newCompo.pairComposition.add(seed);
			}
		}
		return newCompo;
    } 

}

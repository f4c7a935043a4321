/*
 * Binds a list of Match ties to list rows. Each row shows two team names and scores, the place,
 * the schedule and an optional tie name. An empty list still yields one row, in which placeholder
 * text replaces all other fields. When a team is given and the signed-in user is its captain, the
 * row shows a button on that team's side that opens CompoActivity with the tie and team as JSON.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.CompoActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Match;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class TieAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views so that a recycled row skips the findViewById lookups.
	 */
	public static class TieHolder{
		public TextView scoreTeam1;
		public TextView scoreTeam2;
		public TextView teamName1;
		public TextView teamName2;
		public TextView scheduleView;
		public TextView numberView;
		public TextView placeView;
		public TextView emptyView; //No tie to display
		public ButtonIcoMoon compoButton1;
		public ButtonIcoMoon compoButton2;
	}

    protected List<Match> ties;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Optional; when it is null, no composition button is ever shown.
     */
    private Team team;
    
    /**
     * A null list is replaced by an empty one, so getCount and getView never see null.
     */
    public TieAdapter(Context context, List<Match> ties, Team team){
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        if(ties == null){
        	this.ties = new ArrayList<>();
        }
        else {
        	this.ties = ties;
        }
        this.team = team;
    }

	@Override
	public int getCount() {
		// Reports one row for an empty list so that the placeholder row can be drawn.
		if(ties.size() == 0){
			return 1;
		}
		else {
			return ties.size();
		}
	}

	@Override
	public Object getItem(int position) {
        if (position == 0){
            return ties.get(position);
        }
        else {
            return ties.get(position);
        }
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View viewPlayer, ViewGroup parent) {
		TieHolder holder;
		
		// Views are inflated and cached only for a new row; a recycled row carries its holder in
		// its tag. Every field below is reset, so no value leaks from the previous tie.
		if(viewPlayer == null){
			viewPlayer = inflater.inflate(R.layout.cartouche_tie, null);
			holder = new TieHolder();
			 
			holder.scoreTeam1 = (TextView) viewPlayer.findViewById(R.id.score_team1);
			holder.scoreTeam2 = (TextView) viewPlayer.findViewById(R.id.score_team2);
			holder.teamName1 = (TextView) viewPlayer.findViewById(R.id.team_name1);
            holder.teamName2 = (TextView) viewPlayer.findViewById(R.id.team_name2);
            holder.numberView = (TextView) viewPlayer.findViewById(R.id.tie_number);
            holder.scheduleView = (TextView) viewPlayer.findViewById(R.id.tie_schedule);
            holder.placeView = (TextView) viewPlayer.findViewById(R.id.tie_place);
            holder.emptyView = (TextView) viewPlayer.findViewById(R.id.no_ties);
            holder.compoButton1 = (ButtonIcoMoon) viewPlayer.findViewById(R.id.compo_team1);
            holder.compoButton2 =(ButtonIcoMoon) viewPlayer.findViewById(R.id.compo_team2);

			viewPlayer.setTag(holder);
		}
		else{
			holder = (TieHolder) viewPlayer.getTag();
		}

		if(ties.size() == 0){
			this.setEmptyState(holder, true);
		}
		else{
			// Makes every field visible first; numberView is hidden again further down when the
			// tie has no name.
			this.setEmptyState(holder, false);
            Match tie = ties.get(position);
            //place
            if (tie.place != null) {
                holder.placeView.setText(tie.place);
            } else {
                holder.placeView.setText("");
            }
            // With a single team, the second name shows the unknown label; a null second entry
            // gets the same label.
            if (tie.teams.size() == 1) {
                holder.scoreTeam1.setText(String.valueOf(tie.scoreTeam1));
                holder.scoreTeam2.setText(String.valueOf(tie.scoreTeam2));
                holder.teamName1.setText(tie.teams.get(0).getLabel());
                holder.teamName2.setText(context.getString(R.string.global_unknown));
            } else {
                holder.scoreTeam1.setText(String.valueOf(tie.scoreTeam1));
                holder.scoreTeam2.setText(String.valueOf(tie.scoreTeam2));
                holder.teamName1.setText(tie.teams.get(0).getLabel());
				if(tie.teams.get(1) == null){
					holder.teamName2.setText(context.getString(R.string.global_unknown));
				}
				else {
					holder.teamName2.setText(tie.teams.get(1).getLabel());
				}
            }

            // Hides both buttons first, so a recycled row never keeps a button from another tie;
            // the calls below show one side only for the given team.
            this.setupCompoButtons(holder, false, 0, position);
            if (team != null) {
                if (team.id.equals(tie.teams.get(0).id)) {
                    this.setupCompoButtons(holder, true, 1, position);
                } else if (tie.teams.size() > 1 && tie.teams.get(1) != null
                        && team.id.equals(tie.teams.get(1).id)) {
                    this.setupCompoButtons(holder, true, 2, position);
                }
            }

            //Bold style for result
            if (tie.scoreTeam1 > tie.scoreTeam2) {
                holder.teamName1.setTypeface(null, Typeface.BOLD);
                holder.teamName2.setTypeface(null, Typeface.NORMAL);
            } else if (tie.scoreTeam2 > tie.scoreTeam1) {
                holder.teamName2.setTypeface(null, Typeface.BOLD);
                holder.teamName1.setTypeface(null, Typeface.NORMAL);
            }
            else{
                holder.teamName2.setTypeface(null, Typeface.NORMAL);
                holder.teamName1.setTypeface(null, Typeface.NORMAL);
            }
            //format for horaires
            if(tie.schedule != 0) {
                holder.scheduleView.setText(DateUtils.formatWithPattern(tie.schedule,
                        context.getString(R.string.global_date_long_full_month)));
            } else {
                holder.scheduleView.setText("");
            }
            //adapt layout without number of the tie
            if (tie.name != null) {
                ((LinearLayout) viewPlayer.findViewById(R.id.linear_bottom)).setWeightSum(9);
                ((LinearLayout.LayoutParams) holder.placeView.getLayoutParams()).weight = 4;
                ((LinearLayout.LayoutParams) holder.scheduleView.getLayoutParams()).weight = 4;
                ((LinearLayout.LayoutParams) holder.numberView.getLayoutParams()).weight = 1;
                // With a name, place and schedule get 4 of 9 each and the tie name gets 1. The
                // else branch splits 3 and 3 of 6 and hides the name at weight 0.
                holder.numberView.setText(tie.name);
                holder.numberView.setVisibility(View.VISIBLE);
            } else {
                holder.numberView.setVisibility(View.GONE);
                ((LinearLayout) viewPlayer.findViewById(R.id.linear_bottom)).setWeightSum(6);
                ((LinearLayout.LayoutParams) holder.placeView.getLayoutParams()).weight = 3;
                ((LinearLayout.LayoutParams) holder.scheduleView.getLayoutParams()).weight = 3;
                ((LinearLayout.LayoutParams) holder.numberView.getLayoutParams()).weight = 0;
            }

		}
		
		return viewPlayer;
	}

	/**
	 * Shows at most one composition button, on side 1 or 2. It does so only when showButtons is
	 * true and the signed-in user's licence matches the team captain's licence once leading zeros
	 * are stripped, so 00123 and 123 match. Any other input hides both buttons.
	 */
	private void setupCompoButtons(TieHolder holder, boolean showButtons, int side, int position ){

		// No team, no captain licence or no signed-in user means no buttons.
		if(team == null || team.captainLicence == null || Session.INSTANCE.getUser() == null){
            holder.compoButton1.setVisibility(View.GONE);
            holder.compoButton2.setVisibility(View.GONE);
			return ;
		}
		if(!AppUtils.stripLeadingZeros(team.captainLicence).equals(AppUtils.stripLeadingZeros(Session.INSTANCE.getUser().member.licence))){
			holder.compoButton1.setVisibility(View.GONE);
			holder.compoButton2.setVisibility(View.GONE);
			return ;
		}

        // On click, the tie at the captured position is looked up and sent to CompoActivity as a
        // JSON extra, together with the team.
        View.OnClickListener listener = new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent it = new Intent(context.getApplicationContext(), CompoActivity.class);
                Gson gson = new Gson();
                it.putExtra("tie", gson.toJson(ties.get(position)));
                it.putExtra("team", gson.toJson(team));
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // addFlags keeps the flags set on the line above and adds
                // FLAG_ACTIVITY_NEW_TASK to them.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);

            }

        };

        // A side other than 1 or 2 with showButtons true changes nothing, so the buttons stay as
        // the previous call left them.
        if(showButtons){
            if(side == 1){
                holder.compoButton1.setVisibility(View.VISIBLE);
                holder.compoButton1.setOnClickListener(listener);
                holder.compoButton2.setVisibility(View.GONE);
            }
            else if (side == 2){
                holder.compoButton2.setVisibility(View.VISIBLE);
                holder.compoButton2.setOnClickListener(listener);
                holder.compoButton1.setVisibility(View.GONE);
            }
        }
        else{
            holder.compoButton1.setVisibility(View.GONE);
            holder.compoButton2.setVisibility(View.GONE);
        }
    }

	/**
	 * True shows only the placeholder text; false shows every tie field and hides the placeholder.
	 */
	private void setEmptyState(TieHolder holder, boolean state){
		if(state){
			holder.emptyView.setVisibility(View.VISIBLE);
			holder.scoreTeam1.setVisibility(View.GONE);
			holder.scoreTeam2.setVisibility(View.GONE);
			holder.teamName1.setVisibility(View.GONE);
			holder.teamName2.setVisibility(View.GONE);
			holder.scheduleView.setVisibility(View.GONE);
			holder.numberView.setVisibility(View.GONE);
			holder.placeView.setVisibility(View.GONE);
		}
		else{
			holder.emptyView.setVisibility(View.GONE);
			holder.scoreTeam1.setVisibility(View.VISIBLE);
			holder.scoreTeam2.setVisibility(View.VISIBLE);
			holder.teamName1.setVisibility(View.VISIBLE);
			holder.teamName2.setVisibility(View.VISIBLE);
			holder.scheduleView.setVisibility(View.VISIBLE);
			holder.numberView.setVisibility(View.VISIBLE);
			holder.placeView.setVisibility(View.VISIBLE);
		}
	}

}

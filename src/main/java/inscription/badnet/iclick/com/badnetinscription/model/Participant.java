/*
 * Gson-mapped tournament entrant wrapping a Player member with its team, ranking, registration
 * data and per-discipline match ranks. Its helpers copy team data onto the member, look up a rank
 * by discipline, build a coloured title and compare entrants by licence.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.R;

import java.util.List;

public class Participant {
    @SerializedName("id")
	public String id;
    @SerializedName("team")
	public Team team;
    @SerializedName("rank")
	public Ranking rank;
    @SerializedName("inscription")
	public InscriptionData inscription;
    @SerializedName("member")
    public Player member;
    @SerializedName("matchranks")
	public List<MatchRank> matchRanks;
    @SerializedName("istitu")
	public boolean titular;

	/**
	 * Copies the team's association number and name onto the member before returning it, so both
	 * team and member must be non-null.
	 */
	public Player getMember() {
		member.assoNumber = team.numAsso;
		member.assoName = team.name;
		return member;
	}

	public Participant(Player player) {
		this.member = player;
		titular = true;
	}

	public Participant() {
	}

	/**
	 * Returns the first rank whose discipline id is disciplineId or disciplineId - 1, else null.
	 */
	public MatchRank getMatchRank(int disciplineId) {
		int i = 0;
		// Scans in list order, so with ranks for ids 4 and 5 and disciplineId 5, whichever comes
		// first is returned. matchRanks must be non-null.
		while (i < matchRanks.size()) {
			if (matchRanks.get(i).discipline.id == disciplineId || matchRanks.get(i).discipline.id == (disciplineId - 1)) {
				return matchRanks.get(i);
			}
			i++;
		}
		return null;
	}

	public SpannableString buildTitle(Context context) {
		String name = member.displayName();
        String suffix = team != null ? (" " + team.getLabel()).toUpperCase() : "";
        SpannableString title = new SpannableString(name + suffix);
		// Only the upper-cased team suffix is coloured, since the span starts where the name ends;
		// with no team the span covers an empty range.
		title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fontBlue)), name.length(), title.length(), 18);
		return title;
	}

	@Override
	public boolean equals(Object participant) {
		boolean equals = false;

		// Entrants match only when both licences are set and equal, so two null licences compare
		// as different.
		if (participant == null || member == null) {
			return equals;
		}

		if (member.licence != null && ((Participant) participant).member.licence != null) {
			equals = member.licence.equals(((Participant) participant).member.licence);
		}
		return equals;
	}
}

/*
 * Builds one card for a team, showing its label, the draw of its first round, every round with its
 * rank and the date of its next tie. The background shade alternates with the card's position, and
 * a captain icon shows when the signed-in user's licence matches the team's captain. The team and
 * position come from newInstance, are saved to instance state as JSON and an int, and are read
 * back in onCreateView before any view is filled. Tapping the card passes the team as JSON to
 * TeamGroupActivity.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TeamGroupActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;

public class TeamCardFragment extends KeyboardFragment {

    /**
     * The view fields are public and are assigned only in onCreateView, so they are null until the
     * view has been created.
     */
    public TextView teamName;
    public TextView drawName;
    public TextView roundName;
    public TextView nextTie;
    public View beginItem;
    public FontIcoMoon captainIcon;

    private Team team;
    /**
     * Only the parity of the position is used, to choose between the even and odd blue
     * backgrounds.
     */
    private int position;

    /**
     * Team and position go straight into fields, not into arguments. Both are written to saved
     * state so they survive a recreation.
     */
    public static TeamCardFragment newInstance(Team item, int position) {
        TeamCardFragment fragment = new TeamCardFragment();
        fragment.team = item;
        fragment.position = position;
        return fragment;
    }
    public TeamCardFragment() {
        // Every instance registers itself with the shared client from ClientHolder. That includes
        // instances Android builds through this no-argument constructor when it recreates the
        // fragment.
        ClientHolder.INSTANCE.getClient().register(this);
    }

    // Saves the team and position so they survive a recreation of the fragment.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The team is stored as a JSON string, and onCreateView parses it back into a Team with
        // Gson.
        outState.putString("team", new Gson().toJson(this.team));
        outState.putInt("position", this.position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.cartouche_team, container, false);
        teamName = rootView.findViewById(R.id.team_name);
        roundName = rootView.findViewById(R.id.round_name);
        drawName = rootView.findViewById(R.id.draw_name);
        nextTie = rootView.findViewById(R.id.next_tie);
        beginItem = rootView.findViewById(R.id.begin_item);
        captainIcon = rootView.findViewById(R.id.icon_captain);

        // A non-null bundle means the fragment is being recreated, and the new instance has none
        // of the fields newInstance set. The team is parsed back from JSON, and position falls
        // back to its current field value if the key is absent.
        if (savedInstanceState != null) {
            this.team = new Gson().fromJson(savedInstanceState.getString("team"), Team.class);
            this.position = savedInstanceState.getInt("position", this.position);
        }

        // Positions 0, 1 and 2 give even, odd and even shades, so neighbouring cards always
        // differ.
        if (position%2==0){
            beginItem.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.cartBlueEven));
        }
        else {
            beginItem.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.cartBlueOdd));
        }
        if (Session.INSTANCE.getUser() != null) {
            // Leading zeros are stripped on both sides, so a captain licence "00123" matches a
            // member licence "123". The icon shows only when the user, the team and its captain
            // licence are all present and match.
            if (team != null && team.captainLicence != null && AppUtils.stripLeadingZeros(team.captainLicence).equals(AppUtils.stripLeadingZeros(Session.INSTANCE.getUser().member.licence)))
                captainIcon.setVisibility(View.VISIBLE);
            else
                captainIcon.setVisibility(View.GONE);
        } else {
            captainIcon.setVisibility(View.GONE);
        }

        teamName.setText(team.getLabel());

        // The draw name comes from the first round only. roundName is cleared, then each round is
        // appended as " name (rank)", so rounds R1 rank 3 and R2 rank 5 give " R1 (3) R2 (5)" with
        // a leading space.
        if (team.rounds.size() > 0) {
            drawName.setText(team.rounds.get(0).draw.name);
            roundName.setText("");
            for (int i = 0; i < team.rounds.size(); i++) {
                roundName.setText(roundName.getText() + " " + team.rounds.get(i).name + " (" + team.rounds.get(i).rank + ")");
            }
        }
        if (team.nextTie != null) {
            // A schedule of 0 counts as no date and hides the line, as a missing next tie does.
            // Otherwise the date is formatted with the short pattern from resources.
            if (team.nextTie.schedule == 0) {
                nextTie.setVisibility(View.GONE);
            } else {
                nextTie.setText(DateUtils.formatWithPattern(team.nextTie.schedule, getActivity().getString(R.string.global_date_format_short)));
            }
        } else nextTie.setVisibility(View.GONE);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TeamGroupActivity.class);
                // The team is serialised when the card is clicked, so the intent carries whatever
                // team the field holds then, including one restored from saved state.
                intent.putExtra("team", new Gson().toJson(team));
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

/*
 * Hosts one detail view at a time in a single frame: a licence dashboard for a member with an
 * optional ranking, or a club view for an association. showClubFragment and showMemberFragment
 * switch views and record in memberPushed and clubPushed which view sits underneath. popFragment
 * reads those flags with searchType to rebuild that view on back or up, and tells the caller to
 * close once neither flag is set. searchType, member, association, rank and both flags are saved
 * on recreation and restored in onCreate.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.search;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.club2.ClubFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.club2.LicenceDashboardFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.club2.SearchFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Association;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.model.Ranking;

public class SearchActivity extends BaseActivity{


    private RelativeLayout mainLayout;
    private FrameLayout frameLayout;
    private TextView titleText;

    /**
     * Set when a member view was shown over a club view, so back returns to the club.
     */
    private boolean clubPushed;
    /**
     * Set when a club view was shown over a member view, so back returns to the member.
     */
    private boolean memberPushed;

    /**
     * The last club fragment built; popFragment reuses it instead of building a new one.
     */
    private ClubFragment clubFragment;
    /**
     * TYPE_MEMBER or TYPE_ASSO for the view currently in the frame; picks the title and steers
     * popFragment.
     */
    private int searchType;
    private Player member;
    private Association association;
    public Ranking rank;

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Objects go in as JSON strings and flags as primitives; the else branch of onCreate reads
        // them back under the same keys.
        outState.putInt("searchtype", searchType);
        Gson gson = new Gson();
        outState.putString("member", gson.toJson(member));
        outState.putString("asso", gson.toJson(association));
        outState.putString("rank", gson.toJson(rank));
        outState.putBoolean("clubpushed", clubPushed);
        outState.putBoolean("memberpushed", memberPushed);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("");

        titleText = toolbar.findViewById(R.id.toolbar_title);


        Gson gson = new Gson();

        // check bundle
        if(savedInstanceState == null){

            // get type
            searchType = getIntent().getIntExtra("searchtype", SearchFragment.TYPE_MEMBER);

            // get player or asso
            if(searchType == SearchFragment.TYPE_MEMBER){

                String jsonMember = getIntent().getStringExtra("member");

                String jsonRank = getIntent().getStringExtra("rank");
                // Ranking is optional; without the extra, rank stays null.
                if(jsonRank != null)
                    rank = gson.fromJson(jsonRank, Ranking.class);
                member = gson.fromJson(jsonMember, Player.class);
                titleText.setText(getString(R.string.search_member_title));

            }else if(searchType == SearchFragment.TYPE_ASSO) {

                association = gson.fromJson(getIntent().getStringExtra("asso"), Association.class);
                titleText.setText(getString(R.string.search_club_title));

            }

        }else{

            // Saved state takes precedence over the intent; the title is set again because the
            // views are rebuilt.
            searchType = savedInstanceState.getInt("searchtype");
            clubPushed = savedInstanceState.getBoolean("clubpushed");
            memberPushed = savedInstanceState.getBoolean("memberpushed");

            member = gson.fromJson(savedInstanceState.getString("member"), Player.class);
            association = gson.fromJson(savedInstanceState.getString("asso"), Association.class);
            rank = gson.fromJson(savedInstanceState.getString("rank"), Ranking.class);


            if(searchType == SearchFragment.TYPE_MEMBER){
                titleText.setText(getString(R.string.search_member_title));
            }else if(searchType == SearchFragment.TYPE_ASSO) {
                titleText.setText(getString(R.string.search_club_title));
            }

        }


        mainLayout = findViewById(R.id.main_relative);
        frameLayout = findViewById(R.id.frame_layout);


        // A new fragment fills the frame on every onCreate, including after recreation.
        if(searchType == SearchFragment.TYPE_MEMBER){

            // add member fragment
            try {

                // An IllegalStateException from the transaction is swallowed, leaving the frame
                // unchanged.
                LicenceDashboardFragment fragment = LicenceDashboardFragment.newInstance(member, rank);
                getSupportFragmentManager().beginTransaction().replace(frameLayout.getId(), fragment).addToBackStack(null).commit();

            } catch (IllegalStateException ignored) {
            }


        }else if(searchType == SearchFragment.TYPE_ASSO){

            // add club fragment
            try {

                clubFragment = ClubFragment.newInstance(association);
                getSupportFragmentManager().beginTransaction().replace(frameLayout.getId(), clubFragment).addToBackStack(null).commit();

            } catch (IllegalStateException ignored) {
            }

        }

    }


    /**
     * The latest non-null association is kept for rebuilding the club view later. The fragment
     * shown here always uses the argument.
     */
    public void showClubFragment(Association association){

        if(association != null){
            this.association = association;
        }

        // Marks the club view as on top; with memberPushed set below, popFragment will return to
        // the member view.
        searchType = SearchFragment.TYPE_ASSO;

        try {


            // add club fragment
            clubFragment = ClubFragment.newInstance(association);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.translate_in_r, R.anim.translate_out_r);
            transaction.replace(frameLayout.getId(), clubFragment).addToBackStack(null).commit();

            // Set only after commit() returns, so a thrown transaction leaves the flag unchanged.
            memberPushed = true;



        } catch (IllegalStateException ignored) {
        }



    }


    /**
     * Shows a participant's licence dashboard over the current view. member and rank are
     * overwritten from the participant first, and clubPushed makes back rebuild the club view
     * beneath.
     */
    public void showMemberFragment(Participant participant){

        member = participant.member;
        rank = participant.rank;

        searchType = SearchFragment.TYPE_MEMBER;

        try {



            LicenceDashboardFragment fragment = LicenceDashboardFragment.newInstance(member, rank);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.translate_in_r, R.anim.translate_out_r);
            transaction.replace(frameLayout.getId(), fragment).addToBackStack(null).commit();

            clubPushed = true;

        } catch (IllegalStateException ignored) {
        }



    }


    /**
     * Back never reaches the default handler: popFragment rebuilds the view beneath, and the
     * activity finishes only when it reports none left.
     */
    @Override
    public void onBackPressed() {

        if(popFragment())
            finish();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow follows the same path as back; every item is reported as handled.
        if(item.getItemId() == android.R.id.home){
            if(popFragment())
                finish();
        }

        return true;

    }


    /**
     * Rebuilds the view beneath and returns false, or returns true when nothing is beneath. With
     * both flags set, searchType tells which view is on top. Member, then club, then member (type
     * MEMBER) goes back to the club, then the member, then true. Club, then member, then club
     * (type ASSO) goes back to the member, then the club.
     */
    private boolean popFragment() {


        if (memberPushed && !(clubPushed && searchType == SearchFragment.TYPE_MEMBER)) {

            searchType = SearchFragment.TYPE_MEMBER;

            try {


                LicenceDashboardFragment fragment = LicenceDashboardFragment.newInstance(member, rank);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Backward moves use translate_in and translate_out; forward moves in the show
                // methods use the _r variants.
                transaction.setCustomAnimations(R.anim.translate_in, R.anim.translate_out);
                transaction.replace(frameLayout.getId(), fragment).addToBackStack(null).commit();

            } catch (IllegalStateException ignored) {
            }

            // Cleared even if the transaction threw, so the next back moves on.
            memberPushed = false;


        } else if (clubPushed) {

            searchType = SearchFragment.TYPE_ASSO;

            try {


                // add club fragment
                ClubFragment fragment = clubFragment;

                // clubFragment is null when no club view was built since creation, for example
                // after recreation with a member view on top; the club view is then rebuilt from
                // the saved association.
                if(fragment == null)
                    fragment = ClubFragment.newInstance(association);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.translate_in, R.anim.translate_out);
                transaction.replace(frameLayout.getId(), fragment).addToBackStack(null).commit();


            } catch (IllegalStateException ignored) {
            }

            clubPushed = false;

        } else {
            return true;
        }

        return false;

    }

}

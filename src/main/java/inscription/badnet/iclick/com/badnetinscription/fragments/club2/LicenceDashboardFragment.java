/*
 * Displays one player's dashboard: name, licence, club, age category, the ranking level, points
 * and rank for singles, doubles and mixed, a favourite toggle and a swipeable pager of the
 * player's teams. The player and ranking come from newInstance or are rebuilt from JSON kept in
 * the instance state, and a missing player closes the activity. onCreateView binds the views and
 * then either fetches the ranking or calls populateStats at once. populateStats fills the texts
 * and in turn fetches the teams unless they are known, then setupIcPager builds the dot indicator
 * and the TeamPagerAdapter. Every request shows a LoadingDialog overlay on the main layout, and
 * the hosting activity is cast to SearchActivity to share the rank and to open a club.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.club2;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.MatchsLicencedActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.search.SearchActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Association;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.model.RankHolder;
import inscription.badnet.iclick.com.badnetinscription.model.Ranking;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model2.ResultRef;
import inscription.badnet.iclick.com.badnetinscription.model2.TeamList;
import inscription.badnet.iclick.com.badnetinscription.fragments.cards.EmptyCardFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.cards.TeamCardFragment;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State arrives in a fixed order: player first, then rank (passed in, restored or fetched), then
 * teams (restored or fetched only after the stats are shown), so the team pager never appears
 * before the ranking texts.
 */
public class LicenceDashboardFragment extends Fragment {

    /*View*/
    private TextView nameView;
    private TextView licenceView;
    private TextView rankingSingleView;
    private TextView rankingDoubleView;
    private TextView rankingMixedView;
    private TextView pointsSingleView;
    private TextView pointsDoubleView;
    private TextView pointsMixedView;
    private TextView rankSingleView;
    private TextView rankDoubleView;
    private TextView rankMixedView;
    private TextView updateView;
    private TextView nextEventsView;
    private TextView clubView;
    private TextView categoryAgeView;
    private TextView lowestSingleView;
    private TextView lowestDoubleView;
    private TextView lowestMixedView;
    private Button matchsButton;
    private ImageView avatar;
    private ButtonIcon favButton;
    /**
     * Holds the favourite state last confirmed by the server, not the colour shown on the button.
     * The click handler reads it to choose between adding and removing, and it is flipped only
     * after a successful response.
     */
    private boolean isFavorite;
    private TextView nextIcView;
    private ButtonIcon plusButton;
    private LinearLayout icLayout;
    private LinearLayout eventsLayout;
    private  ViewPager eventsPager;
    private ViewPager icPager;
    private RelativeLayout mainLayout;
    /*End view*/

    /* Model */
    private Ranking rank;
    /**
     * Required by every path below. Without it the fragment finishes its activity before any view
     * is filled.
     */
    private Player player;
    /**
     * Null means the teams have not been loaded yet, and an empty list means none were found. The
     * two cases are handled differently: null triggers a request and empty shows a placeholder
     * card.
     */
    private List<Team> teams;
    private ArrayList<View> eventDots;
    /**
     * One dot view per team, in pager order, so the index of a selected page is also the index of
     * the dot to highlight.
     */
    private ArrayList<View> icDots;
    /* End model */


    public static LicenceDashboardFragment newInstance(Player player, Ranking ranking){
        // The values go into plain fields, not into fragment arguments. They therefore survive
        // recreation only through onSaveInstanceState, and a fragment rebuilt without saved state
        // has a null player and closes its activity in onCreateView.
        LicenceDashboardFragment fragment = new LicenceDashboardFragment();
        fragment.player = player;
        fragment.rank = ranking;
        return fragment;
    }

    /**
     * Serialises the model with Gson so that onCreateView can restore it. Teams are wrapped in a
     * TeamList and written only when already loaded, so a missing "teams" key later means "not
     * loaded" and causes a fresh request.
     */
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        Gson gson = new Gson();
        savedInstanceState.putString("rank",gson.toJson(rank));
        savedInstanceState.putString("member",gson.toJson(player));
        if(teams != null) {
            TeamList list = new TeamList();
            list.teams = teams;
            savedInstanceState.putString("teams", gson.toJson(list));
        }
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds every view, restores saved state, closes the activity when no player is known, then
     * loads or shows the ranking and sets up the favourite button. Results of network calls arrive
     * later through callbacks that touch these views, so the views must be bound before any
     * request starts.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_dashboard, container, false);
        nameView = (TextView)view.findViewById(R.id.name);
        licenceView = (TextView)view.findViewById(R.id.licence);
        rankingSingleView = (TextView)view.findViewById(R.id.ranking_single);
        rankingDoubleView = (TextView)view.findViewById(R.id.ranking_double);
        rankingMixedView = (TextView)view.findViewById(R.id.ranking_mixed);
        pointsSingleView = (TextView)view.findViewById(R.id.points_single);
        pointsDoubleView = (TextView)view.findViewById(R.id.points_double);
        pointsMixedView = (TextView)view.findViewById(R.id.points_mixed);
        rankSingleView = (TextView)view.findViewById(R.id.rank_single);
        rankDoubleView = (TextView)view.findViewById(R.id.rank_double);
        rankMixedView = (TextView)view.findViewById(R.id.rank_mixed);
        updateView = (TextView)view.findViewById(R.id.update);
        categoryAgeView = (TextView)view.findViewById(R.id.catage);
        clubView = (TextView)view.findViewById(R.id.club);
        nextEventsView = (TextView)view.findViewById(R.id.next_events);
        nextIcView = (TextView)view.findViewById(R.id.next_ic);
        lowestSingleView = (TextView)view.findViewById(R.id.lowest_single);
        lowestDoubleView = (TextView)view.findViewById(R.id.lowest_double);
        lowestMixedView = (TextView)view.findViewById(R.id.lowest_mixed);
        eventsPager = (ViewPager)view.findViewById(R.id.pager_events);
        icPager = (ViewPager)view.findViewById(R.id.pager_ic);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        // These identity texts stay hidden until populateStats has real values for them, which
        // avoids showing layout placeholders while the ranking loads.
        categoryAgeView.setVisibility(View.INVISIBLE);
        clubView.setVisibility(View.INVISIBLE);
        updateView.setVisibility(View.INVISIBLE);
        licenceView.setVisibility(View.INVISIBLE);
        nameView.setVisibility(View.INVISIBLE);
        matchsButton = (Button)view.findViewById(R.id.button_matchs);
        favButton = (ButtonIcon)view.findViewById(R.id.fav_button);
        plusButton = (ButtonIcon)view.findViewById(R.id.button_plus);
        plusButton.setVisibility(View.GONE);
        eventsLayout = (LinearLayout)view.findViewById(R.id.linear_belette_events);
        icLayout = (LinearLayout)view.findViewById(R.id.linear_belette_ic);
        eventDots = new ArrayList<>();
        icDots = new ArrayList<>();
        mainLayout = (RelativeLayout)view.findViewById(R.id.main_relative);
        nextIcView.setText(getString(R.string.dashboard_his_teams));
        ((ImageView) view.findViewById(R.id.barcode)).setVisibility(View.GONE);

        // Gson returns null for a missing key, so a saved state without teams leaves the teams
        // field null and populateStats requests them again.
        if(savedInstanceState != null){
            Gson gson = new Gson();
            rank = gson.fromJson(savedInstanceState.getString("rank"),Ranking.class);
            player = gson.fromJson(savedInstanceState.getString("member"),Player.class);
            TeamList list = gson.fromJson(savedInstanceState.getString("teams"),TeamList.class);
            if(list != null){
                teams = list.teams;
            }
        }

        matchsButton.setText(R.string.global_matchs_his);
        matchsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The player is sent as JSON under the "member" key, the same key and format used
                // in the saved instance state.
                Intent closeIntent = new Intent(getActivity(), MatchsLicencedActivity.class);
                closeIntent.putExtra("member",new Gson().toJson(player));
                startActivity(closeIntent);
            }
        });

        // Nothing below can run without a player, because the avatar, the requests and
        // populateStats all read its fields. The empty view is returned so that the framework
        // still gets a valid result.
        if(player == null){
            getActivity().finish();
            return view;
        }

        // The avatar is only a placeholder drawable chosen from the gender code, and no photo is
        // loaded.
        if(player.gender == PaymentResultCodes.GENDER_FEMALE){
            avatar.setImageResource(R.drawable.none_6);
        }else{
            avatar.setImageResource(R.drawable.none_7);
        }

        // With no ranking known, the stats are shown only after getRank answers. With a ranking
        // known, populateStats runs now, so the teams request inside it is also made now.
        if(rank == null){
            LoadingDialog.INSTANCE.showProgress(mainLayout, getContext(), getString(R.string.wait_rank));
            ApiService.INSTANCE.getApi().getRank(player.licence).enqueue(new Callback<RankHolder>() {
                public void onResponse(Call<RankHolder> call, Response<RankHolder> response) {
                    if(response.isSuccessful()){
                        rank = response.body().rank;

                        try {
                            populateStats();
                            // Runs after populateStats and so replaces the age category it set
                            // from the player with the one from the ranking. The fetched rank is
                            // also stored on the SearchActivity, which assumes this fragment is
                            // hosted there.
                            categoryAgeView.setText(rank.categoryAge.name);
                            ((SearchActivity)getActivity()).rank = rank;
                        }catch(IllegalStateException e){
                            // fragment no longer attached
                        }
                    }else{
                        System.out.println("Erreur getRank response failed");
                    }
                    // The overlay is hidden whether or not the response succeeded. A failed
                    // response leaves the identity views invisible, because populateStats never
                    // runs.
                    LoadingDialog.INSTANCE.hideProgress();

                }

                public void onFailure(Call<RankHolder> call, Throwable t) {
                    System.out.println(t.toString());
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        }else{
            populateStats();
        }

        // The events section is not used on this screen and is hidden here and again in
        // populateStats.
        eventsLayout.setVisibility(View.GONE);
        eventsPager.setVisibility(View.GONE);

        // Favourites belong to the logged-in user, so without a session user the button is removed
        // rather than left inactive.
        if(Session.INSTANCE.getUser() != null && player != null) {
            if (Session.INSTANCE.containsFavoritePlayer(player)) {
                isFavorite = true;
                favButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow));
            } else {
                isFavorite = false;
                favButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.blackHeader));

            }

            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call is built from the confirmed isFavorite state: a favourite is
                    // deleted, any other player is added. The first argument is the logged-in
                    // member's licence and the second is the displayed player's licence.
                    Call<ResultRef> call = null;
                    if (isFavorite) {
                        // The colour changes before the request, so the button responds at once.
                        // The callbacks restore it if the request fails.
                        favButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.blackHeader));
                        call = ApiService.INSTANCE.getApi().delFavForLicenceAndPlayer(Session.INSTANCE.getUser().member.licence, player.licence);
                    } else {
                        favButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow));
                        call = ApiService.INSTANCE.getApi().postFavForLicenceAndPlayer(Session.INSTANCE.getUser().member.licence, player.licence);
                    }
                    // Disabling the button until the callback runs stops a second tap from sending
                    // a request built from a stale isFavorite.
                    favButton.setEnabled(false);
                    call.enqueue(new Callback<ResultRef>() {
                        @Override
                        public void onResponse(Call<ResultRef> call, Response<ResultRef> response) {
                            favButton.setEnabled(true);
                            if (response.isSuccessful()) {
                                // Only a successful response updates the Session list and flips
                                // the flag, so the local favourites stay in step with the server.
                                // Adding stores the current rank with the player, which is null if
                                // the ranking request has not answered yet.
                                if (isFavorite) {
                                    Session.INSTANCE.removeFavoritePlayer(player);
                                    isFavorite = false;
                                } else {
                                    Session.INSTANCE.addFavoritePlayer(player, rank);
                                    isFavorite = true;
                                }
                            } else {
                                // revert the colour to the unchanged favourite state
                                if (getActivity() != null) {
                                    if (isFavorite) {
                                        favButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow));
                                    } else {
                                        favButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.blackHeader));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResultRef> call, Throwable t) {
                            // A network failure changes nothing in Session, so the colour is reset
                            // from the unchanged flag. The activity check avoids resolving a
                            // colour after the fragment has been detached.
                            favButton.setEnabled(true);
                            if (getActivity() != null) {
                                if (isFavorite) {
                                    favButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow));
                                } else {
                                    favButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.blackHeader));
                                }
                            }
                        }
                    });
                }
            });
        }else{
            favButton.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Requires non-null rank and player, with non-null ranking levels for all three disciplines,
     * because every line below dereferences them. Besides filling the texts it triggers the teams
     * request, so it must run only once per view and only after rank is set.
     */
    private void populateStats(){
        categoryAgeView.setVisibility(View.VISIBLE);
        clubView.setVisibility(View.VISIBLE);
        updateView.setVisibility(View.VISIBLE);
        licenceView.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.VISIBLE);
        // The level names come from the ranking objects, while the two lines below them show
        // points and rank with the gaps to the level boundaries.
        rankingSingleView.setText(rank.rankingSingle.toString());
        rankingDoubleView.setText(rank.rankingDouble.toString());
        rankingMixedView.setText(rank.rankingMixed.toString());
        nameView.setText(player.displayName());
        // Leading zeros are stripped only for display; player.licence keeps its raw form for the
        // API calls.
        String s = getString(R.string.global_licence)+" : " + AppUtils.stripLeadingZeros(player.licence);
        licenceView.setText(s);

        pointsSingleView.setText(String.valueOf(rank.rankSingle));
        pointsDoubleView.setText(String.valueOf(rank.rankDouble));
        pointsMixedView.setText(String.valueOf(rank.rankMixed));

        // red prefix: gap to the next level, green suffix: margin over the previous level
        String end = " ("+Math.round(rank.rankSingle-rank.rankingSingle.minPoint)+")";
        // Worked example: rankSingle 1234.6, minPoint 1000, maxPoint 1500 gives start "(265) " and
        // end " (235)". A bound equal to zero removes its part, so a player at the top or bottom
        // level shows only one gap or none.
        String start="("+Math.round(rank.rankingSingle.maxPoint-rank.rankSingle)+") ";
        if(rank.rankingSingle.maxPoint == 0) {
            start ="";
        }
        if(rank.rankingSingle.minPoint == 0){
            end ="";
        }

        // The text is start + number + end. The prefix span covers 0 to start.length(), and the
        // suffix span begins at start.length() plus the formatted number's length. Both indices
        // depend on formatNumber returning the same string each time it is called.
        SpannableString sb = new SpannableString(start+AppUtils.formatNumber(rank.rankSingle)+end);
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.red)),0,start.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.7f), 0, start.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // The suffix runs from the end of the formatted number to the end of the text. When end is
        // empty, the range has zero length and nothing is coloured.
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.green)),start.length()+ AppUtils.formatNumber(rank.rankSingle).length(),sb.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.7f), start.length()+ AppUtils.formatNumber(rank.rankSingle).length(), sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        pointsSingleView.setText(sb);

        // The same construction for doubles: the prefix is the gap up to maxPoint and the suffix
        // is the distance above minPoint. A zero bound removes its part.
        end = " ("+Math.round(rank.rankDouble-rank.rankingDouble.minPoint)+")";
        start="("+Math.round(rank.rankingDouble.maxPoint-rank.rankDouble)+") ";
        if(rank.rankingDouble.maxPoint == 0) {
            start ="";
        }
        if(rank.rankingDouble.minPoint == 0){
            end ="";
        }
        sb = new SpannableString(start+ AppUtils.formatNumber(rank.rankDouble)+end);
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.red)),0,start.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.7f), 0, start.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.green)),start.length()+ AppUtils.formatNumber(rank.rankDouble).length(),sb.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.7f), start.length()+ AppUtils.formatNumber(rank.rankDouble).length(), sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        pointsDoubleView.setText(sb);

        end = " ("+Math.round(rank.rankMixed-rank.rankingMixed.minPoint)+")";
        start="("+Math.round(rank.rankingMixed.maxPoint-rank.rankMixed)+") ";
        if(rank.rankingMixed.maxPoint == 0) {
            start ="";
        }
        if(rank.rankingMixed.minPoint == 0){
            end ="";
        }
        sb = new SpannableString(start+ AppUtils.formatNumber(rank.rankMixed)+end);
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.red)),0,start.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.7f), 0, start.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.green)),start.length()+ AppUtils.formatNumber(rank.rankMixed).length(),sb.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.7f), start.length()+ AppUtils.formatNumber(rank.rankMixed).length(), sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        pointsMixedView.setText(sb);

        // For the rank line the subtraction runs the other way, because a smaller rank number is
        // better. Example: pointsSingle 120, maxRank 100, minRank 200 gives start "(20) " and end
        // " (80)". A zero maxRank or minRank drops that part.
        end = " ("+Math.round(rank.rankingSingle.minRank-rank.pointsSingle)+")";
        start="("+Math.round(rank.pointsSingle-rank.rankingSingle.maxRank)+") ";
        if(rank.rankingSingle.maxRank == 0) {
            start ="";
        }
        if(rank.rankingSingle.minRank == 0){
            end ="";
        }
        sb = new SpannableString(start+ AppUtils.formatNumber(rank.pointsSingle)+end);
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.red)),0,start.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.7f), 0, start.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.green)),start.length()+ AppUtils.formatNumber(rank.pointsSingle).length(),sb.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.7f), start.length()+ AppUtils.formatNumber(rank.pointsSingle).length(), sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        rankSingleView.setText(sb);

        end = " ("+Math.round(rank.rankingDouble.minRank-rank.pointsDouble)+")";
        start="("+Math.round(rank.pointsDouble-rank.rankingDouble.maxRank)+") ";
        if(rank.rankingDouble.maxRank == 0) {
            start ="";
        }
        if(rank.rankingDouble.minRank == 0){
            end ="";
        }
        sb = new SpannableString(start+ AppUtils.formatNumber(rank.pointsDouble)+end);
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.red)),0,start.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.7f), 0, start.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.green)),start.length()+ AppUtils.formatNumber(rank.pointsDouble).length(),sb.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.7f), start.length()+ AppUtils.formatNumber(rank.pointsDouble).length(), sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        rankDoubleView.setText(sb);

        end = " ("+Math.round(rank.rankingMixed.minRank-rank.pointsMixed)+")";
        start="("+Math.round(rank.pointsMixed-rank.rankingMixed.maxRank)+") ";
        if(rank.rankingMixed.maxRank == 0) {
            start ="";
        }
        if(rank.rankingMixed.minRank == 0){
            end ="";
        }
        sb = new SpannableString(start+ AppUtils.formatNumber(rank.pointsMixed)+end);
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.red)),0,start.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.7f), 0, start.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.green)),start.length()+ AppUtils.formatNumber(rank.pointsMixed).length(),sb.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.7f), start.length()+ AppUtils.formatNumber(rank.pointsMixed).length(), sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        rankMixedView.setText(sb);


        // the lowest performance texts are built but the views are left empty
        if(rank.lowestSinglePoints == 0){
            sb = new SpannableString("");
        }else{
            sb = new SpannableString("(perf "+AppUtils.formatNumber(rank.lowestSinglePoints)+" pts le "+ DateUtils.formatWithPattern(rank.lowestSingleDate,"dd/MM/yy")+")");
        }
        sb = new SpannableString("");
        // A span over an empty string covers the range 0 to 0, so these views receive empty text
        // with no visible styling.
        sb.setSpan(new RelativeSizeSpan(0.7f), 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        lowestSingleView.setText(sb);

        if(rank.lowestDoublePoints == 0){
            sb = new SpannableString("(moins de 6 perfs)");
        }else{
            sb = new SpannableString("(perf "+AppUtils.formatNumber(rank.lowestDoublePoints)+" pts le "+ DateUtils.formatWithPattern(rank.lowestDoubleDate,"dd/MM/yy")+")");
        }
        sb = new SpannableString("");
        sb.setSpan(new RelativeSizeSpan(0.7f), 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        lowestDoubleView.setText(sb);

        if(rank.lowestMixedPoints == 0){
            sb = new SpannableString("(moins de 6 perfs)");
        }else{
            sb = new SpannableString("(perf "+AppUtils.formatNumber(rank.lowestMixedPoints)+" pts le "+ DateUtils.formatWithPattern(rank.lowestMixedDate,"dd/MM/yy")+")");
        }
        sb = new SpannableString("");
        sb.setSpan(new RelativeSizeSpan(0.7f), 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        lowestMixedView.setText(sb);

        // The update date is formatted by DateUtils.formatFullDate and wrapped in parentheses
        // after the localised label.
        updateView.setText("("+ getString(R.string.dashboard_last_update)+" "+ DateUtils.formatFullDate(rank.updateDate)+")");
        clubView.setText(player.assoName);
        // Sets the age category from the player. When the ranking was fetched in onCreateView, the
        // callback then replaces this with the ranking's category.
        categoryAgeView.setText(player.categoryAge.name);
        eventsLayout.setVisibility(View.GONE);
        nextEventsView.setVisibility(View.GONE);
        clubView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A club page is opened only when the player has a non-empty association number.
                // The Association is built from the player's fields alone, and the host must be a
                // SearchActivity.
                if(player.assoNumber != null && !player.assoNumber.equals("")){
                    Association association = new Association();
                    association.numAsso = player.assoNumber;
                    association.name = player.assoName;
                    ((SearchActivity)getActivity()).showClubFragment(association);
                }
            }
        });

        // Teams are requested only when they are not already known, for example from saved state.
        // The pager is built after a successful response, or at once when teams are already known.
        if(teams == null){
            // This overlay appears while the ranking overlay may just have been hidden, because
            // this request starts from inside the ranking callback when the ranking had to be
            // fetched.
            LoadingDialog.INSTANCE.showProgress(mainLayout, getActivity(), getString(R.string.wait_load_teams));
            ApiService.INSTANCE.getApi().getTeamsOfLicence(player.licence,player.assoNumber).enqueue(new Callback<TeamList>() {
                public void onResponse(Call<TeamList> call, Response<TeamList> response) {
                    if(response.isSuccessful()){
                        // Setting teams before building the pager matters: the adapter reads this
                        // field on each call, and a later onSaveInstanceState will then include
                        // the list. A failed or unsuccessful response leaves teams null, so the
                        // pager is never built for this view.
                        teams = response.body().teams;

                        try {
                            setupIcPager();
                        }catch(IllegalStateException e){
                            // fragment no longer attached
                        }
                    }
                    LoadingDialog.INSTANCE.hideProgress();

                }

                public void onFailure(Call<TeamList> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        }else{
            setupIcPager();
        }
    }


    /**
     * Reads the enclosing fragment's teams field each time it is called, so teams must be non-null
     * before the adapter is attached to the pager.
     */
    private  class TeamPagerAdapter extends FragmentStatePagerAdapter {
        private boolean loaded = false;

        public TeamPagerAdapter(FragmentManager fm, boolean loaded){
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // An empty list produces a single placeholder card with the localised "no teams" text
            // instead of an empty pager.
            if(teams.size() == 0){
                return  EmptyCardFragment.newInstance(LicenceDashboardFragment.this.getString(R.string.dashboard_no_his_teams));
            }else {
                return TeamCardFragment.newInstance(teams.get(position),position);
            }
        }

        @Override
        public int getCount() {
            // Returns 1 for an empty list to match the placeholder card in getItem, so the pager
            // never has zero pages.
            if(teams.size() == 0){
                return 1;
            }else{
                return teams.size();
            }
        }

        /**
         * Titles are empty because the dots below the pager mark the position.
         */
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    /**
     * Builds the page dots and attaches the adapter. It returns early when the fragment is
     * detached, because creating the dot views and resolving drawables need an activity context.
     */
    private void setupIcPager(){

        if(getActivity() == null){
            return;
        }
        new TeamPagerAdapter(getChildFragmentManager(),true);

        // Clearing the layout first keeps the dots shown to one per team. The new dots are also
        // appended to icDots, which the page listener walks.
        icLayout.removeAllViews();
        for (int i = 0; i < teams.size(); i++) {
            View view = new View(getActivity());
            // The first dot starts highlighted because the pager opens on page 0.
            if(i == 0){
                view.setBackgroundResource(R.drawable.circle_on);
            }else {
                view.setBackgroundResource(R.drawable.circle_off);
            }
            // The layout parameters are raw pixels (25 by 25 with a 10 pixel left margin), so the
            // dots' on-screen size depends on the device density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 25);
            params.setMargins(10, 0, 0, 0);
            view.setLayoutParams(params);
            icLayout.addView(view);
            icDots.add(view);
        }

        // With no teams the pager shrinks to a 130 pixel height to fit the placeholder card, and
        // the dot row is hidden because it has no dots. The height is never restored for a later
        // non-empty list on the same view.
        if(teams.size() == 0){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)icPager.getLayoutParams();
            params.height = 130;
            icPager.setLayoutParams(params);
            icLayout.setVisibility(View.GONE);
        }else {
            icLayout.setVisibility(View.VISIBLE);
        }



        // Only onPageSelected does work. It keeps the dot highlight in step with the visible team
        // card.
        icPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i0) {

            }

            @Override
            public void onPageSelected(int i) {
                // Every dot is reset on each selection, so only the dot whose index equals the
                // selected page shows circle_on. Example: with three teams, selecting page 2 sets
                // dots 0 and 1 off and dot 2 on.
                for (int position =0; position < icDots.size();position++){
                    if(position == i){
                        icDots.get(i).setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.circle_on));
                    }else{
                        icDots.get(position).setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.circle_off));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The adapter is attached last, after the dots and the listener exist, and it uses the
        // child fragment manager so the team cards belong to this fragment.
        icPager.setAdapter(new TeamPagerAdapter(getChildFragmentManager(),false));
    }

}

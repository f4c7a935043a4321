/*
 * Home dashboard screen that shows the signed-in member's identity, a licence barcode,
 * per-discipline ranking figures with their distances to the neighbouring ranking bounds, an
 * avatar, and two swipeable pagers: one for upcoming events and one for interclub teams.
 * onCreateView binds the views and registers the fragment on the ClientHolder bus, so refreshRank
 * and uploadAvatar receive posted Ranking and KeyBytes objects; onDestroyView unregisters it. The
 * ranking comes from the API or from the Ranking cached through Session.setSelectedClub, and
 * events come from Session or from a favorites request; both end in updateRanking and setupPagers.
 * Session.INSTANCE is the shared state for user, ranking, events and avatar bitmap, and guests (no
 * user) get placeholders plus a link to login.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.cards;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.makeramen.roundedimageview.RoundedImageView;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.HomeActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.MatchsLicencedActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.connexionActivity.LoginActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.dialog.BarCodeActivity;
import inscription.badnet.iclick.com.badnetinscription.model2.EventList;
import inscription.badnet.iclick.com.badnetinscription.model.Ranking;
import inscription.badnet.iclick.com.badnetinscription.model.RankHolder;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ImageLoader;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;
import inscription.badnet.iclick.com.badnetinscription.utils.client.message.KeyBytes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends KeyboardFragment, which supplies the title field that newInstance sets.
 */
public class DashboardFragment extends KeyboardFragment {

    private TextView nameText;
    private TextView licenceText;
    private TextView rankingSingle;
    private TextView rankingDouble;
    private TextView rankingMixed;

    private TextView pointsSingle;
    private TextView pointsDouble;
    private TextView pointsMixed;
    private TextView rankSingle;
    private TextView rankDouble;
    private TextView rankMixed;
    private TextView updateText;
    private TextView catageText;
    private TextView clubText;
    private Button matchsButton;
    private TextView lowestSingle;
    private TextView lowestDouble;
    private TextView lowestMixed;

    private ViewPager eventsPager;
    private ViewPager icPager;
    private RoundedImageView avatarView;
    private ButtonIcon favButton;
    private ButtonIcon plusButton;

    /**
     * Ranking currently displayed; set by refreshRank, by the getRank response or from Session,
     * and read by updateRanking, which needs it non-null whenever a user is signed in.
     */
    private Ranking rank;

    /**
     * Upcoming events for the events pager; each build replaces it with a fresh copy that
     * setupPagers then reverses in place, and the adapter reads it by position.
     */
    public List<Tournament> events;
    /**
     * Teams of the signed-in user, assigned in setupPagers before either adapter is created, so
     * the interclub adapter never reads it before it is set.
     */
    private List<Team> icList;

    /**
     * Indicator dots in page order; the page-change listener highlights the dot whose index equals
     * the selected page.
     */
    private ArrayList<View> eventDots;
    private ArrayList<View> icDots;

    /**
     * True while a favorites-and-registered request is in flight, so a view recreated meanwhile
     * does not send a second one; both callbacks reset it.
     */
    public boolean loadingFavorites;

    private LinearLayout eventDotsLayout;
    private LinearLayout icDotsLayout;
    private RelativeLayout mainLayout;


    // Pages through the upcoming events or, when not in events mode, the interclub teams
    private class DashboardPagerAdapter extends FragmentStatePagerAdapter {

        private long lastVersion = 0;
        private boolean eventsMode;

        /**
         * eventsMode picks which list the adapter pages through: true for events, false for
         * interclub teams.
         */
        public DashboardPagerAdapter(FragmentManager fragmentManager, boolean eventsMode) {
            super(fragmentManager);
            this.eventsMode = eventsMode;
        }

        /**
         * notifyDataSetChanged makes the pager call getCount and getItem again, which is how a
         * reused adapter picks up events and icList after they have been replaced.
         */
        public void forceRefresh(){
            lastVersion += getCount() + 10;
            notifyDataSetChanged();
        }



        /**
         * An empty list yields a single EmptyCardFragment carrying the matching "no next" message;
         * otherwise the card for the item at position is built. getCount returns 1 for an empty
         * list, so position 0 is the only one requested in that case; with 3 events, positions 0
         * to 2 give three EventCardFragments.
         */
        @Override
        public Fragment getItem(int position) {
            return eventsMode ? events.size() == 0 ? EmptyCardFragment.newInstance(DashboardFragment.this.getString(R.string.dashboard_no_next_events)) : EventCardFragment.newInstance(events.get(position), position)
                    : icList.size() == 0 ? EmptyCardFragment.newInstance(DashboardFragment.this.getString(R.string.dashboard_no_next_interclubs)) : TeamCardFragment.newInstance(icList.get(position), position);
        }

        /**
         * Null or empty lists count as one page so the placeholder card can be shown; otherwise
         * the list size is the count. For example, 4 teams give 4 pages and 0 teams give 1.
         */
        @Override
        public int getCount() {
            return eventsMode ? events == null ? 1 : events.size() == 0 ? 1 : events.size() : icList == null ? 1 : icList.size() == 0 ? 1 : icList.size();

        }

        /**
         * Pages carry no titles.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    /**
     * Factory that tags the fragment with the title "dashboard".
     */
    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        fragment.title = "dashboard";
        return fragment;
    }

    /**
     * Bus subscriber that may run off the main thread, so it stores the ranking at once and posts
     * the view update through runOnUiThread. The IllegalStateException catch lets an update that
     * reaches a detached fragment, where getString and getContext throw, end quietly; a null
     * ranking is stored but not drawn.
     */
    @Subscribe
    public void refreshRank(Ranking ranking){
        rank = ranking;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ranking != null){
                    try {
                        updateRanking();
                    }
                    catch (IllegalStateException e){}
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    /**
     * Builds the whole screen: binds views, sets listeners, draws the barcode, then starts or
     * reuses the ranking and event loads. The network callbacks fill the views later, so
     * everything they touch is bound before the requests are sent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_dashboard, container, false);

        nameText = (TextView) rootView.findViewById(R.id.name);
        licenceText = (TextView) rootView.findViewById(R.id.licence);
        rankingSingle = (TextView) rootView.findViewById(R.id.ranking_single);
        rankingDouble = (TextView) rootView.findViewById(R.id.ranking_double);
        rankingMixed = (TextView) rootView.findViewById(R.id.ranking_mixed);
        pointsSingle = (TextView) rootView.findViewById(R.id.points_single);
        pointsDouble = (TextView) rootView.findViewById(R.id.points_double);
        pointsMixed = (TextView) rootView.findViewById(R.id.points_mixed);
        rankSingle = (TextView) rootView.findViewById(R.id.rank_single);
        rankDouble = (TextView) rootView.findViewById(R.id.rank_double);
        rankMixed = (TextView) rootView.findViewById(R.id.rank_mixed);
        updateText = (TextView) rootView.findViewById(R.id.update);
        catageText = (TextView) rootView.findViewById(R.id.catage);
        clubText = (TextView) rootView.findViewById(R.id.club);
        matchsButton = (Button) rootView.findViewById(R.id.button_matchs);
        matchsButton.setText(R.string.global_matchs_my);
        lowestSingle = (TextView) rootView.findViewById(R.id.lowest_single);
        lowestDouble = (TextView) rootView.findViewById(R.id.lowest_double);
        lowestMixed = (TextView) rootView.findViewById(R.id.lowest_mixed);
        eventsPager = (ViewPager) rootView.findViewById(R.id.pager_events);
        icPager = (ViewPager) rootView.findViewById(R.id.pager_ic);
        avatarView = (RoundedImageView) rootView.findViewById(R.id.avatar);
        favButton = (ButtonIcon) rootView.findViewById(R.id.fav_button);
        plusButton = (ButtonIcon) rootView.findViewById(R.id.button_plus);
        // plusButton is a ButtonIcon whose glyph comes from the ic_plus string, shown in white.
        plusButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        plusButton.setText(getString(R.string.ic_plus));
        // Identity lines start hidden; updateRanking makes them visible only once a signed-in
        // member's data is there, and the guest branch reveals just the name line.
        catageText.setVisibility(View.INVISIBLE);
        clubText.setVisibility(View.INVISIBLE);
        updateText.setVisibility(View.INVISIBLE);
        licenceText.setVisibility(View.INVISIBLE);
        nameText.setVisibility(View.INVISIBLE);

        // The favourite button stays hidden on the dashboard.
        favButton.setVisibility(View.GONE);



        // Opens the member's match list, passing the session member serialized to JSON under the
        // "member" extra; guests have no member, so the tap does nothing for them.
        matchsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Session.INSTANCE.getUser() != null){
                    Intent intent = new Intent(DashboardFragment.this.getActivity(), MatchsLicencedActivity.class);
                    Gson gson = new Gson();
                    String memberJson = gson.toJson(Session.INSTANCE.getUser().member);
                    intent.putExtra("member", memberJson);
                    startActivity(intent);
                }

            }
        });

        // Only signed-in users can change their avatar, since the upload needs the member's
        // licence.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Session.INSTANCE.getUser() != null){
                    pickAvatar();
                }
            }
        });

        //The dashboard must load the avatar, the ranking, and the next matchs if any
        loadAvatar();

        // Dot containers and lists are created here, before setupPagers can run either later in
        // this method or from the favorites callback.
        eventDotsLayout = (LinearLayout) rootView.findViewById(R.id.linear_belette_events);
        icDotsLayout = (LinearLayout) rootView.findViewById(R.id.linear_belette_ic);
        eventDots = new ArrayList<>();
        icDots = new ArrayList<>();

        mainLayout = (RelativeLayout) rootView.findViewById(R.id.main_relative);

        // An IllegalArgumentException from register is ignored so that view creation carries on;
        // onDestroyView holds the matching unregister.
        try{
            ClientHolder.INSTANCE.getClient().register(this);
        }
        catch(IllegalArgumentException e){}

        try {
            // Draw the licence number as a CODE_128 barcode
            ImageView barcodeView = (ImageView) rootView.findViewById(R.id.barcode);

            // The barcode content is a fixed prefix followed by the member's licence, encoded as
            // CODE_128 through ZXing at the full screen width and 200 px high, with UTF-8 as the
            // character-set hint.
            if (Session.INSTANCE.getUser() != null) {
                Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                String code = "16060" + Session.INSTANCE.getUser().member.licence;
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                // The matrix is the requested size, so on a 1080 px-wide screen it is 1080 by 200
                // and the pixel array holds 216000 entries, row y starting at y * 1080.
                BitMatrix bitMatrix = new Code128Writer().encode(code, BarcodeFormat.CODE_128 , width, 200, hints);
                int WIDTH = bitMatrix.getWidth();
                int HEIGHT = bitMatrix.getHeight();
                Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                // Each module is copied into an ARGB array, set modules black and the rest white,
                // and the whole array is written into the bitmap in one setPixels call. Any
                // exception in this block is swallowed, leaving the barcode view without the
                // generated image.
                int[] pixels = new int[WIDTH * HEIGHT];
                for (int y = 0; y < HEIGHT; y++) {
                    int offset = y * WIDTH;
                    for (int x = 0; x < WIDTH; x++) {
                        pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                bmp.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
                barcodeView.setImageBitmap(bmp);
                // Tapping the barcode opens BarCodeActivity.
                barcodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBarCode();
                    }
                });
            } else {
                // Guests have no licence, so the barcode view is removed from the layout.
                barcodeView.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
        }

        // The ranking is fetched only for a signed-in member when Session holds no Ranking yet;
        // otherwise the cached one is reused without a network call. The loading overlay sits on
        // mainLayout and is hidden in both callbacks.
        if(Session.INSTANCE.getUser() != null && Session.INSTANCE.getSelectedClub() == null){
            //Get ranking.
            LoadingDialog.INSTANCE.showProgress(mainLayout, this.getContext(), getString(R.string.wait_rank));
            ApiService.INSTANCE.getApi().getRank(Session.INSTANCE.getUser().member.licence).enqueue(new Callback<RankHolder>() {
                @Override
                public void onResponse(Call<RankHolder> call, Response<RankHolder> response) {
                    if(response.isSuccessful()){
                        // The body is read without a null check on a successful response. Storing
                        // the Ranking in Session lets later dashboard views skip this request.
                        rank = response.body().rank;
                        Session.INSTANCE.setSelectedClub(rank);
                        try {
                            updateRanking();
                        }
                        catch (IllegalStateException e){}
                    }
                    else{
                        // A non-successful response leaves the ranking views as they are and only
                        // logs.
                        System.out.println("Erreur getRank response failed");
                    }

                    LoadingDialog.INSTANCE.hideProgress();

                }

                @Override
                public void onFailure(Call<RankHolder> call, Throwable t) {
                    System.out.println(t.toString());
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        }
        else  {
            // Guest layout: the name line becomes a tap target to LoginActivity, and every figure
            // shows "?" or the short unknown label.
            if(Session.INSTANCE.getUser() == null) {
                matchsButton.setVisibility(View.GONE);
                nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                });
                catageText.setVisibility(View.INVISIBLE);
                clubText.setVisibility(View.INVISIBLE);
                updateText.setVisibility(View.INVISIBLE);
                licenceText.setVisibility(View.INVISIBLE);
                nameText.setText(getString(R.string.invited_no_dashboard));
                nameText.setVisibility(View.VISIBLE);
                pointsDouble.setText("?");
                pointsMixed.setText("?");
                pointsSingle.setText("?");
                rankDouble.setText("?");
                rankMixed.setText("?");
                rankSingle.setText("?");
                lowestSingle.setVisibility(View.INVISIBLE);
                lowestDouble.setVisibility(View.INVISIBLE);
                lowestMixed.setVisibility(View.INVISIBLE);
                rankingSingle.setText(getString(R.string.global_unknown_short));
                rankingMixed.setText(getString(R.string.global_unknown_short));
                rankingDouble.setText(getString(R.string.global_unknown_short));
            }


            // Runs for guests too, where updateRanking does nothing because there is no user; for
            // a signed-in member it fills the views from the cached Ranking.
            rank = Session.INSTANCE.getSelectedClub();
            try {
                updateRanking();
            }
            catch (IllegalStateException e){}
        }

        // Events are loaded only for a signed-in user with no request in flight and no events yet.
        // If Session already holds events they are reused; otherwise the favorites-and-registered
        // list is requested.
        if(Session.INSTANCE.getUser() != null && !loadingFavorites && (events == null || events.size() == 0)){
            if(Session.INSTANCE.getEvents().size() == 0){
                // Set before the request is sent so that a view recreated while the response is
                // pending takes the else branch below instead of sending the request again.
                loadingFavorites = true;
                //Get registered list and favorites
                ApiService.INSTANCE.getApi().getFavoritesAndRegistered(Session.INSTANCE.getUser().member.licence).enqueue(new Callback<EventList>() {
                    @Override
                    public void onResponse(Call<EventList> call, Response<EventList> response) {
                        if(response.isSuccessful()){
                            // The full list goes into Session, and only the upcoming subset is
                            // copied for the pager. The copy means the in-place reverse in
                            // setupPagers changes only this fragment's list.
                            Session.INSTANCE.setEvents(response.body().events);
                                events = new ArrayList<>(Session.INSTANCE.getUpcomingEvents());
                                // The response may arrive after the view is gone; the catches keep
                                // such a late callback from crashing, and setupPagers itself
                                // returns early once the fragment has no activity.
                                try {
                                    setupPagers();
                                }
                                catch (IllegalStateException e){
                                    e.printStackTrace();
                                }
                                catch (NullPointerException e){
                                    e.printStackTrace();
                                }

                        }
                        // Reached for non-successful responses too, so a later view creation can
                        // retry; in that case the pagers get no adapter.
                        loadingFavorites = false;
                    }

                    @Override
                    public void onFailure(Call<EventList> call, Throwable t) {
                        loadingFavorites = false;
                    }
                });
            }
            else {
                // Session already has events, so the pagers are built at once from its upcoming
                // subset.
                events = new ArrayList<>(Session.INSTANCE.getUpcomingEvents());
                try {
                    setupPagers();
                }
                catch (IllegalStateException e){
                    e.printStackTrace();
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }
        else{
            // Covers guests, a request still in flight and a view recreated with events already
            // set; the pagers are rebuilt from Session, and setupPagers returns immediately for
            // guests.
            events = new ArrayList<>(Session.INSTANCE.getUpcomingEvents());
            try {
                setupPagers();
            }
            catch (IllegalStateException e){
                e.printStackTrace();
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }
        }


        //Plus button opens the events screen
        plusButton.setOnClickListener(new View.OnClickListener() {
            // The cast assumes the fragment is hosted by HomeActivity, whose navigateTo switches
            // to the "events" screen.
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).navigateTo("events");
            }
        });


        return rootView;
    }



    /**
     * Opens BarCodeActivity with no extras.
     */
    private void showBarCode() {
        Intent intent = new Intent(getActivity(), BarCodeActivity.class);
        startActivity(intent);
    }

    /**
     * Fills the identity and ranking views from rank and the session member; it does nothing for
     * guests. Callers catch IllegalStateException because getString and getContext throw once the
     * fragment is detached.
     */
    private void updateRanking() {

        if(Session.INSTANCE.getUser() != null){
            catageText.setVisibility(View.VISIBLE);
            clubText.setVisibility(View.VISIBLE);
            updateText.setVisibility(View.VISIBLE);
            licenceText.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);

            nameText.setText(Session.INSTANCE.getUser().member.displayName());

            // The licence line gets a lowercased "no more licence" suffix only when
            // member.licenced is false.
            String txt = getString(R.string.global_licence) + " : " + AppUtils.stripLeadingZeros(Session.INSTANCE.getUser().member.licence) + (Session.INSTANCE.getUser().member.licenced ? "" :  " (" + getString(R.string.dashboard_no_more_licence).toLowerCase() + ")");

            // The licence is shown with its leading zeros stripped.
            licenceText.setText(txt);
            // Ranking labels come from toString on the three ranking objects.
            rankingSingle.setText(rank.rankingSingle.toString());
            rankingDouble.setText(rank.rankingDouble.toString());
            rankingMixed.setText(rank.rankingMixed.toString());

            // Each points view reads "(up) value (down)": up is maxPoint minus the value, shown
            // red at 0.7 size, and down is the value minus minPoint, shown green at 0.7 size. With
            // maxPoint 1200, minPoint 800 and a value of 1000.4, Math.round gives 200 for both, so
            // the text is "(200) " plus the formatted value plus " (200)". A bound of 0 drops its
            // bracket, and the span over it then covers zero characters.
            String pointsDiff = " (" + Math.round(rank.rankSingle - rank.rankingSingle.minPoint) + ")";
            SpannableString pointsS;
            String pointsDoubleDiff = " (" + Math.round(rank.rankDouble - rank.rankingDouble.minPoint) + ")";
            String pointsDoublePrev = "(" + Math.round(rank.rankingDouble.maxPoint - rank.rankDouble) + ") ";
            if(rank.rankingDouble.maxPoint == 0){
                pointsDoublePrev = "";
            }
            String pointsDoubleNext = rank.rankingDouble.minPoint == 0 ? "" : pointsDoubleDiff;
            SpannableString pointsDoubleS;
            String pointsMixedDiff = " (" + Math.round(rank.rankMixed - rank.rankingMixed.minPoint) + ")";
            String pointsMixedPrev = "(" + Math.round(rank.rankingMixed.maxPoint - rank.rankMixed) + ") ";
            if(rank.rankingMixed.maxPoint == 0){
                pointsMixedPrev = "";
            }
            String pointsMixedNext = rank.rankingMixed.minPoint == 0 ? "" : pointsMixedDiff;
            SpannableString pointsMixedS;
            String pointsPrev = "(" + Math.round(rank.rankingSingle.maxPoint - rank.rankSingle) + ") ";
            if(rank.rankingSingle.maxPoint == 0){
                pointsPrev = "";
            }
            String pointsNext = rank.rankingSingle.minPoint == 0 ? "" : pointsDiff;
            // Span bounds are derived from the prefix length and the formatted value's length, so
            // the red span ends where the number starts and the green span runs from the number's
            // end to the end of the text.
            pointsS = new SpannableString(pointsPrev + AppUtils.formatNumber(rank.rankSingle) + pointsNext);
            pointsS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red)), 0, pointsPrev.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsS.setSpan(new RelativeSizeSpan(0.7f), 0, pointsPrev.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.green)), pointsPrev.length() + AppUtils.formatNumber(rank.rankSingle).length(), pointsS.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsS.setSpan(new RelativeSizeSpan(0.7f), pointsPrev.length() + AppUtils.formatNumber(rank.rankSingle).length(), pointsS.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsSingle.setText((pointsS));
            pointsDoubleS = new SpannableString(pointsDoublePrev + AppUtils.formatNumber(rank.rankDouble) + pointsDoubleNext);
            pointsDoubleS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red)), 0, pointsDoublePrev.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsDoubleS.setSpan(new RelativeSizeSpan(0.7f), 0, pointsDoublePrev.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsDoubleS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.green)), pointsDoublePrev.length() + AppUtils.formatNumber(rank.rankDouble).length(), pointsDoubleS.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsDoubleS.setSpan(new RelativeSizeSpan(0.7f), pointsDoublePrev.length() + AppUtils.formatNumber(rank.rankDouble).length(), pointsDoubleS.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsDouble.setText(pointsDoubleS);
            pointsMixedS = new SpannableString(pointsMixedPrev + AppUtils.formatNumber(rank.rankMixed) + pointsMixedNext);
            pointsMixedS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red)), 0, pointsMixedPrev.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsMixedS.setSpan(new RelativeSizeSpan(0.7f), 0, pointsMixedPrev.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsMixedS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.green)), pointsMixedPrev.length() + AppUtils.formatNumber(rank.rankMixed).length(), pointsMixedS.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsMixedS.setSpan(new RelativeSizeSpan(0.7f), pointsMixedPrev.length() + AppUtils.formatNumber(rank.rankMixed).length(), pointsMixedS.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsMixed.setText(pointsMixedS);

            // The rank views use the same pattern with maxRank and minRank: up is the value minus
            // maxRank and down is minRank minus the value. With maxRank 50, minRank 120 and a
            // value of 80 the text is "(30) 80 (40)"; a bound of 0 removes its bracket.
            String rankSinglePrev = "(" +  Math.round(rank.pointsSingle - rank.rankingSingle.maxRank) + ") ";

            if(rank.rankingSingle.maxRank == 0){
                rankSinglePrev = "";
            }

            String rankSingleDiff = " (" + Math.round(rank.rankingSingle.minRank - rank.pointsSingle) + ")";
            String rankSingleNext = rank.rankingSingle.minRank == 0 ? "" : rankSingleDiff;
            String rankSingleText = rankSinglePrev + AppUtils.formatNumber(rank.pointsSingle) + rankSingleNext;
            SpannableString pointsRankSingle = new SpannableString(rankSingleText);
            pointsRankSingle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red)), 0, rankSinglePrev.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsRankSingle.setSpan(new RelativeSizeSpan(0.7f), 0, rankSinglePrev.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsRankSingle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.green)), rankSinglePrev.length() + AppUtils.formatNumber(rank.pointsSingle).length(), pointsRankSingle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsRankSingle.setSpan(new RelativeSizeSpan(0.7f), rankSinglePrev.length() + AppUtils.formatNumber(rank.pointsSingle).length(), pointsRankSingle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            rankSingle.setText(pointsRankSingle);


            String rankDoublePrev = "(" + Math.round(rank.pointsDouble - rank.rankingDouble.maxRank)  + ") ";
            if(rank.rankingDouble.maxRank == 0){
                rankDoublePrev = "";
            }

            String rankDoubleDiff = " (" + Math.round(rank.rankingDouble.minRank - rank.pointsDouble) + ")";
            String rankDoubleNext = rank.rankingDouble.minRank == 0 ? "" : rankDoubleDiff;
            SpannableString pointsRankDouble = new SpannableString(rankDoublePrev + AppUtils.formatNumber(rank.pointsDouble) + rankDoubleNext);
            pointsRankDouble.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red)), 0, rankDoublePrev.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsRankDouble.setSpan(new RelativeSizeSpan(0.7f), 0, rankDoublePrev.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsRankDouble.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.green)), rankDoublePrev.length() + AppUtils.formatNumber(rank.pointsDouble).length(), pointsRankDouble.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsRankDouble.setSpan(new RelativeSizeSpan(0.7f), rankDoublePrev.length() + AppUtils.formatNumber(rank.pointsDouble).length(), pointsRankDouble.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            rankDouble.setText(pointsRankDouble);


            String rankMixedPrev = "(" + Math.round(rank.pointsMixed - rank.rankingMixed.maxRank) + ") ";

            if(rank.rankingMixed.maxRank == 0){
                rankMixedPrev = "";
            }

            String rankMixedDiff = " (" + Math.round(rank.rankingMixed.minRank - rank.pointsMixed) + ")";
            String rankMixedNext = rank.rankingMixed.minRank == 0 ? "" : rankMixedDiff;
            SpannableString pointsRankMixed = new SpannableString(rankMixedPrev + AppUtils.formatNumber(rank.pointsMixed) + rankMixedNext);
            pointsRankMixed.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red)), 0, rankMixedPrev.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsRankMixed.setSpan(new RelativeSizeSpan(0.7f), 0, rankMixedPrev.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsRankMixed.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.green)), rankMixedPrev.length() + AppUtils.formatNumber(rank.pointsMixed).length(), pointsRankMixed.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pointsRankMixed.setSpan(new RelativeSizeSpan(0.7f), rankMixedPrev.length() + AppUtils.formatNumber(rank.pointsMixed).length(), pointsRankMixed.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            rankMixed.setText(pointsRankMixed);

            SpannableString lowestSingleP;
            if (rank.lowestSinglePoints == 0) {
                lowestSingleP = new SpannableString("(moins de 6 perfs)");
            } else {
                lowestSingleP = new SpannableString("(perf " + AppUtils.formatNumber(rank.lowestSinglePoints) + " pts le " + DateUtils.formatWithPattern(rank.lowestSingleDate, "dd/MM/yy") + ")");
            }
            // For a signed-in member the three lowest-performance views end up with empty text and
            // are set to GONE.
            lowestSingleP = new SpannableString("");
            lowestSingleP.setSpan(new RelativeSizeSpan(0.7f), 0, lowestSingleP.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            lowestSingle.setText(lowestSingleP);

            SpannableString lowestDoubleP;
            if (rank.lowestDoublePoints == 0) {
                lowestDoubleP = new SpannableString("(moins de 6 perfs)");
            } else {
                lowestDoubleP = new SpannableString("(perf " + AppUtils.formatNumber(rank.lowestDoublePoints) + " pts le " + DateUtils.formatWithPattern(rank.lowestDoubleDate, "dd/MM/yy") + ")");
            }
            lowestDoubleP = new SpannableString("");
            lowestDoubleP.setSpan(new RelativeSizeSpan(0.7f), 0, lowestDoubleP.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            lowestDouble.setText(lowestDoubleP);
            lowestDouble.setVisibility(View.GONE);
            lowestMixed.setVisibility(View.GONE);
            lowestSingle.setVisibility(View.GONE);


            SpannableString lowestMixedP;
            if (rank.lowestMixedPoints == 0) {
                lowestMixedP = new SpannableString("(moins de 6 perfs)");
            } else {
                lowestMixedP = new SpannableString("(perf " + AppUtils.formatNumber(rank.lowestMixedPoints) + " pts le " + DateUtils.formatWithPattern(rank.lowestMixedDate, "dd/MM/yy") + ")");
            }
            lowestMixedP = new SpannableString("");
            lowestMixedP.setSpan(new RelativeSizeSpan(0.7f), 0, lowestMixedP.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            lowestMixed.setText(lowestMixedP);

            // Last-update line, built from rank.updateDate through DateUtils.formatFullDate.
            updateText.setText("(" + getString(R.string.dashboard_last_update) + " " + DateUtils.formatFullDate(rank.updateDate) + ")");

            // The club line is hidden when the association has no name; member.asso and
            // member.categoryAge must themselves be non-null here.
            if(Session.INSTANCE.getUser().member.asso.name == null){
                clubText.setVisibility(View.GONE);
            }
            else{
                clubText.setText(Session.INSTANCE.getUser().member.asso.name);
            }
            catageText.setText(Session.INSTANCE.getUser().member.categoryAge.name);
        }



    }

    /**
     * Builds the indicator dots and page listeners, then attaches or refreshes both adapters.
     * Returns early for guests and for a fragment with no activity, since dots need an activity
     * context and the team list needs a user.
     */
    private void setupPagers(){
        if(Session.INSTANCE.getUser() == null || getActivity() == null ){ return;}



        // events is always a fresh copy made just before this call, so the list is reversed once
        // per build.
        Collections.reverse(events);
        // The team list is taken from the session user and must be non-null, because its size
        // drives the dots and the empty-state sizing.
        icList = Session.INSTANCE.getUser().teams;



        // Old dots are removed so a rebuild does not add a second row. The dot size is 10 dp in
        // pixels, for example 20 px at density 2.0, while the left margin of 10 is in raw pixels.
        eventDotsLayout.removeAllViews();
        icDotsLayout.removeAllViews();
        final int pSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());


        // One dot per event, with the first one on to match page 0, which the pager shows first.
        for (int i=0; i < events.size(); i++){
            View v = new View(getActivity());
            if(i == 0){
                v.setBackgroundResource(R.drawable.circle_on);
            } else {
                v.setBackgroundResource(R.drawable.circle_off);
            }
            eventDotsLayout.getHeight();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pSize,
                    pSize);
            params.setMargins(10, 0, 0 ,0);
            v.setLayoutParams(params);
            eventDotsLayout.addView(v);
            eventDots.add(v);
        }

        // Same dot building for the interclub teams.
        for (int i=0; i < icList.size(); i++){
            View v = new View(getActivity());
            if(i == 0){
                v.setBackgroundResource(R.drawable.circle_on);
            } else {
                v.setBackgroundResource(R.drawable.circle_off);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pSize,
                    pSize);
            params.setMargins(10, 0, 0 ,0);
            v.setLayoutParams(params);
            icDotsLayout.addView(v);
            icDots.add(v);
        }


        // With no teams the pager only shows the placeholder card, so its height is set to 130 raw
        // pixels and the dots are hidden.
        if(icList.size() == 0){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) icPager.getLayoutParams();
            layoutParams.height = 130;
            icPager.setLayoutParams(layoutParams);
            icDotsLayout.setVisibility(View.GONE);
        }

        // Same shrink-and-hide handling when there are no upcoming events.
        if(events.size() == 0){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) eventsPager.getLayoutParams();
            layoutParams.height = 130;
            eventsPager.setLayoutParams(layoutParams);
            eventDotsLayout.setVisibility(View.GONE);
        }

        //Dots indicator
        eventsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Turns on only the dot whose index equals the selected page and turns off all the
            // others.
            @Override
            public void onPageSelected(int position) {
                for (int i=0; i < eventDots.size(); i++ ){
                    if(i == position){
                        eventDots.get(position).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_on));
                    }
                    else{
                        eventDots.get(i).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_off));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        icPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i=0; i < icDots.size(); i++ ){
                    if(i == position){
                        icDots.get(position).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_on));
                    }
                    else{
                        icDots.get(i).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_off));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });


        // Each adapter is created once and uses the child fragment manager, so the card fragments
        // belong to this fragment; later builds call forceRefresh so the existing pager picks up
        // the new lists.
        if(icPager.getAdapter() == null){
            DashboardPagerAdapter dashboardPagerAdapter = new DashboardPagerAdapter(getChildFragmentManager(), false);
            icPager.setAdapter(dashboardPagerAdapter);
        }
        else{
            ((DashboardPagerAdapter) icPager.getAdapter()).forceRefresh();
        }

        if(eventsPager.getAdapter() == null){
            DashboardPagerAdapter dashboardPagerAdapter = new DashboardPagerAdapter(getChildFragmentManager(), true);
            eventsPager.setAdapter(dashboardPagerAdapter);
        }else{
            ((DashboardPagerAdapter) eventsPager.getAdapter()).forceRefresh();
        }




    }

    /**
     * Unregisters from the bus so posted Ranking and KeyBytes events stop reaching a fragment
     * whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ClientHolder.INSTANCE.getClient().unregister(this);

    }

    private void pickAvatar(){
        // When permission is missing, the request is made and false is returned. The picker opens
        // once HomeActivity receives the grant (request code 2).
        if(checkStoragePermission()){
            // Any MIME type may be chosen, limited to openable content.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            try {
                // The chooser is started from the activity with request code 2, so the picked file
                // is delivered to the activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 2);
            } catch (ActivityNotFoundException ex) {
                // Shown when no app on the device can handle the content picker.
                Toast.makeText(getActivity(), "Please install a File Manager.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runtime check for READ_EXTERNAL_STORAGE on API 23 and above. When it is missing, the request
     * goes through the activity with code 2, so the grant reaches the activity's result handler,
     * and false stops the picker from opening now.
     */
    private boolean checkStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                getActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                return false;
            }
            else {
                return true;
            }
        } else {
            //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }

    /**
     * Bus subscriber for avatar bytes. Null bytes restart the pick flow, which either asks for
     * permission or opens the picker; otherwise the bytes are posted as a multipart part named
     * "avatar" with file name "avatar" and type application/octet-stream.
     */
    @Subscribe
    public void uploadAvatar(KeyBytes bytes){
        if(bytes.bytes == null){
            pickAvatar();
            return;
        }

        // The upload is keyed by the member's licence, so it stops when there is no user or
        // member.
        if(Session.INSTANCE.getUser() == null || Session.INSTANCE.getUser().member == null){ return;}

        MultipartBody.Part body = MultipartBody.Part.createFormData("avatar", "avatar", RequestBody.create(MediaType.parse("application/octet-stream"), bytes.bytes));

        LoadingDialog.INSTANCE.showProgress(mainLayout, getActivity(), getString(R.string.wait_load_avatar));
        ApiService.INSTANCE.getApi().postUserAvatar(body, Session.INSTANCE.getUser().member.licence).enqueue(new Callback<Notice>() {
            @Override
            public void onResponse(Call<Notice> call, Response<Notice> response) {
                // The overlay is hidden before the status is checked, and again on failure, so it
                // never stays on screen after the request ends.
                LoadingDialog.INSTANCE.hideProgress();

                if(response.isSuccessful()){
                    AppUtils.md5(AppUtils.stripLeadingZeros(Session.INSTANCE.getUser().member.licence) + "_ebad");
                    // After a successful upload the avatar is loaded again through the same
                    // selection rules.
                    loadAvatar();

                }
            }

            @Override
            public void onFailure(Call<Notice> call, Throwable t) {
                LoadingDialog.INSTANCE.hideProgress();
            }
        });
    }

    private void loadAvatar(){
        // A bitmap cached in the session wins over the URL. Gender GENDER_FEMALE picks the none_6
        // placeholder, otherwise none_7, and that placeholder is also the fallback given to
        // ImageLoader.
        if (Session.INSTANCE.getBitmap() != null) {
            // The cached session bitmap is used as is, with no network access.
            avatarView.setImageBitmap(Session.INSTANCE.getBitmap());
        } else if (Session.INSTANCE.getUser() != null && Session.INSTANCE.getUser().member.avatarUrl != null) {
            // A URL pointing to one of the default player images is not downloaded; the bundled
            // drawable of the same name is used instead.
            if (Session.INSTANCE.getUser().member.avatarUrl.contains("/Img/Players/none_7.png") || Session.INSTANCE.getUser().member.avatarUrl.contains("/Img/Players/none_6.png")) {
                if (Session.INSTANCE.getUser().member.gender == PaymentResultCodes.GENDER_FEMALE) {
                    avatarView.setImageResource(R.drawable.none_6);
                } else {
                    avatarView.setImageResource(R.drawable.none_7);
                }
            } else {
                if (Session.INSTANCE.getUser().member.gender == PaymentResultCodes.GENDER_FEMALE) {
                    // Any other URL is handed to ImageLoader, with the gender's placeholder as the
                    // fallback image.
                    new ImageLoader(avatarView, R.drawable.none_6, Session.INSTANCE.getUser().member.avatarUrl, true);
                } else {
                    new ImageLoader(avatarView, R.drawable.none_7, Session.INSTANCE.getUser().member.avatarUrl, true);
                }
            }

        }
        else {
            // Without a user or without an avatar URL the none_6 placeholder is shown.
            avatarView.setImageResource(R.drawable.none_6);
        }
    }
}

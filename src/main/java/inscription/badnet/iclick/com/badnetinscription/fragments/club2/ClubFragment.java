/*
 * Shows one club: a header with name, address, city, phone and logo, and a four-tab pager of
 * players, staff, sport halls and officials. The fragment holds a single Association that two
 * requests fill in at the same time. The plain association request supplies the id and contact
 * infos and fills the header through bindClubInfo. The federation request supplies the rest and
 * then calls setupPager, which loads the player list before building the tabs. Header taps open a
 * browser, the map app, the dialer or the team search, each reading the current association when
 * tapped.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.club2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.android.material.tabs.TabLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.search.SearchClubTeamsActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.club.ClubDetailsFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.club.ClubSportHallsFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.club.ClubStaffFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.club.OfficialsFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Association;
import inscription.badnet.iclick.com.badnetinscription.model2.AssocRef;
import inscription.badnet.iclick.com.badnetinscription.model2.ContactInfo;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.ImageLoader;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClubFragment extends Fragment {

    private RelativeLayout mainLayout;
    /**
     * Player list handed to the first tab; it is not saved with the state, so a recreated fragment
     * starts from a new PlayerList and loads the players again.
     */
    private PlayerList players;
    /**
     * The club being shown; the request callbacks replace this reference, and the listeners read
     * the field when clicked, so they see the latest merged data.
     */
    private Association asso;

    private TabLayout tabLayout;
    private ViewPager pager;

    private ClubPagerAdapter pagerAdapter;

    private ImageView logo;
    private TextView clubName;
    private TextView address;
    private TextView city;
    private TextView phone;

    private Button teamsButton;


    /**
     * Stores the association in the field rather than in arguments; only numAsso, name and
     * sportHalls are read before the requests answer, and onSaveInstanceState is what carries it
     * across recreation.
     */
    public static ClubFragment newInstance(Association clubInformation) {
        ClubFragment f = new ClubFragment();

        f.asso = clubInformation;
        return f;
    }

    // Keeps the association in the saved state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Serialised to JSON under "asso"; onCreateView reads the same key back, so both sides
        // must change together.
        outState.putString("asso", new Gson().toJson(asso));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.content_clubs, container, false);

        clubName = (TextView)v.findViewById(R.id.club_name);
        address = (TextView)v.findViewById(R.id.adress);
        city = (TextView)v.findViewById(R.id.city);
        phone = (TextView)v.findViewById(R.id.phone);
        pager = (ViewPager) v.findViewById(R.id.pager);
        tabLayout = (TabLayout)v.findViewById(R.id.tab_layout);
        teamsButton = (Button)v.findViewById(R.id.button_teams);
        mainLayout = (RelativeLayout)v.findViewById(R.id.main_relative);
        logo = (ImageView)v.findViewById(R.id.logo);

        v.findViewById(R.id.club_valid_regi).setVisibility(View.GONE);

        // On recreation the saved association already holds the plain request's data, so only the
        // header is rebound; the federation request below still runs if sportHalls is missing.
        if (savedInstanceState != null) {
            asso = new Gson().fromJson(savedInstanceState.getString("asso"), Association.class);
            bindClubInfo();
        } else {

            // The wait message names the club when the name is known, replacing the {VAR}
            // placeholder.
            if (asso.name == null)
                LoadingDialog.INSTANCE.showProgress(mainLayout, getActivity(), getString(R.string.wait_load_data));
            else
                LoadingDialog.INSTANCE.showProgress(mainLayout, getActivity(), getString(R.string.wait_search_assos).replace("{VAR}", asso.name));

            // This request and the federation request below run concurrently. If the federation
            // details are already present, only the id and contact infos are taken from here.
            final Call<AssocRef> callAsso = ApiService.INSTANCE.getApi().getAsso(asso.numAsso);
            callAsso.enqueue(new Callback<AssocRef>() {
                @Override
                public void onResponse(Call<AssocRef> call, Response<AssocRef> response) {

                    if (response.isSuccessful()) {
                        Association club = response.body().asso;
                        // A non-null sportHalls means the federation answer arrived first, so it
                        // is kept and only id and infos are copied in; otherwise the whole record
                        // is taken and the federation answer overlays it later.
                        if (asso.sportHalls != null) {
                            asso.id = club.id;
                            asso.infos = club.infos;
                        } else
                            asso = club;

                        bindClubInfo();
                    }

                    // Hidden on success and failure alike; a failed request leaves the header
                    // unbound.
                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<AssocRef> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        }


        if (players == null) {
            players = new PlayerList();
        }

        // Federation data is fetched only when sportHalls is missing; when it is present the tabs
        // are built at once.
        if (asso.sportHalls == null) {
            LoadingDialog.INSTANCE.showProgress(mainLayout, getActivity(), getString(R.string.wait_load_data));
            final Call<AssocRef> callAsso = ApiService.INSTANCE.getApi().getAssoFromFede(asso.numAsso);
            callAsso.enqueue(new Callback<AssocRef>() {
                @Override
                public void onResponse(Call<AssocRef> call, Response<AssocRef> response) {

                    if (response.isSuccessful()) {

                        // Keeps the id and infos that the plain request may already have set, so
                        // replacing asso with the federation record doesn't drop them; if the
                        // plain request hasn't answered yet, its later reply fills them in.
                        ContactInfo tmpInfos = asso.infos;
                        String tmpId = asso.id;
                        asso = response.body().asso;
                        asso.id = tmpId;
                        asso.infos = tmpInfos;

                        // setupPager calls getString, which throws IllegalStateException once the
                        // fragment is no longer attached.
                        try {
                            setupPager();
                        } catch (IllegalStateException ise){
                            // Ignored: the fragment may have been detached meanwhile
                        }

                    }
                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<AssocRef> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        } else {
            setupPager();
        }

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is opened through the googlechrome scheme, so it works only when
                // Chrome handles it; a missing handler is caught and the tap does nothing.
                String url = asso.webUrl;

                if (url == null)
                    return;

                try {
                    Uri uri = Uri.parse("googlechrome://navigate?url=" + url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });

        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials only when contact infos exist; the number goes into a tel: URI and the
                // dialer opens with it without placing the call.
                if (asso.infos != null) {
                    String uri = "tel:" + asso.infos.phone;
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                }
            }
        });



        teamsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SearchClubTeamsActivity.class);
                Gson gson = new Gson();
                i.putExtra("asso", gson.toJson(asso));
                // Adding these two distinct bit flags equals OR-ing them: an existing instance of
                // the search activity is reused and activities above it are cleared.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(i);
            }
        });

        return v;
    }

    /**
     * Fills the header from contact infos, hiding each row that has nothing usable; without infos
     * all three contact rows are hidden and only the name is set.
     */
    private void bindClubInfo() {
        if (asso.infos != null) {

            if (asso.infos.address == null || asso.infos.address.length() <= 0)
                address.setVisibility(View.GONE);
            else
                address.setText(asso.infos.address);

            // City needs both a name and a positive postcode, shown for example as "12345 Town"; a
            // city with postcode 0 is hidden.
            if (asso.infos.city == null || asso.infos.city.length() <= 0 || asso.infos.postcode <= 0)
                city.setVisibility(View.GONE);
            else
                city.setText(asso.infos.postcode + " " + asso.infos.city);

            // Numbers of nine characters or fewer are hidden: "0123456789" (ten) is shown,
            // "123456789" is not.
            if (asso.infos.phone == null || asso.infos.phone.length() <= 9)
                phone.setVisibility(View.GONE);
            else
                phone.setText(asso.infos.phone);

        } else {
            phone.setVisibility(View.GONE);
            city.setVisibility(View.GONE);
            address.setVisibility(View.GONE);
        }

        clubName.setText(asso.name);
    }


    /**
     * Loads the logo, then builds the tabs; when the player list is empty it is fetched first, so
     * the first tab receives a filled PlayerList.
     */
    private void setupPager() {
        new ImageLoader(logo, 0, asso.logoUrl, false);

        if (players.players == null || players.players.size() == 0) {

            String query = getString(R.string.wait_load_club_players).replace("{VAR}", asso.name);

            // The second argument is the current list size, which is 0 on this path.
            Call<PlayerList> callRankings = ApiService.INSTANCE.getApi().getPlayersForClub(asso.numAsso, players.players.size());
            LoadingDialog.INSTANCE.showProgress(mainLayout, getContext(), query);

            callRankings.enqueue(new Callback<PlayerList>() {
                @Override
                public void onResponse(Call<PlayerList> call, Response<PlayerList> response) {
                    // A reply that comes after the fragment has left its activity is dropped
                    // before it touches views or the child fragment manager.
                    if (getActivity() == null)
                        return;

                    if (response.isSuccessful()) {

                        players.players.addAll(response.body().players);
                    }

                    // The adapter is built even when the reply was unsuccessful, so the tabs still
                    // appear with an empty player list; after onFailure they are not built at all.
                    pagerAdapter = new ClubPagerAdapter(getChildFragmentManager());
                    pager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(pager);

                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<PlayerList> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        } else {

            pagerAdapter = new ClubPagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(pager);
        }
    }

    /**
     * Builds a free-text map search and hands it to the Google Maps app: address "1 Main St",
     * postcode 12345 and city "Town" give "1 Main St, 12345 Town"; with postcode 0 it becomes "1
     * Main St Town".
     */
    private void openMap() {
        if (asso != null && asso.infos != null) {
            try {
                String query = "";

                if (asso.infos.address != null && asso.infos.address.length() > 0)
                    query = asso.infos.address;

                if (asso.infos.postcode > 0) {
                    if (query.length() > 0)
                        query += ", " + asso.infos.postcode;
                    else
                        query = String.valueOf(asso.infos.postcode);

                    if (asso.infos.city != null && asso.infos.city.length() > 0)
                        query += " " + asso.infos.city;
                } else {

                    if (asso.infos.city != null && asso.infos.city.length() > 0) {
                        if (query.length() > 0)
                            query += " " + asso.infos.city;
                        else
                            query = asso.infos.city;
                    }
                }

                // The encoded query follows geo:0,0?q=, so the search text decides the place
                // rather than the coordinates; if Maps is not installed, ActivityNotFoundException
                // is caught and nothing opens.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(query));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");

                startActivity(mapIntent);
            } catch (ActivityNotFoundException e) {
            } catch (NullPointerException npe) {

            }
        }
    }


    /**
     * Supplies the four tabs; each page is created from the current asso when it is requested, so
     * pages built after a merge see the merged record.
     */
    private class ClubPagerAdapter extends FragmentStatePagerAdapter {

        private long itemId = 0;

        public ClubPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {


            // Position 0 and any unmatched position give the details page with the players; 1
            // gives staff, 2 sport halls and 3 officials, matching getPageTitle.
            if (position == 1)
                return ClubStaffFragment.newInstance(asso);
            else if (position == 2)
                return ClubSportHallsFragment.newInstance(asso);
            else if (position == 3)
                return OfficialsFragment.newInstance(asso);

            return ClubDetailsFragment.newInstance(asso, players);


        }

        // PagerAdapter.POSITION_NONE: pages are always recreated
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles follow the same order as getItem; position 0 and the fallback both read
            // global_players.
            if (position == 1)
                return ClubFragment.this.getString(R.string.global_respo);
            else if (position == 2)
                return ClubFragment.this.getString(R.string.global_sporthalls);
            else if (position == 3)
                return ClubFragment.this.getString(R.string.global_officials);
            else if (position == 0)
                return ClubFragment.this.getString(R.string.global_players);

            return ClubFragment.this.getString(R.string.global_players);
        }


    }
}

/*
 * Shows the signed-in user's club: name, logo, address, city and phone, plus a four-tab pager of
 * players, teams, staff and sport halls. With no user in Session it shows a login prompt and
 * stops. Otherwise, if the session club has no sport halls, it first requests the association by
 * numAsso, stores the result in Session while keeping the id and contact infos held before, and
 * then calls setupPager. setupPager loads the logo, fetches players when none are held, and then
 * builds ClubPagerAdapter. The club and players fields are shared by the fragment, the network
 * callbacks, the click listeners and the adapter.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.club;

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

import com.google.android.material.tabs.TabLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.connexionActivity.LoginActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.ClubTeamsActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Association;
import inscription.badnet.iclick.com.badnetinscription.model2.AssocRef;
import inscription.badnet.iclick.com.badnetinscription.model2.ContactInfo;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.ImageLoader;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClubFragment extends KeyboardFragment
{
    private ClubPagerAdapter pagerAdapter;
    private TextView clubName;
    private ImageView logo;
    private TextView address;
    private TextView city;
    private TextView phone;
    private Button teamsButton;
    private ViewPager pager;
    private TabLayout tabLayout;
    /**
     * Starts as the session user's association, and after a successful fetch it is the same object
     * as the one stored in Session.
     */
    private Association club;
    /**
     * Kept on the fragment so players loaded once are reused when the view is recreated, which
     * skips the players request in setupPager.
     */
    private PlayerList players;
    private RelativeLayout mainLayout;

    public ClubFragment()
    {
    }

    public static ClubFragment newInstance()
    {
        ClubFragment fragment = new ClubFragment();
        fragment.title="club";
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view= inflater.inflate(R.layout.content_clubs, container, false);
        mainLayout = view.findViewById(R.id.main_relative);
        clubName = view.findViewById(R.id.club_name);
        address=view.findViewById(R.id.adress);
        city =view.findViewById(R.id.city);
        phone = view.findViewById(R.id.phone);
        teamsButton =  view.findViewById(R.id.button_teams);
        pager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        logo = view.findViewById(R.id.logo);

        //Vérification de l'invité
        if(Session.INSTANCE.getUser() == null)
        {
            // For a guest, the contact fields and teams button are hidden and the club name
            // becomes a link to the login screen.
            address.setVisibility(View.GONE);
            city.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
            teamsButton.setVisibility(View.GONE);

            clubName.setText(getString(R.string.invited_no_club));
            clubName.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
            });

            // Returning here matters because everything below dereferences the session user.
            return view;
        }


        club = Session.INSTANCE.getUser().member.asso;
        if(players == null)
            players = new PlayerList();

        // A null sportHalls triggers the association request; otherwise setupPager runs at once.
        if(club.sportHalls == null)
        {
            LoadingDialog.INSTANCE.showProgress(mainLayout, getActivity(), getString(R.string.wait_load_data));

            Call<AssocRef> c = ApiService.INSTANCE.getApi().getAssoFromFede(club.numAsso);
            c.enqueue(new Callback<AssocRef>()
            {
                @Override
                public void onResponse(Call<AssocRef> call, Response<AssocRef> response)
                {
                    if(response.isSuccessful())
                    {
                        // The id and infos are read before the swap so they can be copied onto the
                        // fetched object. Because club and the session asso become the same
                        // object, setting club.id also updates Session.
                        ContactInfo info = club.infos;
                        String id = club.id;
                        Session.INSTANCE.getUser().member.asso = response.body().asso;

                        //On garde les données de la base de données
                        Session.INSTANCE.getUser().member.asso.infos = info;
                        club = response.body().asso;
                        club.id = id;
                        club.infos=info;

                        // setupPager needs an attached fragment for getString and
                        // getChildFragmentManager, so a response arriving after detach throws
                        // IllegalStateException. The exception is swallowed here so the progress
                        // dialog is still hidden.
                        try {
                            setupPager();
                        } catch (IllegalStateException e) {

                        }
                    }
                    // Hidden on both success and error status codes, as in onFailure.
                    LoadingDialog.INSTANCE.hideProgress();
                }
                @Override
                public void onFailure(Call<AssocRef> call, Throwable t)
                {
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        } else
            setupPager();

        logo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The club is read at tap time, so after the fetch completes the fetched webUrl is
                // used.
                String url = club.webUrl;
                if(url == null)
                    return;

                try
                {
                    // Wrapping the URL in the googlechrome scheme means only an app registered for
                    // that scheme can open it. If none is installed, ActivityNotFoundException is
                    // caught and the tap does nothing.
                    Uri uri = Uri.parse("googlechrome://navigate?url="+url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e)
                {}
            }
        });

        // This branch and the ones below use the club as it is now, which can be the pre-fetch
        // object while the association request is still running. An id of "-1" hides every contact
        // field and the teams button.
        if(club.id.equals("-1"))
        {
            address.setVisibility(View.GONE);
            city.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
            teamsButton.setVisibility(View.GONE);
            clubName.setText(getString(R.string.team_no_club));
        } else if(club.infos == null)
        {
            address.setVisibility(View.GONE);
            city.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
            clubName.setText(club.name);
        } else
        {
            if (club.infos.address != null && club.infos.address.length() > 0)
                address.setText(club.infos.address);
            else
                address.setVisibility(View.GONE);

            // The city line needs a non-empty city and a positive postcode, so postcode 12345 and
            // city Y display as "12345 Y".
            if (club.infos.city != null && club.infos.city.length() > 0 && club.infos.postcode > 0)
                city.setText(club.infos.postcode + " " + club.infos.city);
            else
                city.setVisibility(View.GONE);

            // Only numbers longer than nine characters are shown, so a ten-digit number appears
            // and a nine-character one is hidden.
            if (club.infos.phone != null && club.infos.phone.length() > 9)
                phone.setText(club.infos.phone);
            else
                phone.setVisibility(View.GONE);
            clubName.setText(club.name);

            // The registration badge appears only when the flag is set; otherwise it keeps its
            // layout default.
            if (club.infos.clubCheckRegistered)
                view.findViewById(R.id.club_valid_regi).setVisibility(View.VISIBLE);
        }

        // Address and city share openMap. Those views are hidden whenever infos is null at this
        // point, so a tap here normally finds infos present.
        address.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openMap();
            }
        });
        city.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openMap();
            }
        });
        phone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in without placing the
                    // call.
                    String uri = "tel:" + club.infos.phone;
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                } catch (ActivityNotFoundException e)
                {}

            }
        });

        teamsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(),ClubTeamsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);
            }
        });

        teamsButton.setVisibility(View.GONE);

        return view;
    }

    /**
     * Must run while the fragment is attached, because it reads resources and the child fragment
     * manager.
     */
    private void setupPager()
    {
        // A placeholder of 0 passes no fallback drawable.
        new ImageLoader(logo, 0, club.logoUrl, false);


        // Players that are already held build the pager straight away without a new request.
        if(players.players != null && players.players.size() != 0)
        {
            pagerAdapter = new ClubPagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(pager);
            return;
        }

        String message = getString(R.string.wait_load_club_players);
        // The {VAR} placeholder in the loading message is replaced with the club name.
        message = message.replace("{VAR}",club.name);

        // The second argument is the count of players already held.
        Call<PlayerList> c = ApiService.INSTANCE.getApi().getPlayersForClub(club.numAsso, players.players.size());
        LoadingDialog.INSTANCE.showProgress(mainLayout, getContext(), message);

        c.enqueue(new Callback<PlayerList>()
        {
            @Override
            public void onResponse(Call<PlayerList> call, Response<PlayerList> response)
            {
                //Fix potentially throw in the activity is finished
                if(getActivity() == null)
                    return;


                // On a non-success status the pager is still built with whatever players are held,
                // so the tabs appear even when the list is empty.
                if(response.isSuccessful())
                    ClubFragment.this.players.players.addAll(response.body().players);

                pagerAdapter = new ClubPagerAdapter(getChildFragmentManager());
                pager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(pager);

                LoadingDialog.INSTANCE.hideProgress();
            }

            @Override
            public void onFailure(Call<PlayerList> call, Throwable t)
            {
                LoadingDialog.INSTANCE.hideProgress();
            }
        });
    }

    /**
     * Joins the address parts into one map query: address A, postcode 12345 and city Y give "A,
     * 12345 Y"; with no address it is "12345 Y"; with postcode 0 it is "A Y", or just "Y".
     * Uri.encode escapes the query into a geo:0,0?q= search, and setPackage restricts it to the
     * Google Maps app; if that app is missing the exception is caught and nothing opens.
     */
    private void openMap()
    {
        try
        {
            String param = "";
            if(club.infos.address != null && club.infos.address.length() > 0 )
                param = club.infos.address ;

            if(club.infos.postcode > 0)
            {
                if(param.length()> 0)
                    param +=", "+club.infos.postcode;
                else
                    param=String.valueOf(club.infos.postcode);

                if(club.infos.city != null && club.infos.city.length() > 0 )
                    param += " "+club.infos.city;
            } else if(club.infos.city != null && club.infos.city.length() > 0 )
                if(param.length()> 0)
                    param +=" "+club.infos.city;
                else
                    param= club.infos.city;

            Uri gmmIntentUri = Uri.parse("geo:0,0?q="+Uri.encode(param));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } catch (ActivityNotFoundException ex)
        {

        }
    }

    /**
     * Builds the four club tabs from the fragment's current club and players fields.
     */
    private class ClubPagerAdapter extends FragmentStatePagerAdapter
    {
        private long itemId = 0;

        public ClubPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the ViewPager drop and recreate every page whenever the data set
            // changes.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int index)
        {
            Fragment fragment;

            // Indexes 0 to 3 map to players, teams, staff and sport halls. Because getCount
            // returns 4, the final else is not reached through the pager.
            if(index == 0)
                fragment = ClubDetailsFragment.newInstance(club, players);
            else if(index == 1)
                fragment = ClubTeamsFragment.newInstance(club);
            else if(index == 2)
                fragment = ClubStaffFragment.newInstance(club);
            else if(index == 3)
                fragment = ClubSportHallsFragment.newInstance(club);
            else
                fragment = ClubSportHallsFragment.newInstance(club);

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Titles follow the same index order as getItem.
            if(position == 0)
                return getString(R.string.global_players);
            else if(position == 1)
                return getString(R.string.teams);
            else if(position == 2)
                return getString(R.string.global_respo);
            else if(position == 3)
                return getString(R.string.global_sporthalls);
            else
                return getString(R.string.global_players);
        }

        @Override
        public int getCount()
        {
            return 4;
        }
    }
}

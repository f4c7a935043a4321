/*
 * Hosts three tabs of favourites (players, teams and events) in a ViewPager linked to a TabLayout.
 * The lists passed to newInstance are copied into fields and handed to the matching list fragment
 * each time the pager builds that page. The pages live in the child fragment manager, so they
 * follow this fragment's lifecycle rather than the activity's.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends KeyboardFragment {

    private ViewPager pager;
    private TabLayout tabLayout;
    private FavoritesPagerAdapter pagerAdapter;

    private List<Tournament> events;
    private List<Team> teams;
    private List<Participant> players;

    /**
     * Each list is copied and null becomes empty, so every tab fragment starts with a non-null
     * list. An empty list then makes that tab load from the session or the API.
     */
    public static FavoritesFragment newInstance(List<Tournament> events, List<Team> teams, List<Participant> players) {
        FavoritesFragment fragment = new FavoritesFragment();
        fragment.title = "events";
        if (events == null)
            fragment.events = new ArrayList<>();
        else
            fragment.events = new ArrayList<>(events);
        if (teams == null)
            fragment.teams = new ArrayList<>();
        else
            fragment.teams = new ArrayList<>(teams);
        if (players == null)
            fragment.players = new ArrayList<>();
        else
            fragment.players = new ArrayList<>(players);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_favorites, container, false);
        pager = rootView.findViewById(R.id.pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);

        pagerAdapter = new FavoritesPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's getCount and getPageTitle.
        tabLayout.setupWithViewPager(pager);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen pages while keeping their saved state, and
     * builds them again through getItem.
     */
    private class FavoritesPagerAdapter extends FragmentStatePagerAdapter {

        public FavoritesPagerAdapter (FragmentManager fm) {
            super(fm);
        }

        // Tab title
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is players and position 1 is teams. Any other position falls through to
            // the events title, and getCount limits positions to 0 through 2.
            if (position == 0)
                return FavoritesFragment.this.getString(R.string.global_players);
            else if (position == 1) {
                return FavoritesFragment.this.getString(R.string.favorites_teams);
            }
            return FavoritesFragment.this.getString(R.string.favorites_events);
        }

        // Page fragment
        @Override
        public Fragment getItem(int position) {
            // The page order here must match the titles in getPageTitle. Each call builds a fresh
            // fragment from this fragment's current lists.
            if (position == 0)
                return PlayerListFragment.newInstance(players);
            else if (position == 1)
                return TeamListFragment.newInstance(teams);
            else if (position == 2)
                return EventListFragment.newInstance(events);
            return null;
        }

        // Page count
        @Override
        public int getCount() {
            return 3;
        }

        // -2 (POSITION_NONE) makes the pager recreate its pages
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

    }
}

package inscription.badnet.iclick.com.badnetinscription.activity.search;

import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.serverGet;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.clickRow;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.clickText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.openDrawerItem;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.settle;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startAsGuest;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startSignedIn;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startStub;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startedBy;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.stopStub;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.type;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.visibleText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.HomeActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.MatchsLicencedActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TeamGroupActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import server.BackendStub;

/**
 * My club, a member found by search, a club searched by a guest, against the
 * stub's clubs of Caen (12 players, more than a page) and Toulouse.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubTest {

    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        server = startStub();
    }

    @After
    public void stopServer() throws InterruptedException {
        stopStub(server);
    }

    /** My club's details, its players page by page, staff, sports halls and teams. */
    @Test
    public void myClubPagesItsPlayersAndShowsStaffHallsAndTeams() throws Exception {
        HomeActivity home = startSignedIn("00417001", "caen14");
        openDrawerItem(home, R.id.nav_club);
        String screen = waitForText(home, "LEMOINE Claire");
        assertTrue(screen.contains("Badminton Club de Caen"));
        assertTrue(screen.contains("14000 Caen"));
        assertFalse(screen.contains("BAZIRE Théo"));

        ListView players = listOnPage(home, 0);
        assertTrue(scrollToEndUntil(players, "BAZIRE Théo").contains("BAZIRE Théo"));
        // at the end again, the players after the last one are asked for: the list keeps its
        // header row and the club's 12 players, none twice
        scrollToEndUntil(players, "BAZIRE Théo");
        settle(10);
        assertEquals(13, players.getCount());

        selectTab(home, 2);
        screen = visibleText(listOnPage(home, 2));
        assertTrue(screen.contains("president@bcc-caen.fr"));
        assertTrue(screen.contains("seniors@bcc-caen.fr"));
        selectTab(home, 3);
        screen = visibleText(listOnPage(home, 3));
        assertTrue(screen.contains("Gymnase de la Grâce de Dieu"));
        assertTrue(screen.contains("Terrains : 7"));

        selectTab(home, 1);
        ListView teams = listOnPage(home, 1);
        screen = visibleText(teams);
        assertTrue(screen.contains("Interclubs régionaux Normandie"));
        assertTrue(screen.contains("BCC1"));
        assertTrue(screen.contains("Poule B (1)"));
        clickRow(teams, "BCC1");
        assertTeamOpened(home, "t701");
    }

    /** A member found by name opens their page with ranking and teams; star and matches. */
    @Test
    public void memberFoundByNameOpensTheirPage() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_search);
        type(home, "Zorglub");
        assertTrue(visibleText(list(home)).contains("Aucun joueur trouvé."));

        type(home, "lemoine");
        String screen = waitForText(home, "LEMOINE Claire Badminton Club de Caen");
        assertTrue(screen.contains("LEMOINE Claire Badminton Club de Caen"));
        clickRow(list(home), "LEMOINE Claire");

        SearchActivity page = startedBy(home);
        screen = waitForText(page, "BCC1");
        assertTrue(screen.contains("LEMOINE Claire"));
        assertTrue(screen.contains("Licence : 417001"));
        assertTrue(screen.contains("D8"));
        assertTrue(screen.contains("Senior"));
        assertTrue(screen.contains("Régionale 1"));

        assertTrue(tapStar(page, "00417001", true));

        page.findViewById(R.id.button_matchs).performClick();
        Intent matches = shadowOf(page).getNextStartedActivity();
        assertEquals(MatchsLicencedActivity.class.getName(), matches.getComponent().getClassName());
        assertEquals("00417001", new Gson().fromJson(matches.getStringExtra("member"), Player.class).licence);
    }

    /** A guest's club search sends nothing under four letters, shows the club, its page and teams. */
    @Test
    public void guestSearchesAClubAndOpensItsPageAndTeams() throws Exception {
        HomeActivity home = startAsGuest();
        openDrawerItem(home, R.id.nav_search);
        type(home, "Cae");
        assertTrue(visibleText(list(home)).contains("Aucun club trouvé."));

        type(home, "Caen");
        assertTrue(waitForText(home, "Badminton Club de Caen").contains("Badminton Club de Caen"));
        clickRow(list(home), "Badminton Club de Caen");

        SearchActivity club = startedBy(home);
        String screen = waitForText(club, "LEMOINE Claire");
        assertTrue(screen.contains("14000 Caen"));
        assertTrue(screen.contains("0231000071"));
        selectTab(club, 1);
        assertTrue(visibleText(listOnPage(club, 1)).contains("president@bcc-caen.fr"));
        selectTab(club, 2);
        assertTrue(visibleText(listOnPage(club, 2)).contains("Gymnase de la Grâce de Dieu"));
        selectTab(club, 3);
        assertTrue(visibleText(listOnPage(club, 3)).contains("Paul Girard"));

        club.findViewById(R.id.button_teams).performClick();
        SearchClubTeamsActivity teams = startedBy(club);
        screen = waitForText(teams, "BCC2");
        assertTrue(screen.contains("BCC1"));
        assertTrue(screen.contains("Interclubs départementaux Calvados"));
        clickRow(teams.findViewById(R.id.list), "BCC2");
        assertTeamOpened(teams, "t702");
    }

    /**
     * The club search finds a club by its number or its city, and a new search that finds none
     * replaces the clubs shown; a club with no players, halls, staff or officials shows so.
     */
    @Test
    public void clubSearchByNumberOrCityAndAClubWithNothingListed() throws Exception {
        HomeActivity home = startAsGuest();
        openDrawerItem(home, R.id.nav_search);
        type(home, "occ72");
        String screen = waitForText(home, "Volants de Toulouse");
        assertTrue(screen.contains("Volants de Toulouse"));
        assertFalse(screen.contains("Badminton Club de Caen"));
        type(home, "Zorglub");
        screen = waitForText(home, "Aucun club trouvé.");
        assertTrue(screen.contains("Aucun club trouvé."));
        assertFalse(screen.contains("Volants de Toulouse"));

        type(home, "Nantes");
        waitForText(home, "Badminton Club Nantais");
        clickRow(list(home), "Badminton Club Nantais");
        SearchActivity club = startedBy(home);
        screen = waitForText(club, "Aucun joueur.");
        assertTrue(screen.contains("44000 Nantes"));
        selectTab(club, 1);
        assertTrue(visibleText(listOnPage(club, 1)).contains("Aucun responsable renseigné."));
        selectTab(club, 2);
        assertTrue(visibleText(listOnPage(club, 2)).contains("Aucune salle renseignée."));
        selectTab(club, 3);
        assertTrue(visibleText(listOnPage(club, 3)).contains("Aucun dirigeant renseigné."));
    }

    /**
     * A member in no team: their page says so; the star puts them in and out of the user's
     * favourites on the server; their club's name opens the club page, and back their page again.
     */
    @Test
    public void memberPageWithoutTeamsStarAndClubAndBack() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_search);
        type(home, "Guérin");
        waitForText(home, "GUÉRIN Lucas");
        clickRow(list(home), "GUÉRIN Lucas");
        SearchActivity page = startedBy(home);
        String screen = waitForText(page, "Ce joueur n'est inscrit dans aucune équipe.");
        assertTrue(screen.contains("Ce joueur n'est inscrit dans aucune équipe."));

        assertTrue(tapStar(page, "00417006", true));
        assertFalse(tapStar(page, "00417006", false));

        clickText(page, "Badminton Club de Caen");
        screen = waitForText(page, "LEMOINE Claire");
        assertTrue(screen.contains("14000 Caen"));
        page.onBackPressed();
        screen = waitForText(page, "GUÉRIN Lucas");
        assertTrue(screen.contains("Licence : 417006"));
        assertFalse(screen.contains("14000 Caen"));
    }

    // Helpers of this class: the screens' lists, tabs and search field.

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.list_search);
    }

    /** The list of the club pager's page at this index (pages are built next to the shown one). */
    private static ListView listOnPage(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
                return pager.getChildAt(i).findViewById(R.id.list_sportshall);
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static void selectTab(Activity activity, int index) throws InterruptedException {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(index).select();
        settle(5);
    }

    /** Scrolls the list to its end, again as more rows come, until the text shows (or 10 s pass). */
    private static String scrollToEndUntil(ListView list, String text) throws InterruptedException {
        String shown = "";
        for (int i = 0; i < 50 && !shown.contains(text); i++) {
            list.setSelection(list.getCount() - 1);
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            settle(2);
            shown = visibleText(list);
        }
        return shown;
    }

    private static void assertTeamOpened(Activity from, String teamId) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(TeamGroupActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(teamId, new Gson().fromJson(intent.getStringExtra("team"), Team.class).id);
    }

    /**
     * Taps the member page's star and tells whether the user's favourite players on the server
     * then hold this licence (waiting up to 5 s for it to be as expected).
     */
    private static boolean tapStar(Activity page, String licence, boolean expected) throws Exception {
        page.findViewById(R.id.fav_button).performClick();
        boolean held = !expected;
        for (int i = 0; i < 50 && held != expected; i++) {
            settle(1);
            held = serverGet("members/00412345/favorites/players").contains(licence);
        }
        settle(3);
        return held;
    }
}

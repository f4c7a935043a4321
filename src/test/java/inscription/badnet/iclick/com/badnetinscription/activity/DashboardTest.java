/*
 * Exercises the signed-in dashboard and the screens reached from it, under Robolectric against a
 * BackendStub started before each test and stopped after: the avatar upload, favourites, a
 * player's matches, rankings and the points simulator. Actions go through the UI, while their
 * effect on the server is checked by polling the stub with serverGet through stubHolding until a
 * write appears or disappears. Text is read from the tab actually on screen by taking the visible
 * fragment and then its child fragment manager's shown page, so text of hidden tabs is not mixed
 * in. Helpers bound every wait to a fixed number of passes and return what they last saw, leaving
 * the assertion to fail.
 */
package inscription.badnet.iclick.com.badnetinscription.activity;

import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.serverGet;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.clickListRow;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.clickTab;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.clickText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.listRows;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.openDrawerItem;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.settle;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.shownPage;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startSignedIn;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startedBy;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.type;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.visibleText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.events.EventActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.ResultPlayerActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TeamGroupActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TeamPlayersActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.search.SearchActivity;
import server.BackendStub;

/**
 * The dashboard and its avatar, the favourites, a player's matches, the rankings
 * and the points simulator, run from the start against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Set before each test and stopped after it; the tests reach the stub through serverGet paths
     * rather than this field.
     */
    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        server = StartTest.startStub();
    }

    @After
    public void stopServer() throws InterruptedException {
        StartTest.stopStub(server);
    }

    /** The dashboard's cards, and a picture picked after the storage grant is uploaded. */
    @Test
    public void dashboardShowsItsCardsAndUploadsThePickedAvatar() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        // The event card's title is the last thing to appear, so waiting for it means the other
        // cards' texts are there too.
        String screen = waitForText(home, "Tournoi d'hiver de Rennes");
        assertTrue(screen, screen.contains("MARTIN Julie"));
        assertTrue(screen, screen.contains("VCR1"));
        assertTrue(screen, screen.contains("Tournoi des Remparts de Saint-Malo"));

        ((ViewGroup) home.findViewById(R.id.pager_events)).getChildAt(0).performClick();
        assertEquals(EventActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ((ViewGroup) home.findViewById(R.id.pager_ic)).getChildAt(0).performClick();
        Intent teamIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(TeamGroupActivity.class.getName(), teamIntent.getComponent().getClassName());
        assertTrue(teamIntent.getStringExtra("team").contains("\"id\":\"t1\""));

        // The stub starts without a picture for this member.
        assertTrue(serverGet("members/00412345/avatar").contains("Pas de photo"));
        ImageView avatar = home.findViewById(R.id.avatar);
        Drawable placeholder = avatar.getDrawable();
        avatar.performClick();
        // The permission request is read from the shadow, the grant is set on the shadow
        // application, and the result is handed to the activity by the test itself, since
        // Robolectric does not answer permission requests.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // startedPicker drains the screens started for a result and keeps the chooser, which must
        // be there once the grant arrives.
        ShadowActivity.IntentForResult picker = startedPicker(home);
        assertNotNull("no picker opened", picker);

        // An 8 by 8 bitmap saved as PNG in the cache directory stands as the picked picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's result is returned to Home with the file's Uri, which is what triggers the
        // upload.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Replies carry four characters ahead of the body, as the JSON read of clubs/BCV41/teams
        // below also skips. Position 4 then holds the PNG signature's first byte, so characters 5
        // to 8 are its "PNG", proving the uploaded file reached the stub.
        assertEquals("PNG", stubHolding("members/00412345/avatar", "PNG", true).substring(5, 8));
        // The avatar view must show a new image, not the placeholder it had before the upload.
        assertNotSame(placeholder, avatar.getDrawable());
    }

    /**
     * The favourites' three tabs; a player starred on their page (found by name)
     * shows in the players tab, and is gone once unstarred there.
     */
    @Test
    public void playerStarredOnTheirPageShowsInFavouritesUntilUnstarred() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_favorites);
        String players = waitForText(home, "LEROY Thomas");
        assertTrue(players, players.contains("LEROY Thomas"));
        // This player is not a favourite yet; the test stars them below.
        assertFalse(players, players.contains("PETIT Hugo"));
        clickTab(home, "Équipes");
        assertTrue(favouritesPage(home).contains("VCR1"));
        clickTab(home, "Tournois");
        assertTrue(favouritesPage(home).contains("Tournoi d'hiver de Rennes"));

        openDrawerItem(home, R.id.nav_search);
        // Typed in the search screen opened from the drawer, lowercase; the result row shows the
        // name in capitals.
        type(home, "petit hugo");
        waitForText(home, "PETIT Hugo");
        clickListRow(home, "PETIT Hugo");
        SearchActivity page = startedBy(home);
        waitForText(page, "Licence : 414003");
        page.findViewById(R.id.fav_button).performClick();
        // The star is a server write; the poll waits until the stub's favourite players hold
        // licence 00414003.
        assertTrue(stubHolding("members/5001/favorites/players", "00414003", true).contains("00414003"));

        openDrawerItem(home, R.id.nav_favorites);
        clickTab(home, "Joueurs");
        String starred = favouritesPage(home);
        assertTrue(starred, starred.contains("PETIT Hugo") && starred.contains("LEROY Thomas"));

        clickListRow(home, "PETIT Hugo");
        page = startedBy(home);
        waitForText(page, "Licence : 414003");
        page.findViewById(R.id.fav_button).performClick();
        assertFalse(stubHolding("members/5001/favorites/players", "00414003", false).contains("00414003"));
        // Leaving for the dashboard and coming back makes the favourites list load again, so the
        // unstarred player must be gone from fresh data.
        openDrawerItem(home, R.id.nav_dashboard);
        openDrawerItem(home, R.id.nav_favorites);
        String unstarred = favouritesPage(home);
        assertTrue(unstarred, unstarred.contains("LEROY Thomas"));
        assertFalse(unstarred, unstarred.contains("PETIT Hugo"));
    }

    /**
     * "my matches" from the dashboard, individual and interclub tabs filtered by discipline;
     * then a team's players list opens a player's interclub matches, and tapping an opponent there
     * shows the opponent's.
     */
    @Test
    public void myMatchesByTabAndDisciplineAndAPlayersInterclubMatches() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        waitForText(home, "Mes matchs");
        home.findViewById(R.id.button_matchs).performClick();
        MatchsLicencedActivity matches = startedBy(home);
        waitForText(matches, "Tournoi d'automne de Saint-Malo");
        // The individual tab starts on a discipline whose matches include the quarter-final but
        // not the semi-final; tapping "Double" swaps them, so each discipline shows only its own
        // matches.
        String individual = visibleText(shownPage(matches.getSupportFragmentManager()));
        assertTrue(individual, individual.contains("Quart de finale") && !individual.contains("Demi-finale"));
        assertFalse(individual, individual.contains("Interclub régional Bretagne"));
        clickText(matches, "Double");
        individual = visibleText(shownPage(matches.getSupportFragmentManager()));
        assertTrue(individual, individual.contains("Demi-finale") && !individual.contains("Quart de finale"));

        clickTab(matches, "Interclubs");
        clickText(matches, "Mixte");
        String interclub = visibleText(shownPage(matches.getSupportFragmentManager()));
        assertTrue(interclub, interclub.contains("Interclub régional Bretagne") && interclub.contains("PETIT Hugo"));
        assertFalse(interclub, interclub.contains("Saint-Malo"));

        // The team's players, as TeamTiesActivity's players button opens them.
        JsonObject team = JsonParser.parseString(serverGet("clubs/BCV41/teams").substring(4)).getAsJsonObject()
                .getAsJsonArray("teams").get(0).getAsJsonObject();
        // The intent carries the team twice, as "team" and "teambase", and its first round, all as
        // JSON strings.
        Intent intent = new Intent(home, TeamPlayersActivity.class);
        intent.putExtra("team", team.toString());
        intent.putExtra("teambase", team.toString());
        intent.putExtra("round", team.getAsJsonArray("rounds").get(0).toString());
        TeamPlayersActivity players = Robolectric.buildActivity(TeamPlayersActivity.class, intent).setup().get();
        waitForText(players, "PETIT Hugo");
        clickListRow(players, "PETIT Hugo");
        ResultPlayerActivity result = startedBy(players);
        // A player's interclub page opened from the team lists only the discipline they played
        // there (mixed).
        String hugo = waitForText(result, "20 pts");
        assertTrue(hugo, hugo.startsWith("PETIT Hugo") && hugo.contains("Mixte") && !hugo.contains("Simple"));
        // Tapping the opponent reloads the same screen with the opponent's matches, so the text
        // now starts with the opponent's name.
        clickText(result, "MARTIN Julie VCR");
        String julie = waitForText(result, "12 pts");
        assertTrue(julie, julie.startsWith("MARTIN Julie") && julie.contains("Simple") && julie.contains("20 pts"));
    }

    /**
     * The rankings' women tab lists only women, best first; a row opens the player's page.
     */
    @Test
    public void rankingsWomenTabListsOnlyWomenBestFirst() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_top);
        clickTab(home, "Dames");
        String women = rankingsPage(home, "MARTIN Julie", "PETIT Hugo");
        // The indexOf chain checks the order; the first comparison with 0 also makes sure the
        // first name is present at all.
        assertTrue(women, women.indexOf("BERNARD Camille") >= 0 && women.indexOf("BERNARD Camille") < women.indexOf("ROUX Manon")
                && women.indexOf("ROUX Manon") < women.indexOf("MOREL Léa") && women.indexOf("MOREL Léa") < women.indexOf("MARTIN Julie"));
        assertFalse(women, women.contains("PETIT Hugo") || women.contains("LEROY Thomas"));

        clickListRow(home, "BERNARD Camille");
        SearchActivity page = startedBy(home);
        String camille = waitForText(page, "Licence : 414001");
        assertTrue(camille, camille.contains("BERNARD Camille") && camille.contains("Badminton Club de Vannes"));
    }

    /** Simulate with no opponent says so; a chosen opponent gives the points at the level. */
    @Test
    public void simulatorShowsThePointsForTheChosenOpponents() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_simulator);
        // Simulating with no opponent chosen is refused with a message.
        clickText(home, "Simuler");
        String missing = waitForText(home, "Veuillez remplir tous les champs.");
        assertTrue(missing, missing.contains("Veuillez remplir tous les champs."));

        pickMember(home, R.id.search_one, "Leroy", "LEROY Thomas");
        // Choosing an opponent computes the points at once, without another tap of Simuler.
        String singles = waitForText(home, "Points après ce match : 145");
        assertTrue(singles, singles.contains("Points après ce match : 145"));
        // Changing the level to D changes the result from 145 to 87; the level is set back to N
        // before doubles.
        clickText(home, "D");
        String atD = waitForText(home, "Points après ce match : 87");
        assertTrue(atD, atD.contains("Points après ce match : 87"));

        clickText(home, "N");
        clickText(home, "Double");
        // Doubles needs the second search field filled as well before it gives a result.
        pickMember(home, R.id.search_two, "Petit", "PETIT Hugo");
        String doubles = waitForText(home, "Points après ce match : 123");
        assertTrue(doubles, doubles.contains("Points après ce match : 123"));
    }

    // The rules the jobs rest on.

    /** The rankings filter by ligue (the radio's label), age category and searched name. */
    @Test
    public void rankingsFilterByLigueAgeCategoryAndName() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_top);
        clickTab(home, "Dames");
        // The ligue radio is found by its label; filtering to it must drop the players of other
        // ligues.
        clickText(home, "Pays de la Loire");
        String ligue = rankingsPage(home, "MOREL Léa", "BERNARD");
        assertTrue(ligue, ligue.contains("MOREL Léa") && !ligue.contains("BERNARD") && !ligue.contains("MARTIN"));

        clickText(home, "Toutes les ligues");
        clickText(home, "Vétérans");
        String veterans = rankingsPage(home, "ROUX Manon", "MOREL");
        assertTrue(veterans, veterans.contains("ROUX Manon") && !veterans.contains("BERNARD") && !veterans.contains("MOREL"));

        clickText(home, "Tous");
        ((EditText) home.findViewById(R.id.search_top)).setText("ber");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        String named = rankingsPage(home, "BERNARD Camille", "ROUX");
        assertTrue(named, named.contains("BERNARD Camille") && !named.contains("ROUX") && !named.contains("MARTIN"));
    }

    /** The star on a rankings row adds the player to the favourites, and a second tap removes them. */
    @Test
    public void starOnARankingsRowTogglesTheFavouritePlayer() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_top);
        waitForText(home, "PETIT Hugo");
        // rowShowing finds the rankings row that shows the name; its star writes the favourite
        // straight to the server.
        StartTest.rowShowing(home.getWindow().getDecorView(), "PETIT Hugo").findViewById(R.id.fav_button).performClick();
        assertTrue(stubHolding("members/00412345/favorites/players", "00414003", true).contains("00414003"));
        openDrawerItem(home, R.id.nav_favorites);
        assertTrue(favouritesPage(home).contains("PETIT Hugo"));

        openDrawerItem(home, R.id.nav_top);
        waitForText(home, "PETIT Hugo");
        // A second tap on the same row's star removes the favourite, which the poll waits for.
        StartTest.rowShowing(home.getWindow().getDecorView(), "PETIT Hugo").findViewById(R.id.fav_button).performClick();
        assertFalse(stubHolding("members/00412345/favorites/players", "00414003", false).contains("00414003"));
    }

    /** Another player's page shows the doubles figures on the doubles row, the mixed on the mixed. */
    @Test
    public void anotherPlayersPageShowsEachDisciplineOnItsOwnRow() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_top);
        clickTab(home, "Dames");
        clickListRow(home, "BERNARD Camille");
        SearchActivity page = startedBy(home);
        waitForText(page, "Licence : 414001");
        String doubles = visibleText(page.findViewById(R.id.rank_double));
        String mixed = visibleText(page.findViewById(R.id.rank_mixed));
        // Spaces around the figures make only whole numbers match, so a longer number holding 1470
        // or 1390 cannot pass.
        assertTrue(doubles, doubles.contains(" 1470 "));
        assertTrue(mixed, mixed.contains(" 1390 "));
    }

    /** The avatar: a refused permission opens no picker, a cancelled picker uploads nothing. */
    @Test
    public void avatarNotUploadedWhenPermissionRefusedOrPickerCancelled() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        waitForText(home, "MARTIN Julie");
        home.findViewById(R.id.avatar).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // A refused permission must start no chooser at all.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(startedPicker(home));

        // With the grant already given, a tap on the avatar is expected to open the picker
        // directly, without asking again.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.avatar).performClick();
        ShadowActivity.IntentForResult picker = startedPicker(home);
        // A cancelled picker returns no data, and the stub must still have no picture afterwards.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        settle(5);
        assertTrue(serverGet("members/00412345/avatar").contains("Pas de photo"));
    }

    /** The stub's reply to a GET once it holds (or no longer holds) this text, or after 10 s. */
    private static String stubHolding(String path, String text, boolean held) throws Exception {
        String reply = serverGet(path);
        // At most 100 passes of settle(1) and a server read each, stopping once the reply does or
        // does not hold the text, as held asks.
        for (int i = 0; i < 100 && reply.contains(text) != held; i++) {
            settle(1);
            reply = serverGet(path);
        }
        // The settle after the loop runs whether or not the condition was met, giving the app more
        // time before the caller's next step.
        settle(2);
        return reply;
    }

    /** The file picker among the screens the home screen started since the last look, or null. */
    private static ShadowActivity.IntentForResult startedPicker(HomeActivity home) {
        ShadowActivity.IntentForResult picker = null;
        // Every intent started for a result since the last call is consumed, and the last chooser
        // among them is kept, so a later call sees only newer ones.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
            // The picture picker is started wrapped in a chooser, so its action is ACTION_CHOOSER.
            if (Intent.ACTION_CHOOSER.equals(started.intent.getAction())) picker = started;
        }
        return picker;
    }

    /** Types a name in a search field of the simulator and taps the member found. */
    private static void pickMember(HomeActivity home, int field, String text, String member) throws InterruptedException {
        EditText input = home.findViewById(field);
        // Focus comes before the text, then the looper is advanced 500 ms so the search the typing
        // starts can run.
        input.requestFocus();
        input.setText(text);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitForText(home, member);
        clickListRow(home, member);
    }

    /**
     * The rows of the rankings page shown, scrolled through, once they show one name and not
     * the other (or after about 10 s).
     */
    private static String rankingsPage(HomeActivity home, String shown, String gone) throws InterruptedException {
        String rows = "";
        // Up to 20 passes of settle(3). Each pass reads the rows of the page shown inside the
        // visible top fragment, and the loop ends once one name is there and the other is not. The
        // last rows read are returned either way.
        for (int i = 0; i < 20 && !(rows.contains(shown) && !rows.contains(gone)); i++) {
            settle(3);
            for (Fragment top : home.getSupportFragmentManager().getFragments()) {
                if (top.isVisible()) rows = listRows(shownPage(top.getChildFragmentManager()));
            }
        }
        return rows;
    }

    private static String favouritesPage(HomeActivity home) {
        // The first visible fragment is the favourites screen; its shown child page is the tab on
        // screen. An empty string means nothing was visible.
        for (Fragment shown : home.getSupportFragmentManager().getFragments()) {
            if (shown.isVisible()) return visibleText(shownPage(shown.getChildFragmentManager()));
        }
        return "";
    }
}

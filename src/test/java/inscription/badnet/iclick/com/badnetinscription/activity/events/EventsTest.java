package inscription.badnet.iclick.com.badnetinscription.activity.events;

import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.clickText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.listText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.openDrawerItem;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.serverGet;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.HomeActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.payment.PaymentActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import server.BackendStub;

/**
 * Tournaments: the list and its searches, a tournament's page and what it opens,
 * against the stub server. Julie MARTIN (00412345) is registered to the tournament in progress at
 * Saint-Malo (a match on court to score, two halls live), to the one finished at Lorient three weeks
 * ago (reviews, results) and to the one finished at Brest three months ago.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private static final String IN_PROGRESS = "Tournoi des Remparts de Saint-Malo";
    private static final String FINISHED = "Tournoi d'automne de Lorient";

    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        server = startStub();
    }

    @After
    public void stopServer() throws InterruptedException {
        stopStub(server);
    }

    @Test
    public void browseLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        HomeActivity home = startAsGuest();
        assertTrue(waitForText(home, "20 tournoi(s) trouvé(s)").contains("Tournoi d'hiver de Rennes"));
        ListView list = home.findViewById(R.id.list_event);

        scrollTo(list, list.getCount() - 1);
        String next = name(serverGet("events?offset=20&limit=1&type=s&ligue="));
        scrollTo(list, 21);
        assertTrue(waitForText(home, next).contains(next));
        scrollTo(list, 0);
        assertTrue(count(visibleText(list), "tournoi\\(s\\) trouvé\\(s\\)") > 20);

        // A member's list begins with their own tournaments and pages on through the others, each once.
        JsonArray all = JsonParser.parseString(serverGet("events?type=s&ligue=").substring(4)).getAsJsonObject().getAsJsonArray("events");
        home = startSignedIn("00412346", "smash44");
        openDrawerItem(home, R.id.nav_events);
        waitForText(home, "21 tournoi(s) trouvé(s)");
        list = home.findViewById(R.id.list_event);
        String rows = listText(list);
        assertTrue(rows.contains(IN_PROGRESS) && rows.contains("Tournoi d'hiver de Rennes"));
        for (int held = 0; held != list.getCount(); scrollTo(list, list.getCount() - 1)) held = list.getCount();
        rows = listText(list);
        for (JsonElement event : all) {
            String name = event.getAsJsonObject().get("name").getAsString();
            assertEquals(name, 1, rows.split(Pattern.quote(name + "\n"), -1).length - 1);
        }
    }

    @Test
    public void searchByDistanceTextAndLigue() throws Exception {
        HomeActivity home = startAsGuest();
        waitForText(home, "20 tournoi(s) trouvé(s)");
        ListView list = home.findViewById(R.id.list_event);
        Location lorient = new Location(LocationManager.GPS_PROVIDER);
        lorient.setLatitude(47.75);
        lorient.setLongitude(-3.37);
        lorient.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(lorient);

        // 100 km around: the app asks for the location permission first, then searches.
        clickText(home, "100 km");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForText(home, FINISHED);
        String rows = listText(list);
        assertTrue(rows.contains(FINISHED) && rows.contains("Tournoi de printemps de Vannes") && rows.contains("Tournoi de Quimper"));
        assertFalse(rows.contains("Tournoi d'hiver de Rennes"));

        clickText(home, "250 km");
        assertTrue(listText(list).contains("Tournoi d'hiver de Rennes"));
        assertFalse(listText(list).contains("Tournoi de Paris"));

        // Text within the distance, then text alone.
        type(home, "vannes");
        assertTrue(listText(list).contains("Tournoi de printemps de Vannes"));
        assertFalse(listText(list).contains(FINISHED));
        clickText(home, "Tous");
        rows = listText(list);
        assertTrue(rows.contains("Tournoi de printemps de Vannes") && !rows.contains(FINISHED));
        type(home, "");
        assertTrue(waitForText(home, "20 tournoi(s) trouvé(s)").contains("20 tournoi(s) trouvé(s)"));
        type(home, "vannes");

        // A ligue with the text, then the ligue alone.
        clickText(home, "Normandie");
        assertTrue(listText(list).contains("Aucun tournoi trouvé."));
        type(home, "");
        rows = listText(list);
        assertTrue(rows.contains("Tournoi de Caen") && rows.contains("Tournoi de Rouen"));
        assertFalse(rows.contains("Tournoi de printemps de Vannes"));
    }

    @Test
    public void tournamentPageShowsInfosReviewsHallsAndComment() throws Exception {
        EventActivity guestPage = openEvent(startAsGuest(), "Tournoi d'hiver de Rennes");
        String screen = waitForText(guestPage, "Salles (1)");
        assertTrue(screen.contains("Rennes") && screen.contains("Non inscrit") && screen.contains("Avis (0)"));
        assertTrue(screen.contains("Tableaux maximum : 2"));
        assertTrue(screen.contains("Connectez-vous pour vous inscrire à un tournoi."));
        assertTrue(listText(guestPage.findViewById(R.id.list_price)).contains("2 tableaux"));
        stopServer();
        startServer();

        EventActivity page = openEvent(julie(), IN_PROGRESS);
        screen = waitForText(page, "Inscription validée");
        assertTrue(screen.contains("Voir les tableaux") && screen.contains("Salles (2)") && screen.contains("Commentaires"));
        assertTrue(screen.contains("Mixte : DOUBLE MIXTE D avec LEROY Thomas"));
        ViewPager tabs = page.findViewById(R.id.pager);
        tabs.setCurrentItem(2);
        assertTrue(waitForText(page, "Salle Duguay-Trouin").contains("Gymnase de Marville"));
        tabs.setCurrentItem(3);
        assertTrue(waitForText(page, "Parking gratuit").contains("Parking gratuit devant le gymnase de Marville."));
    }

    @Test
    public void eyeFilterKeepsTheTournamentsThatFitTheMember() throws Exception {
        HomeActivity home = startSignedIn("00417001", "caen14");
        openDrawerItem(home, R.id.nav_events);
        waitForText(home, "20 tournoi(s) trouvé(s)");
        ListView list = home.findViewById(R.id.list_event);
        for (int i = 0; i < 100 && !listText(list).contains("Tournoi de Quimper"); i++) settle(1);

        home.findViewById(R.id.icon_eye).performClick();
        settle(5);
        String rows = listText(list);
        assertTrue(rows.contains("tournoi(s) affiché(s)"));
        assertTrue(rows.contains("Tournoi des Machines de Nantes") && rows.contains("Tournoi de Quimper"));
        // Men's and mixed only, juniors only, men only: hidden for a senior woman.
        assertFalse(rows.contains("Tournoi d'hiver de Rennes") || rows.contains("Tournoi du Mans") || rows.contains("Tournoi de Saint-Brieuc"));

        home.findViewById(R.id.icon_eye).performClick();
        settle(5);
        rows = listText(list);
        assertTrue(rows.contains("tournoi(s) trouvé(s)") && rows.contains("Tournoi d'hiver de Rennes") && rows.contains("Tournoi du Mans"));
    }

    /**
     * Tournaments starred by a member who had none are held by the server and show as the
     * dashboard's cards; unstarred, one leaves and the other stays.
     */
    @Test
    public void favouriteATournamentWithTheStar() throws Exception {
        HomeActivity home = startSignedIn("00417001", "caen14");
        assertTrue(waitForText(home, "Aucun tournoi à venir.").contains("Aucun tournoi à venir."));
        openDrawerItem(home, R.id.nav_events);
        EventActivity page = openEvent(home, "Tournoi des Machines de Nantes");
        page.findViewById(R.id.fav_button).performClick();
        openEvent(home, "Tournoi de printemps de Vannes").findViewById(R.id.fav_button).performClick();
        settle(5);
        String favourites = serverGet("members/00417001/events");
        assertTrue(favourites.contains("Tournoi des Machines de Nantes") && favourites.contains("printemps de Vannes"));

        openDrawerItem(home, R.id.nav_dashboard);
        String cards = visibleText(home.findViewById(R.id.pager_events));
        assertTrue(cards, cards.contains("Machines de Nantes") && cards.contains("printemps de Vannes"));
        assertFalse(cards, cards.contains("Aucun tournoi à venir."));

        page.findViewById(R.id.fav_button).performClick();
        settle(5);
        favourites = serverGet("members/00417001/events");
        assertFalse(favourites.contains("Tournoi des Machines de Nantes"));
        assertTrue(favourites.contains("printemps de Vannes"));
    }

    @Test
    public void readWriteAndDeleteAReview() throws Exception {
        EventActivity page = openEvent(julie(), FINISHED);
        assertTrue(waitForText(page, "Avis (2)").contains("Avis (2)"));
        ListView reviews = showReviews(page);
        String rows = listText(reviews);
        assertTrue(rows.contains("Très bonne organisation, horaires tenus.") && rows.contains("Par Thomas Leroy") && rows.contains("Par Camille Dubois"));

        page.findViewById(R.id.button_send).performClick();
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        AddReviewActivity add = Robolectric.buildActivity(AddReviewActivity.class, request).setup().get();
        add.findViewById(R.id.icon_rating_orga_5).performClick();
        add.findViewById(R.id.icon_rating_schedule_4).performClick();
        ((TextInputLayout) add.findViewById(R.id.input_layout_txt)).getEditText().setText("Très beau tournoi, à refaire.");
        add.findViewById(R.id.button_send).performClick();
        assertTrue(waitForText(add, "Merci, votre avis a été envoyé.").contains("Merci, votre avis a été envoyé."));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        shadowOf(page).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertTrue(waitForText(page, "Avis (3)").contains("Avis (3)"));
        reviews = showReviews(page);
        assertTrue(listText(reviews).contains("Très beau tournoi, à refaire.") && listText(reviews).contains("Par Julie Martin"));

        // Only her own review can be deleted.
        for (int i = 0; i < reviews.getAdapter().getCount(); i++) {
            View row = reviews.getAdapter().getView(i, null, reviews);
            if (visibleText(row).contains("Par Thomas Leroy")) assertFalse(row.findViewById(R.id.button_delete).getVisibility() == View.VISIBLE);
            if (visibleText(row).contains("Très beau tournoi")) row.findViewById(R.id.button_delete).performClick();
        }
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Voulez-vous vraiment supprimer cet avis ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(5);
        assertFalse(listText(reviews).contains("Très beau tournoi"));
        String held = serverGet("events/e202");
        assertFalse(held.contains("Très beau tournoi"));
        assertTrue(held.contains("Très bonne organisation"));
    }

    @Test
    public void participantsOfTheTournamentAndOfEachDraw() throws Exception {
        EventActivity page = openEvent(startAsGuest(), IN_PROGRESS);
        page.findViewById(R.id.participants_button).performClick();
        ParticipantsActivity participants = startedBy(page);
        ViewPager tabs = participants.findViewById(R.id.pager);
        for (int i = 0; i < 100 && tabs.getAdapter() == null; i++) settle(1);
        String all = listText(page(tabs, 0).findViewById(R.id.list_view));
        assertTrue(all.contains("MARTIN Julie") && all.contains("PETIT Emma") && all.contains("LEFEBVRE Hugo"));
        assertTrue(visibleText(participants.findViewById(R.id.tab_layout)).contains("Double mixte D"));

        tabs.setCurrentItem(2);
        settle(10);
        String mixed = listText(page(tabs, 2).findViewById(R.id.list_view));
        assertTrue(mixed.contains("MARTIN Julie") && mixed.contains("LEROY Thomas") && mixed.contains("LEFEBVRE Hugo"));
        assertFalse(mixed.contains("PETIT Emma"));

        // A registration held with its draws' ids only, in a member's favourite tournament.
        stopServer();
        startServer();
        HomeActivity home = startSignedIn("00413001", "plume35");
        openDrawerItem(home, R.id.nav_events);
        EventActivity open = openEvent(home, "Open de Saint-Malo");
        open.findViewById(R.id.participants_button).performClick();
        participants = startedBy(open);
        tabs = participants.findViewById(R.id.pager);
        for (int i = 0; i < 100 && tabs.getAdapter() == null; i++) settle(1);
        assertTrue(listText(page(tabs, 0).findViewById(R.id.list_view)).contains("BERNARD Hugo"));
    }

    @Test
    public void drawsAndResultsOfAFinishedTournament() throws Exception {
        EventActivity page = openEvent(startAsGuest(), FINISHED);
        assertTrue(waitForText(page, "Voir les résultats").contains("Avis (2)"));
        page.findViewById(R.id.register_button).performClick();
        DrawsEventActivity draws = startedBy(page);
        assertTrue(visibleText(draws.getWindow().getDecorView()).contains("MX R"));
        clickText(draws, "SD R");
        DrawResultActivity results = startedBy(draws);
        String screen = waitForText(results, "Poule 1");
        assertTrue(screen.contains("Résultats SD R") && screen.contains("Finale"));

        ViewPager rounds = results.findViewById(R.id.pager);
        View group = page(rounds, 0);
        for (int i = 0; i < 100 && !listText(group.findViewById(R.id.list_poule)).contains("MARTIN Julie"); i++) settle(1);
        String matches = listText(group.findViewById(R.id.list_matchs));
        assertTrue(matches.contains("N° 3") && matches.contains("N° 7") && matches.contains("PETIT Emma") && matches.contains("12"));
        String standings = listText(group.findViewById(R.id.list_poule));
        assertTrue(standings.indexOf("MARTIN Julie") < standings.indexOf("DUBOIS Camille") && standings.indexOf("DUBOIS Camille") < standings.indexOf("PETIT Emma"));

        // Handed on without its draws, the screen asks the server; a refusal ends the loading.
        JsonObject unknown = JsonParser.parseString((String) KeyValueStore.getInstance().get("event")).getAsJsonObject();
        unknown.remove("draws");
        unknown.addProperty("id", "e999");
        KeyValueStore.getInstance().put("event", unknown.toString());
        DrawsEventActivity refused = Robolectric.buildActivity(DrawsEventActivity.class).setup().get();
        settle(2);
        assertFalse(visibleText(refused.getWindow().getDecorView()).contains(refused.getString(R.string.wait_load_data)));
    }

    @Test
    public void liveHallsWithTheirNextMatch() throws Exception {
        EventActivity page = openEvent(julie(), IN_PROGRESS);
        ListView halls = page.findViewById(R.id.list_view);
        for (int i = 0; i < 100 && !listText(halls).contains("Duguay-Trouin"); i++) settle(1);
        String rows = listText(halls);
        assertTrue(rows.contains("N° 12 - SD D, Martin contre Dubois") && rows.contains("Salle : Gymnase de Marville"));
        assertTrue(rows.contains("En avance de") && rows.contains("En retard de"));
        assertTrue(rows.contains("N° 20 - Double mixte contre Dubois/Lefebvre prévu à 15:00"));

        for (int position = 0; position < halls.getCount(); position++) {
            if (visibleText(halls.getAdapter().getView(position, null, halls)).contains("Duguay-Trouin")) {
                halls.performItemClick(null, position, position);
            }
        }
        MyTournamentActivity hall = startedBy(page);
        ListView matches = hall.findViewById(R.id.list_matchs);
        for (int i = 0; i < 100 && !listText(matches).contains("Match 20"); i++) settle(1);
        assertTrue(listText(matches).contains("Match 14"));
        assertFalse(listText(matches).contains("Match 12"));
    }

    @Test
    public void myMatchesInTheTournament() throws Exception {
        EventActivity page = openEvent(julie(), IN_PROGRESS);
        page.findViewById(R.id.detail_button).performClick();
        MyTournamentActivity mine = startedBy(page);
        ListView list = mine.findViewById(R.id.list_matchs);
        for (int i = 0; i < 100 && !listText(list).contains("Match 20"); i++) settle(1);
        String rows = listText(list);
        assertTrue(rows.contains("Match 5") && rows.contains("Match 12") && rows.contains("Terrain 3") && rows.contains("10H00"));
        assertTrue(rows.contains("MARTIN Julie") && rows.contains("DUBOIS Camille"));
        assertFalse(rows.contains("Match 14"));

        // The mixed match's row opens the mixed draw.
        for (int position = list.getCount() - 1; position >= 0; position--) {
            if (visibleText(list.getAdapter().getView(position, null, list)).contains("Match 20")) {
                list.performItemClick(null, position, position);
                break;
            }
        }
        DrawResultActivity draw = startedBy(mine);
        assertTrue(waitForText(draw, "Finale").contains("Résultats MX D"));
    }

    @Test
    public void scoreMyMatch() throws Exception {
        ScoreMatch score = scoreMatch();
        String screen = visibleText(score.getWindow().getDecorView());
        assertTrue(screen.contains("Simple dame Poule A, match n°12, terrain 3") && screen.contains("MARTIN Julie") && screen.contains("DUBOIS Camille"));

        enterSets(score, "21", "15", "21", "18", "", "");
        score.findViewById(R.id.button_validate).performClick();
        settle(2);
        assertTrue(answer("Match remporté par MARTIN Julie : 21-15 21-18"));
        settle(5);
        assertTrue(answer("Score enregistré sur BadNet avec succès !"));
        assertTrue(score.isFinishing());
        assertTrue(serverGet("events/e201/matches?licence=00412345").contains("\"score\":\"21-15 21-18\""));
        assertTrue(serverGet("events/e201/matches/toscore").startsWith("404"));
    }

    @Test
    public void buvetteBalanceAndTopUp() throws Exception {
        EventActivity page = openEvent(julie(), IN_PROGRESS);
        page.findViewById(R.id.button_buvette).performClick();
        BuvetteActivity buvette = startedBy(page);
        assertTrue(waitForText(buvette, "Solde : 12.5€").contains("Solde : 12.5€"));
        TextInputLayout amount = buvette.findViewById(R.id.input_layout_txt);

        amount.getEditText().setText("1");
        buvette.findViewById(R.id.button_send).performClick();
        assertTrue(waitForText(buvette, "Le crédit de la buvette a échoué.").contains("Le crédit de la buvette a échoué."));
        assertNull(shadowOf(buvette).getNextStartedActivity());

        amount.getEditText().setText("20");
        buvette.findViewById(R.id.button_send).performClick();
        Intent payment = shadowOf(buvette).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertTrue(payment.getStringExtra("buvette").contains("\"tocredit\":20.0"));
    }

    // Rules and error paths

    @Test
    public void scoreEntryRefusesInvalidSetsAndTwoRetirementsAndSendsNothing() throws Exception {
        ScoreMatch score = scoreMatch();
        enterSets(score, "21", "20", "21", "15", "", "");
        assertEquals("Le score du premier set n'est pas correct", validate(score));
        enterSets(score, "21", "15", "25", "21", "", "");
        assertEquals("Le score du second set n'est pas correct", validate(score));
        enterSets(score, "30", "29", "15", "21", "", "");
        assertEquals("Le score n'est pas valide.", validate(score));
        ((CheckBox) score.findViewById(R.id.abandon_team1)).setChecked(true);
        ((CheckBox) score.findViewById(R.id.abandon_team2)).setChecked(true);
        assertEquals("Les deux joueurs ne peuvent pas abandonner.", validate(score));

        assertNull(ShadowDialog.getLatestDialog());
        String held = serverGet("events/e201/matches/toscore");
        assertTrue(held.startsWith("200") && held.contains("\"number\":12") && !held.contains("\"score\""));
    }

    @Test
    public void scoreScreenSaysSoWhenThePlayerHasNoMatchOnCourt() throws Exception {
        HomeActivity home = startSignedIn("00412346", "smash44");
        openDrawerItem(home, R.id.nav_events);
        EventActivity page = openEvent(home, IN_PROGRESS);
        assertTrue(serverGet("events/e201/matches/toscore").startsWith("404"));
        clickText(page, "SCORER MON MATCH");
        ScoreMatch score = startedBy(page);
        assertTrue(visibleText(score.getWindow().getDecorView()).contains("Vous n'avez pas encore de match en cours"));
    }

    @Test
    public void reviewsCanBeSentOnlyWithinSixtyDaysOfTheEnd() throws Exception {
        HomeActivity home = julie();
        EventActivity longAgo = openEvent(home, "Tournoi de la Pointe de Brest");
        ListView reviews = showReviews(longAgo);
        assertTrue(listText(reviews).contains("Beaucoup de retard le dimanche."));
        assertFalse(longAgo.findViewById(R.id.button_send).getVisibility() == View.VISIBLE);

        EventActivity recent = openEvent(home, FINISHED);
        showReviews(recent);
        assertTrue(recent.findViewById(R.id.button_send).getVisibility() == View.VISIBLE);
    }

    // Helpers

    private static HomeActivity julie() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        openDrawerItem(home, R.id.nav_events);
        waitForText(home, "tournoi(s) trouvé(s)");
        return home;
    }

    /** Julie's page of the tournament in progress, then the score screen of her match on court. */
    private static ScoreMatch scoreMatch() throws Exception {
        EventActivity page = openEvent(julie(), IN_PROGRESS);
        waitForText(page, "SCORER MON MATCH (N°12)");
        clickText(page, "SCORER MON MATCH (N°12)");
        return startedBy(page);
    }

    private static void enterSets(ScoreMatch score, String... sets) {
        int[] fields = {R.id.set_1_team_1, R.id.set_1_team_2, R.id.set_2_team_1, R.id.set_2_team_2, R.id.set_3_team_1, R.id.set_3_team_2};
        for (int i = 0; i < fields.length; i++) ((TextInputLayout) score.findViewById(fields[i])).getEditText().setText(sets[i]);
    }

    /** Taps the score screen's button and returns the error it shows. */
    private static String validate(ScoreMatch score) throws InterruptedException {
        score.findViewById(R.id.button_validate).performClick();
        settle(1);
        return ((TextView) score.findViewById(R.id.tv_error)).getText().toString();
    }

    /** Answers yes to the dialog shown, when it says this. */
    private static boolean answer(String sentence) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!visibleText(dialog.getWindow().getDecorView()).contains(sentence)) return false;
        dialog.findViewById(R.id.yes).performClick();
        settle(5);
        return true;
    }

    /** Opens the reviews tab and the reviews of its first tournament. */
    private static ListView showReviews(EventActivity page) throws InterruptedException {
        ((ViewPager) page.findViewById(R.id.pager)).setCurrentItem(1);
        settle(5);
        ListView reviews = page.findViewById(R.id.list_reviews);
        if (reviews.getAdapter().getCount() > 0 && reviews.getAdapter().getView(0, null, reviews).findViewById(R.id.relative_event) != null) {
            reviews.getAdapter().getView(0, null, reviews).findViewById(R.id.relative_event).performClick();
        }
        return reviews;
    }

    /** The view of a pager's page. */
    private static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** Taps the tournament's row in the list and builds the page it opens. */
    private static EventActivity openEvent(HomeActivity home, String name) throws Exception {
        ListView list = home.findViewById(R.id.list_event);
        for (int i = 0; i < 100 && !listText(list).contains(name); i++) settle(1);
        for (int position = 1; position < list.getCount(); position++) {
            if (((Tournament) list.getItemAtPosition(position)).getCleanName().equals(name)) {
                list.performItemClick(list.getChildAt(0), position, position);
                EventActivity page = startedBy(home);
                waitForText(page, name);
                settle(10);
                return page;
            }
        }
        throw new AssertionError(name + " not in the list");
    }

    private static void scrollTo(ListView list, int position) throws InterruptedException {
        list.setSelection(position);
        settle(5);
    }

    /** The number before the label in a text, -1 when absent. */
    private static int count(String text, String label) {
        Matcher m = Pattern.compile("(\\d+) " + label).matcher(text);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** The first "name" of a reply. */
    private static String name(String reply) {
        Matcher m = Pattern.compile("\"name\":\"([^\"]*)\"").matcher(reply);
        m.find();
        return m.group(1).replace("\\u0027", "'");
    }
}

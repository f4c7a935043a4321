package inscription.badnet.iclick.com.badnetinscription.activity.myclub;

import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.serverGet;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.clickCard;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.clickRow;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.clickText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.deliverResult;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.findText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.listText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.openDrawerItem;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.rowOf;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.settle;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startAsGuest;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startSignedIn;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startStub;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startedBy;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.stopStub;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.turnPicker;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.visibleText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.HomeActivity;
import server.BackendStub;

/**
 * Teams and interclub as a user runs them against the stub: the signed-in member
 * 00412345 captains team VCR 2 (t501, Régionale 1) and plays in VCR 3 (t502, Régionale 2).
 */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        server = startStub();
    }

    @After
    public void stopServer() throws InterruptedException {
        stopStub(server);
    }

    /** The national draws, a draw's group in draw mode, its tie's matches, a team's ties. */
    @Test
    public void nationalDrawsTieOpensItsMatchesForAGuest() throws Exception {
        HomeActivity home = startAsGuest();
        openDrawerItem(home, R.id.nav_icn);
        String screen = waitForText(home, "Nationale 2");
        assertTrue(screen.contains("Nationale 1"));
        assertTrue(screen.contains("Prochaine journée :"));

        clickRow(home, "Nationale 1");
        TeamGroupActivity group = startedBy(home);
        screen = waitForText(group, "BCQ 1");
        assertTrue(screen.contains("USB 1"));
        assertTrue(screen.contains("Nationale 2"));

        clickRow(group, "J3");
        TieMatchsActivity tie = startedBy(group);
        screen = waitForText(tie, "Simple homme 1");
        assertTrue(screen.contains("Interclubs nationaux"));
        assertTrue(screen.contains("Simple dame 1"));

        // The tie's round travels on: a team's name opens its ties in that round.
        clickText(tie, "USB 1");
        TeamTiesActivity ties = startedBy(tie);
        screen = waitForText(ties, "J3");
        assertFalse(ties.isFinishing());
        assertTrue(screen.contains("Poule 1"));
        assertTrue(screen.contains("BCQ 1"));

        // The next draw has no ties yet: the first draw's ties and their heading go.
        clickText(group, "Nationale 2");
        screen = visibleText(group.getWindow().getDecorView());
        assertFalse(screen, screen.contains("Prochaines rencontres") || screen.contains("J3"));
    }

    /** A team's group from its dashboard card, a ranked team's ties, a tie's matches. */
    @Test
    public void teamGroupLeadsToATeamsTiesAndATiesMatches() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        TeamGroupActivity first = openTeamGroup(home, "VCR1");
        String screen = waitForText(first, "BCV 1");
        assertTrue(screen.contains("Régionale 2") && screen.contains("Salle du Foso, Vannes"));
        assertFalse(screen.contains("Régionale 1"));

        TeamGroupActivity group = openTeamGroup(home, "VCR 2");
        screen = waitForText(group, "BCQ 2");
        assertTrue(screen.contains("Régionale 1"));
        assertTrue(screen.contains("Poule A"));
        assertTrue(screen.contains("J2"));

        clickRow(group, "BCQ 2");
        TeamTiesActivity ties = startedBy(group);
        screen = waitForText(ties, "J1");
        assertTrue(screen.contains("J2"));

        clickRow(ties, "J1");
        TieMatchsActivity tie = startedBy(ties);
        screen = waitForText(tie, "Simple dame 1");
        assertTrue(screen.contains("LEROY Thomas"));
        assertTrue(screen.contains("TANGUY Erwan"));

        // The next draw of the event shows its group in draw mode.
        clickText(group, "Régionale 2");
        screen = waitForText(group, "USB 2");
        assertTrue(screen.contains("VCR 3"));
    }

    /** A player of the team asks to be its captain, asking again is refused; the star favours the team. */
    @Test
    public void askToBeTheTeamsCaptainTwiceAndStarTheTeam() throws Exception {
        TeamGroupActivity group = openTeamGroup("VCR 3");
        waitForText(group, "USB 2");

        askCaptain(group);
        assertTrue(waitForText(group, "Votre demande a bien été envoyée.").contains("Votre demande a bien été envoyée."));
        String refused = group.getString(R.string.team_ask_captain_error);
        askCaptain(group);
        assertTrue(waitForText(group, refused).contains(refused));

        group.findViewById(R.id.button_fav).performClick();
        settle(5);
        assertTrue(serverGet("members/00412345/favorites/teams").contains("\"t502\""));
        group.findViewById(R.id.button_fav).performClick();
        settle(5);
        assertFalse(serverGet("members/00412345/favorites/teams").contains("\"t502\""));
    }

    /** The captain's lineup sent is what the stub then holds; a played tie's is locked. */
    @Test
    public void captainSendsALineupThatTheStubHolds() throws Exception {
        TeamTiesActivity ties = openOwnTeamTies();
        rowOf(ties, "J2").findViewById(R.id.compo_team1).performClick();
        settle(5);
        CompoActivity compo = startedBy(ties);
        waitForText(compo, "Simple homme 1");

        clickRow(compo, "Simple homme 1");
        ShadowActivity.IntentForResult pick = shadowOf(compo).getNextStartedActivityForResult();
        PlayerCompoActivity players = Robolectric.buildActivity(PlayerCompoActivity.class, pick.intent).setup().get();
        clickRow(players, "GUILLOU Yann Senior");
        shadowOf(compo).receiveResult(pick.intent, shadowOf(players).getResultCode(), shadowOf(players).getResultIntent());
        compo.findViewById(R.id.send_compo).performClick();
        assertTrue(waitForText(compo, "Composition envoyée.").contains("Composition envoyée."));

        CompoActivity again = Robolectric.buildActivity(CompoActivity.class, compo.getIntent()).setup().get();
        assertTrue(waitForText(again, "GUILLOU Yann").contains("GUILLOU Yann"));

        // The tie played yesterday: its lineup can no longer change.
        rowOf(ties, "J1").findViewById(R.id.compo_team1).performClick();
        settle(5);
        CompoActivity locked = startedBy(ties);
        String message = "Cette composition ne peut plus être modifiée.";
        assertTrue(waitForText(locked, message).contains(message));
        assertFalse(locked.findViewById(R.id.send_compo).isEnabled());
    }

    /** The captain adds a titular, who then shows in the team's players; one who played stays. */
    @Test
    public void captainManagesTheTeamsPlayers() throws Exception {
        TeamTiesActivity ties = openOwnTeamTies();
        ties.findViewById(R.id.button_players).performClick();
        TeamPlayersActivity players = startedBy(ties);
        String screen = waitForText(players, "LEROY Thomas");
        assertTrue(screen.contains("GUILLOU Yann Volant Club de Rennes (remplaçant)"));

        players.findViewById(R.id.floating_button).performClick();
        ShadowActivity.IntentForResult manage = shadowOf(players).getNextStartedActivityForResult();
        TeamManagementActivity management = Robolectric.buildActivity(TeamManagementActivity.class, manage.intent).setup().get();
        TextInputLayout search = management.findViewById(R.id.search);
        search.getEditText().setText("riou");
        waitForText(management, "RIOU Nolwenn");
        clickCard(management, "RIOU Nolwenn");

        // Thomas played the first tie's single for the team: he cannot be taken out of it.
        search.getEditText().setText("leroy");
        waitForText(management, "LEROY Thomas");
        clickCard(management, "LEROY Thomas");
        String error = "LEROY Thomas a déjà joué des matchs avec cette équipe et ne peut pas être retiré.";
        assertEquals(error, visible(management, R.id.error_tv));

        // Closed, the list of players takes the members chosen.
        management.findViewById(R.id.icon_close).performClick();
        deliverResult(players, management);
        assertTrue(listText(players.findViewById(R.id.listview)).contains("RIOU Nolwenn"));

        // The team's players, scrolled to the end, show her as a titular.
        TeamPlayersActivity again = Robolectric.buildActivity(TeamPlayersActivity.class, players.getIntent()).setup().get();
        waitForText(again, "LEROY Thomas");
        ListView list = again.findViewById(R.id.listview);
        list.setSelection(list.getCount() - 1);
        screen = waitForText(again, "RIOU Nolwenn");
        assertTrue(screen.contains("RIOU Nolwenn Volant Club de Rennes (titulaire)"));
    }

    /** A result entered for a match of the user's tie; a drawn score is refused and not sent. */
    @Test
    public void matchResultEnteredIsHeldByTheStub() throws Exception {
        EditMatchActivity edit = openResultOfSecondMatch();
        edit.findViewById(R.id.player1).performClick();
        edit.findViewById(R.id.player2).performClick();
        enterSet(edit, R.id.set11, "21", R.id.set21, "15");
        enterSet(edit, R.id.set12, "15", R.id.set22, "21");
        edit.findViewById(R.id.button_validate).performClick();
        settle(5);
        assertEquals(edit.getString(R.string.error_tie_score), visible(edit, R.id.error_tv));
        assertFalse(edit.isFinishing());
        assertFalse(serverGet("ties/tie502/matches").contains("21-15 15-21"));

        // Won in two sets, the third left empty.
        enterSet(edit, R.id.set12, "21", R.id.set22, "17");
        edit.findViewById(R.id.button_validate).performClick();
        settle(5);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        String held = serverGet("ties/tie502/matches");
        assertTrue(held.contains("\"score\":\"21-15 21-17\",\"result\":1"));
        assertTrue(held.contains("\"licence\":\"00412345\""));
        assertTrue(serverGet("ties/tie502").contains("\"scoreteam1\":2,\"scoreteam2\":0"));
    }

    // The rules the jobs rest on

    /** The captain's lock says so; the group's next ties leave out the one played yesterday. */
    @Test
    public void captainsLockAndNextTies() throws Exception {
        TeamGroupActivity group = openTeamGroup("VCR 2");
        String screen = waitForText(group, "J2");
        assertFalse(screen.contains("J1"));
        group.findViewById(R.id.button).performClick();
        String already = group.getString(R.string.team_ask_captain_already);
        assertTrue(waitForText(group, already).contains(already));
    }

    /**
     * A walkover of the second team is sent as one, 21-0 21-0, the first pair winning; the second
     * team absent (retired) is sent as an abandonment with its sets and the first pair winning.
     */
    @Test
    public void walkoverAndRetirementAreSentWithTheirWinner() throws Exception {
        EditMatchActivity edit = openResultOfSecondMatch();
        edit.findViewById(R.id.wo_team2).performClick();
        edit.findViewById(R.id.button_validate).performClick();
        settle(5);
        assertTrue(edit.isFinishing());
        assertTrue(serverGet("ties/tie502/matches").contains("\"score\":\"21-0 21-0 wo\",\"result\":2,\"pairwinner\":5109"));

        edit = Robolectric.buildActivity(EditMatchActivity.class, edit.getIntent()).setup().get();
        enterSet(edit, R.id.set11, "21", R.id.set21, "15");
        enterSet(edit, R.id.set12, "15", R.id.set22, "21");
        enterSet(edit, R.id.set13, "21", R.id.set23, "10");
        edit.findViewById(R.id.ab_team2).performClick();
        edit.findViewById(R.id.button_validate).performClick();
        settle(5);
        assertTrue(edit.isFinishing());
        assertTrue(serverGet("ties/tie502/matches").contains("\"score\":\"21-15 15-21 21-10 ab\",\"result\":3,\"pairwinner\":5109"));
    }

    // How the user gets there

    /** Signs in 00412345 and taps their team's card on the dashboard. */
    private TeamGroupActivity openTeamGroup(String label) throws Exception {
        return openTeamGroup(startSignedIn("00412345", "volant35"), label);
    }

    /** Pages the dashboard's team cards to the one showing this label, and taps it. */
    private TeamGroupActivity openTeamGroup(HomeActivity home, String label) throws Exception {
        waitForText(home, "VCR 2");
        ViewPager pager = home.findViewById(R.id.pager_ic);
        for (int page = 0; findText(home.getWindow().getDecorView(), label) == null && page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            settle(5);
        }
        clickCard(home, label);
        return startedBy(home);
    }

    /** The captain's team VCR 2: its ranking row opens its ties. */
    private TeamTiesActivity openOwnTeamTies() throws Exception {
        TeamGroupActivity group = openTeamGroup("VCR 2");
        waitForText(group, "BCQ 2");
        clickRow(group, "VCR 2");
        TeamTiesActivity ties = startedBy(group);
        waitForText(ties, "J1");
        return ties;
    }

    /** The tie VCR 2 played yesterday, its single ladies' match tapped for its result. */
    private EditMatchActivity openResultOfSecondMatch() throws Exception {
        TeamTiesActivity ties = openOwnTeamTies();
        clickRow(ties, "J1");
        TieMatchsActivity tie = startedBy(ties);
        waitForText(tie, "Simple dame 1");
        clickRow(tie, "Simple dame 1");
        ShadowActivity.IntentForResult result = shadowOf(tie).getNextStartedActivityForResult();
        assertNotNull(result);
        assertEquals(1, result.requestCode);
        EditMatchActivity edit = Robolectric.buildActivity(EditMatchActivity.class, result.intent).setup().get();
        settle(2);
        return edit;
    }

    /** Taps a set's two cells and turns the picker to each score it shows. */
    private void enterSet(EditMatchActivity edit, int cell1, String score1, int cell2, String score2) throws Exception {
        NumberPicker picker = edit.findViewById(R.id.picker);
        edit.findViewById(cell1).performClick();
        turnPicker(picker, Arrays.asList(picker.getDisplayedValues()).indexOf(score1));
        edit.findViewById(cell2).performClick();
        turnPicker(picker, Arrays.asList(picker.getDisplayedValues()).indexOf(score2));
    }

    private void askCaptain(TeamGroupActivity group) throws InterruptedException {
        group.findViewById(R.id.button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(5);
    }

    private static String visible(Activity activity, int id) {
        return visibleText(activity.findViewById(id)).trim();
    }
}

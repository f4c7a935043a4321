/*
 * Drives the app's registration, payment, saved-card and buvette screens under Robolectric against
 * a backend stub started before each test and stopped after it, then reads the stub back through
 * serverGet to check what was recorded or left untouched. Each test signs in a member and reaches
 * the tournament page through openTournament, on which payNow and openBuvette build. Helpers tap
 * rows, tabs and fields and settle the main looper after each step, and dialogText polls for the
 * payment's answer dialog. One test installs AcceptingBilling on the stub before signing in, so
 * its card payment is accepted where the others are refused.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.payment;

import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.serverGet;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.clickRow;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.clickText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.findText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.openDrawerItem;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.settle;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startSignedIn;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startStub;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startedBy;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.stopStub;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.visibleText;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.HomeActivity;
import server.AcceptingBilling;
import server.BackendStub;

/**
 * Registration and payment against the stub server: registering to a
 * tournament, paying a registration or a buvette top-up by card (the billing stand-in refuses
 * every card), the saved cards.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * The tournament's name as the events list shows it; openTournament waits for it and taps the
     * row that carries it.
     */
    private static final String OPEN = "Open de Saint-Malo";

    /**
     * Assigned by startStub before each test and handed to stopStub after it; the accepted top-up
     * test also passes it to AcceptingBilling.install.
     */
    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        server = startStub();
    }

    @After
    public void stopServer() throws InterruptedException {
        stopStub(server);
    }

    /** Two draws, the mixed one with a partner; the price follows; sent, to pay later. */
    @Test
    public void registersToTwoDrawsOneWithAPartnerAndSeesItOnTheTournamentPage() throws Exception {
        HomeActivity home = startSignedIn("00413001", "plume35");
        Activity page = openTournament(home);
        clickText(page, "S'inscrire");
        Activity registration = startedBy(page);
        // Before anything is sent, the registration screen lists the single draw with a not-sent
        // status.
        assertTrue(waitForText(registration, "SD A").contains("Non envoyée"));

        tapRow(registration, "SD A");
        // Selecting SD A alone prices the registration at 15.0 €; adding MX A with a partner below
        // raises it to 20.0 €.
        assertTrue(waitForText(registration, "15.0 €").contains("15.0 €"));

        selectTab(registration, "Mixte");
        tapRow(registration, "MX A");
        // Tapping the mixed draw's row starts the partner search screen rather than selecting the
        // draw at once.
        Activity draw = startedBy(registration);
        typeIn(draw, R.id.search, "Leroy");
        // the search waits for the typing to pause
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the looper has idled past the typing pause, waitForText polls until the search
        // result row shows.
        waitForText(draw, "LEROY Thomas");
        clickRow((ListView) draw.findViewById(R.id.partner_listview), "LEROY Thomas");
        // Choosing the partner brings the registration screen back with the new price and both
        // draws summarised.
        String screen = waitForText(registration, "20.0 €");
        assertTrue(screen.contains("20.0 €"));
        assertTrue(screen.contains("Simple : SD A"));
        assertTrue(screen.contains("Mixte : MX A avec LEROY Thomas"));

        registration.findViewById(R.id.button_validate).performClick();
        // Validating opens a choice dialog whose negative button sends the registration without
        // paying, which leaves it awaiting the organiser.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Payer plus tard", choice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screen = waitForText(registration, "En attente de validation par l'organisateur");
        assertTrue(screen.contains("En attente de validation par l'organisateur"));

        // A fresh trip through the drawer reloads the page, which now shows the registration with
        // the draws' full names.
        Activity again = openTournament(home);
        screen = waitForText(again, "LEROY Thomas");
        assertTrue(screen.contains("Voir mon inscription"));
        assertTrue(screen.contains("DOUBLE MIXTE A avec LEROY Thomas"));
        assertTrue(screen.contains("SIMPLE DAME A"));
        // The stub holds the price as 2000 for the 20.0 € shown, the same hundredths-of-a-euro
        // pairing as the buvette's 12.5€ and 1250 below.
        assertTrue(serverGet("events/e301/inscriptions/00413001").contains("\"price\":2000"));
    }

    /** A registration sent again with no change is not sent. */
    @Test
    public void sendingWithoutAChangeIsRefused() throws Exception {
        HomeActivity home = startSignedIn("00413002", "filet35");
        Activity page = openTournament(home);
        // Member 00413002 already has a registration in the stub, so the page offers to view it
        // rather than to register.
        clickText(page, "Voir mon inscription");
        Activity registration = startedBy(page);
        String screen = waitForText(registration, "SO A");
        assertTrue(screen.contains("En attente de validation par l'organisateur"));
        assertTrue(screen.contains("15.0 €"));

        registration.findViewById(R.id.button_validate).performClick();
        // Validating with no edit must show the message and stay on the screen; the whole window's
        // text is read after settling.
        settle(5);
        assertTrue(visibleText(registration.getWindow().getDecorView())
                .contains("Modifiez votre inscription avant de l'envoyer."));
    }

    /** Registration paid now with a saved card: refused, and nothing is sent or paid. */
    @Test
    public void payingARegistrationWithASavedCardIsRefused() throws Exception {
        HomeActivity home = startSignedIn("00413001", "plume35");
        // payNow registers to SD A and picks paying now, which lands on the payment screen listing
        // this member's saved cards.
        Activity payment = payNow(home);
        String screen = waitForText(payment, "MASTERCARD");
        assertTrue(screen.contains("Paiement de l'inscription"));
        assertTrue(screen.contains("Simple : SIMPLE DAME A"));
        assertTrue(screen.contains("Mixte : Non"));
        // 15.3 € is the 15.0 € registration price plus the 0.3€ fee shown beside it.
        assertTrue(screen.contains("15.3 €"));
        assertTrue(screen.contains("(0.3€ de frais)"));
        assertTrue(screen.contains("VISA 497010XXXXXX1234 1229"));

        // The second saved card is picked by its masked label before validating.
        clickText(payment, "MASTERCARD 513100XXXXXX5678 0628");
        payment.findViewById(R.id.button_validate_pay).performClick();
        assertEquals("Le paiement a été refusé.", dialogText());
        // A 404 from the stub shows that choosing to pay now recorded no registration when the
        // payment was refused.
        assertTrue(serverGet("events/e301/inscriptions/00413001").startsWith("404"));
    }

    /**
     * A registration sent earlier paid from the tournament page with a new card: the billing
     * form refuses it and nothing is paid. The open single is listed on the single line.
     */
    @Test
    public void payingARegistrationWithANewCardIsRefused() throws Exception {
        HomeActivity home = startSignedIn("00413002", "filet35");
        Activity page = openTournament(home);
        // For a registration already sent, the page's Payer button opens the payment screen
        // directly.
        clickText(page, "Payer");
        Activity payment = startedBy(page);
        String screen = waitForText(payment, "€ de frais");
        assertTrue(screen.contains("Simple : SIMPLE OPEN A"));
        assertTrue(screen.contains("Mixte : Non"));
        // No saved card is listed for this member, so the card form is filled in instead.
        assertFalse(screen.contains("MASTERCARD"));

        fillCard(payment);
        payment.findViewById(R.id.button_validate_pay).performClick();
        assertEquals("Le paiement a été refusé.", dialogText());
        // The earlier registration stays on record with nothing paid.
        assertTrue(serverGet("events/e301/inscriptions/00413002").contains("\"paid\":0"));
    }

    /** The saved cards, from the shop screen's action. */
    @Test
    public void savedCardsAreListed() throws Exception {
        HomeActivity home = startSignedIn("00413001", "plume35");
        openDrawerItem(home, R.id.nav_shop);
        // The cards action sits in the toolbar menu once the shop item is opened, and is checked
        // visible before use.
        MenuItem cards = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_card);
        assertTrue(cards.isVisible());
        // Clearing earlier started activities makes startedBy return the cards list, and calling
        // onOptionsItemSelected directly stands for tapping the menu item.
        shadowOf(home).clearNextStartedActivities();
        home.onOptionsItemSelected(cards);
        Activity list = startedBy(home);
        String screen = waitForText(list, "MASTERCARD");
        assertTrue(screen.contains("Mes cartes"));
        assertTrue(screen.contains("VISA 497010XXXXXX1234 1229"));
        assertTrue(screen.contains("MASTERCARD 513100XXXXXX5678 0628"));
    }

    /** Buvette top-up: the amount is checked, then the saved card is refused; no credit. */
    @Test
    public void toppingUpTheBuvetteIsRefused() throws Exception {
        HomeActivity home = startSignedIn("00413001", "plume35");
        Activity buvette = openBuvette(home);
        assertTrue(waitForText(buvette, "12.5€").contains("Solde : 12.5€"));
        // An amount of 1 is refused on the buvette screen with the failure message.
        typeIn(buvette, R.id.input_layout_txt, "1");
        clickText(buvette, "Recharger");
        assertTrue(waitForText(buvette, "Le crédit de la buvette a échoué.").contains("Le crédit de la buvette a échoué."));

        // setText replaces the earlier 1, so the amount is 20, not 120.
        typeIn(buvette, R.id.input_layout_txt, "20");
        clickText(buvette, "Recharger");
        Activity payment = startedBy(buvette);
        // 20.4 € is the 20 typed plus 0.4 € of fees.
        String screen = waitForText(payment, "20.4 €");
        assertTrue(screen.contains("Créditer la buvette"));
        assertTrue(screen.contains("20.4 €"));
        payment.findViewById(R.id.button_validate_pay).performClick();
        assertEquals("Le paiement a été refusé.", dialogText());
        // A balance of 1250 is the 12.5€ shown before the top-up, so the refused card credited
        // nothing.
        assertTrue(serverGet("events/e301/buvette").contains("\"solde\":1250"));
    }

    /**
     * Billing switched to accept by test code alone: a buvette top-up with a new card is paid, and
     * as the buvette's, though a registration's payment was opened before.
     */
    @Test
    public void acceptedTopUpIsPaidAsTheBuvettes() throws Exception {
        // Installed before any screen starts, so every payment in this test meets the accepting
        // billing.
        AcceptingBilling.install(server);
        HomeActivity home = startSignedIn("00413001", "plume35");
        // The registration's payment screen is only opened and left, so the top-up below follows a
        // registration payment never completed.
        waitForText(payNow(home), "MASTERCARD");

        Activity buvette = openBuvette(home);
        waitForText(buvette, "12.5€");
        typeIn(buvette, R.id.input_layout_txt, "20");
        clickText(buvette, "Recharger");
        Activity payment = startedBy(buvette);
        waitForText(payment, "MASTERCARD");
        // Saved cards are listed first, so the card form has to be opened before fillCard can
        // reach its fields.
        clickText(payment, "Ajouter une carte");
        fillCard(payment);
        payment.findViewById(R.id.button_validate_pay).performClick();
        assertEquals("Paiement accepté.", dialogText());
    }

    // The way there

    /** The tournament's page, from the tournaments list of the drawer. */
    private static Activity openTournament(HomeActivity home) throws InterruptedException {
        openDrawerItem(home, R.id.nav_events);
        waitForText(home, OPEN);
        // a notice the start may have opened (the update notice) is not the screen wanted here
        shadowOf(home).clearNextStartedActivities();
        clickRow((ListView) home.findViewById(R.id.list_event), OPEN);
        Activity page = startedBy(home);
        // The page's "Tableaux maximum" text marks it as loaded; settling afterwards lets its
        // buttons appear before callers click them.
        waitForText(page, "Tableaux maximum");
        settle(5);
        return page;
    }

    /** Julie's registration to the single, sent with "pay now": the payment screen. */
    private static Activity payNow(HomeActivity home) throws InterruptedException {
        Activity page = openTournament(home);
        clickText(page, "S'inscrire");
        Activity registration = startedBy(page);
        waitForText(registration, "SD A");
        tapRow(registration, "SD A");
        waitForText(registration, "15.0 €");
        registration.findViewById(R.id.button_validate).performClick();
        // The positive button is paying now, the opposite of the Payer plus tard choice; settling
        // lets the payment screen start before startedBy reads it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(2);
        return startedBy(registration);
    }

    private static Activity openBuvette(HomeActivity home) throws InterruptedException {
        Activity page = openTournament(home);
        // The tournament page's Buvette button starts the buvette screen.
        clickText(page, "Buvette");
        return startedBy(page);
    }

    /** Taps the row that shows this text (the row takes the tap, not its text). */
    private static void tapRow(Activity screen, String text) throws InterruptedException {
        // findText returns the text view; the assertion message carries the whole screen's text so
        // a missing row can be seen.
        View label = findText(screen.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text + " in\n" + visibleText(screen.getWindow().getDecorView()), label);
        ((View) label.getParent()).performClick();
        settle(5);
    }

    /**
     * Every tab whose title matches is selected; with no match nothing changes, yet the looper is
     * still settled.
     */
    private static void selectTab(Activity screen, String title) throws InterruptedException {
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        settle(5);
    }

    private static void typeIn(Activity screen, int layoutId, String text) {
        // Each id names a TextInputLayout, and the text goes into its inner EditText, replacing
        // what was there.
        EditText field = ((TextInputLayout) screen.findViewById(layoutId)).getEditText();
        field.setText(text);
    }

    private static void fillCard(Activity payment) throws InterruptedException {
        // Number, expiry as month/year and security code; settle(1) lets the main looper process
        // the changes before the caller validates.
        typeIn(payment, R.id.edit_card_number, "4970101122334455");
        typeIn(payment, R.id.edit_card_expiration, "12/30");
        typeIn(payment, R.id.edit_card_crypto, "123");
        settle(1);
    }

    /** The text of the payment's answer dialog, once it shows. */
    private static String dialogText() throws InterruptedException {
        // Up to 100 rounds of settle(1) wait for the latest dialog to show a sentence view; after
        // that null is returned, which the callers' assertEquals then reports as a mismatch.
        for (int i = 0; i < 100; i++) {
            settle(1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.sentence) != null) {
                return ((TextView) dialog.findViewById(R.id.sentence)).getText().toString();
            }
        }
        return null;
    }
}

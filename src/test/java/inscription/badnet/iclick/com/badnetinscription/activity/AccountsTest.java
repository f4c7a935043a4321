/*
 * Drives the account flows end to end under Robolectric against a BackendStub started before each
 * test and stopped after it: signing in, switching and removing stored accounts, signing up,
 * forgotten and changed passwords, problem reports, help, the licence barcode, the update notice
 * and the notification settings. Each test acts as a user would, taps and types, then follows the
 * intents a screen starts through startedBy and next. Server replies arrive asynchronously, so
 * every check waits through settle or a polling helper, each bounded to 100 passes, before it
 * asserts. The private helpers fill forms through the EditText inside each TextInputLayout id and
 * poll for a text, a name or a started screen.
 */
package inscription.badnet.iclick.com.badnetinscription.activity;

import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.rowOf;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.connexionActivity.LoginActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.connexionActivity.SignUpActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.dialog.MajActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.settings.NotificationsActivity;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import server.BackendStub;

/** Accounts, settings and the dialogs of the start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Set before each test by startServer and handed back to stopStub after it; the tests reach
     * the server through httpCode and serverGet with paths only, not through this field.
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

    @Test
    public void signInFromTheDrawer() throws Exception {
        // A guest has no stored account, so the drawer's add_user entry leads straight to the
        // login screen.
        HomeActivity home = startAsGuest();
        openDrawerItem(home, R.id.add_user);
        Activity login = startedBy(home);

        // A near-miss password must keep the same login screen up with the error; the second
        // signIn reuses that screen rather than opening a new one.
        signIn(login, "412345", "volant3");
        assertShows(login, "Identifiant ou mot de passe incorrect.");

        signIn(login, "412345", "volant35");
        // next waits until a HomeActivity is the last started screen before reading what login
        // started, then assertDashboard polls until the member's name shows.
        assertDashboard(next(login, HomeActivity.class), "MARTIN Julie");
        // the device now holds the licence: removing the link is accepted once
        assertEquals(200, httpCode("DELETE", "devices/-1/licences/412345", null));
    }

    @Test
    public void switchAccountRightAfterASignIn() throws Exception {
        // addHugo signs a second account in from the drawer and returns the controller of the Home
        // it started, so get() is that newer Home, showing the account just added.
        HomeActivity home = addHugo(startSignedIn("00412345", "volant35")).get();
        assertDashboard(home, "BERNARD Hugo");

        // The drawer's user1 and user2 entries follow the order the accounts were added; tapping
        // one switches the dashboard in place on the same Home.
        openDrawerItem(home, R.id.user1);
        assertDashboard(home, "MARTIN Julie");
        openDrawerItem(home, R.id.user2);
        assertDashboard(home, "BERNARD Hugo");

        // the same from the list of Settings
        openDrawerItem(home, R.id.nav_settings);
        // The Settings screen started by the drawer; its account list offers a second way to
        // switch.
        Activity settings = startedBy(home);
        ((ListView) settings.findViewById(R.id.list_user)).performItemClick(rowOf(settings, "MARTIN Julie"), 0, 0);
        // A switch from the list starts a new Home instead of updating the old one, so the test
        // waits for that start.
        waitForStart(HomeActivity.class);
        // the tournaments the switch loads land before Home shows: a second load would replace
        // them through FirebaseMessaging, which cannot start in this build
        settle(10);
        // startedBy(settings) is the Home the list click started, not the one the test began with.
        assertDashboard(startedBy(settings), "MARTIN Julie");
    }

    @Test
    public void removedAccountStaysRemoved() throws Exception {
        // The controller is kept, not only the activity, so Home can be paused while Settings is
        // in front and resumed after it, as happens when the user goes back.
        ActivityController<HomeActivity> home = addHugo(startSignedIn("00412345", "volant35"));
        openDrawerItem(home.get(), R.id.nav_settings);
        home.pause();
        Activity settings = startedBy(home.get());

        // Settings lists two accounts here, and removing one must leave one.
        removeAccount(settings, "BERNARD Hugo");
        assertTrue(visibleText(settings.getWindow().getDecorView()).contains("1 COMPTE"));
        settings.onBackPressed();
        // Resuming Home is what brings the drawer and dashboard in line with the removal checked
        // below.
        home.resume();
        assertDashboard(home.get(), "MARTIN Julie");
        // the account stays removed: from the drawer, from the stored accounts, from the device
        Menu drawer = ((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu();
        // The remaining account moves up into the first drawer slot, and the second slot is hidden
        // rather than left blank.
        assertEquals("MARTIN Julie", drawer.findItem(R.id.user1).getTitle().toString());
        assertFalse(drawer.findItem(R.id.user2).isVisible());
        // 404 means the removal already unlinked licence 411002 from the device on the server;
        // compare the 200 in signInFromTheDrawer, where the link still existed.
        assertEquals(404, httpCode("DELETE", "devices/-1/licences/411002", null));

        // the last account removed: signed out, and so after a restart
        openDrawerItem(home.get(), R.id.nav_settings);
        home.pause();
        removeAccount(startedBy(home.get()), "MARTIN Julie");
        home.resume();
        assertShows(home.get(), "Connectez-vous pour voir votre tableau de bord.");
        // The drawer entry is read by position: the fifteenth menu item becomes "Se connecter"
        // once no account remains, so adding or reordering drawer items breaks this check.
        assertEquals("Se connecter", drawer.getItem(14).getTitle().toString());
        // A fresh launch still showing the guest label proves the empty account list was stored,
        // not only shown.
        assertTrue(visibleText(relaunch().getWindow().getDecorView()).contains("Invité"));
    }

    @Test
    public void createAnAccount() throws Exception {
        Activity signUp = openSignUp();
        // Licence 411001 with 14 March 1998 passes the first page; the mail without a domain is
        // then refused on the second.
        checkLicence(signUp, "411001", 14, 3, 1998);
        fillCredentials(signUp, "camille.durand", "volley98", "volley98");
        assertShows(signUp, "Adresse e-mail invalide.");

        // Turned on the credentials page, the screen keeps that page and the licence checked first.
        Bundle state = new Bundle();
        // The screen's state is saved and a new SignUpActivity is built from it. The credentials
        // that follow succeed without the licence being checked again, which works only if the
        // credentials page and the checked licence come back from the bundle.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(signUp, state);
        signUp = Robolectric.buildActivity(SignUpActivity.class, signUp.getIntent()).setup(state).get();
        fillCredentials(signUp, "camille.durand@example.org", "volley98", "volley98");
        // A successful sign-up leads to the login screen, with the confirmation notice and the new
        // licence already shown.
        Activity login = next(signUp, LoginActivity.class);
        String screen = visibleText(login.getWindow().getDecorView());
        assertTrue(screen.contains("Un e-mail de confirmation vous a été envoyé."));
        assertTrue(screen.contains("411001"));
        signIn(login, "411001", "volley98");
        assertDashboard(next(login, HomeActivity.class), "DURAND Camille");
    }

    @Test
    public void forgottenPassword() throws Exception {
        HomeActivity home = startAsGuest();
        openDrawerItem(home, R.id.add_user);
        Activity login = startedBy(home);
        // The licence typed on the login screen is carried to the forgotten-password screen, as
        // the assertion below shows.
        type(login, R.id.login, "411002");
        login.findViewById(R.id.forget_pwd).performClick();
        Activity forget = startedBy(login);
        assertEquals("411002", field(forget, R.id.form_licence));

        // A mail that is not the member's is refused; only the mail on record gets the reset.
        type(forget, R.id.form_mail, "hugo@example.org");
        forget.findViewById(R.id.reset_password).performClick();
        assertShows(forget, "La réinitialisation du mot de passe a échoué.");
        type(forget, R.id.form_mail, "hugo.bernard@example.org");
        forget.findViewById(R.id.reset_password).performClick();
        assertShows(forget, "Un mail vous a été envoyé");
        // The connect button closes this screen, going back to login.
        forget.findViewById(R.id.connect).performClick();
        assertTrue(forget.isFinishing());
    }

    @Test
    public void changePassword() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        Activity change = openPasswordChange(home);
        assertTrue(visibleText(change.getWindow().getDecorView()).contains("Nouveau mot de passe pour MARTIN Julie"));
        // A new password and a confirmation that differ are refused with a message, and the screen
        // stays open for another try.
        changePassword(change, "volant35", "plumeau", "plumeaux");
        assertShows(change, "Les mots de passe ne correspondent pas.");

        changePassword(change, "volant35", "plumeau", "plumeau");
        assertTrue(change.isFinishing());
        // the stored account now carries the new password, which the server takes
        assertDashboard(relaunch(), "MARTIN Julie");
    }

    @Test
    public void reportAProblem() throws Exception {
        HomeActivity home = startAsGuest();
        openDrawerItem(home, R.id.nav_problem);
        Activity problem = startedBy(home);
        type(problem, R.id.form_mail, "camille.durand@example.org");
        problem.findViewById(R.id.button_send).performClick();
        // Filling in the mail alone is not enough: an empty description is refused.
        assertShows(problem, "Veuillez décrire le problème.");

        type(problem, R.id.form_message, "Le tableau de bord reste vide après la connexion.");
        problem.findViewById(R.id.button_send).performClick();
        assertShows(problem, "Votre message a bien été envoyé");
        assertTrue(problem.isFinishing());
    }

    @Test
    public void helpLicenceBarcodeAndAbout() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        // Help is reached from the options menu, not from the drawer.
        shadowOf(home).clickMenuItem(R.id.action_help);
        assertTrue(visibleText(startedBy(home).getWindow().getDecorView()).contains("Le menu latéral donne accès"));

        home.findViewById(R.id.barcode).performClick();
        Activity card = startedBy(home);
        // The licence screen's barcode is decoded back from its bitmap: its ARGB pixels feed
        // RGBLuminanceSource, HybridBinarizer turns them black and white, and Code128Reader reads
        // the text. The expected text ends with the eight-character licence 00412345 the account
        // was stored with.
        Bitmap barcode = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.barcode)).getDrawable()).getBitmap();
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)));
        assertEquals("1606000412345", new Code128Reader().decode(image).getText());

        openDrawerItem(home, R.id.nav_settings);
        Activity settings = startedBy(home);
        settings.findViewById(R.id.about_button).performClick();
        // Version 1.0 is the versionName updateNoticeOncePerVersion starts from.
        assertTrue(visibleText(startedBy(settings).getWindow().getDecorView()).contains("Version : 1.0"));
    }

    @Test
    public void updateNoticeOncePerVersion() throws Exception {
        // signed in with this version (1.0) before: no notice
        assertNull(shadowOf(startSignedIn("00412345", "volant35")).getNextStartedActivity());

        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info makes the app report version 1.1 from the next launch
        // on.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        Activity notice = startedBy(relaunch());
        assertEquals(MajActivity.class, notice.getClass());
        assertTrue(visibleText(notice.getWindow().getDecorView()).contains("La version 1.1 est disponible"));

        // A second launch at the same version shows nothing, so the version already announced is
        // remembered.
        HomeActivity again = relaunch();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void notificationSettingsCalls() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        // The Settings screen comes up but hides the notifications button, so the notifications
        // screen is built directly below.
        openDrawerItem(home, R.id.nav_settings);
        // Settings hides the button (left so); its screen's calls are served
        assertEquals(View.GONE, startedBy(home).findViewById(R.id.notifications_button).getVisibility());
        Activity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        CheckBox all = notifications.findViewById(R.id.fav_all_checkbox);
        // Checking then unchecking the box must leave the server without the subscription: the
        // DELETE of topic notif/event/all (each slash encoded as %2F) finds nothing and gets 404.
        all.performClick();
        settle(5);
        all.performClick();
        settle(5);
        assertEquals(404, httpCode("DELETE", "devices/-1/notifications/notif%2Fevent%2Fall", null));

        // Checked a third time, the box survives into a newly built screen, and the server now
        // holds the subscription (200). That DELETE also removes it from the server, so only the
        // box is turned off afterwards.
        all.performClick();
        settle(5);
        CheckBox shown = Robolectric.buildActivity(NotificationsActivity.class).setup().get().findViewById(R.id.fav_all_checkbox);
        assertTrue(shown.isChecked());
        assertEquals(200, httpCode("DELETE", "devices/-1/notifications/notif%2Fevent%2Fall", null));
        // notifications off again, as the other tests expect them
        shown.performClick();
        settle(5);
    }

    @Test
    public void signUpRefusals() throws Exception {
        Activity signUp = openSignUp();
        // Three refusals in turn: a licence no player has, a wrong birth date for a real licence
        // (15 instead of 14 March), and a licence that already has an account.
        checkLicence(signUp, "419991", 14, 3, 1998);
        assertShows(signUp, "Aucun joueur ne correspond");
        checkLicence(signUp, "411001", 15, 3, 1998);
        assertShows(signUp, "La validation du compte a échoué.");
        checkLicence(signUp, "412345", 1, 1, 1995);
        assertShows(signUp, "Un compte existe déjà pour cette licence.");

        checkLicence(signUp, "411001", 14, 3, 1998);
        fillCredentials(signUp, "camille.durand@example.org", "volley98", "volley89");
        assertShows(signUp, "Les mots de passe ne correspondent pas.");
        // Written with capitals, the mail on record for licence 411002 still counts as taken, so
        // the check ignores case.
        fillCredentials(signUp, "Hugo.Bernard@example.org", "volley98", "volley98");
        assertShows(signUp, "Un compte existe déjà avec cette adresse e-mail.");
    }

    @Test
    public void refusedStoredAccountIsKeptUnknownOneRemoved() throws Exception {
        // an account the server no longer knows (404) is removed: the app starts as a guest
        HomeActivity home = startSignedIn("00419991", "perdu");
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertFalse(drawer.findItem(R.id.user1).isVisible());
        assertTrue(visibleText(home.getWindow().getDecorView()).contains("Invité"));

        openDrawerItem(home, R.id.add_user);
        Activity login = startedBy(home);
        signIn(login, "411002", "plume12");
        // the password changed on another device: the stored one gets 403 and the account stays
        assertEquals(200, httpCode("POST", "members/password", "{\"licence\": \"00411002\", \"pwd\": \""
                + AppUtils.md5("plume12") + "\", \"newpwd\": \"" + AppUtils.md5("volant44") + "\"}"));
        // At launch the stored password now gets 403. Unlike the 404 case, the account is kept:
        // Home opens the login screen showing the member, and the account stays first in the
        // drawer.
        home = relaunch();
        login = next(home, LoginActivity.class);
        assertTrue(visibleText(login.getWindow().getDecorView()).contains("BERNARD Hugo"));
        drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertEquals("BERNARD Hugo", drawer.findItem(R.id.user1).getTitle().toString());
        // Only the new password signs in; the old one is refused.
        signIn(login, "411002", "plume12");
        assertShows(login, "Identifiant ou mot de passe incorrect.");
        signIn(login, "411002", "volant44");
        assertDashboard(next(login, HomeActivity.class), "BERNARD Hugo");
    }

    @Test
    public void passwordChangeChecksTheOldOneWhichThenNoLongerSignsIn() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        Activity change = openPasswordChange(home);
        // A wrong current password is refused even when the new one and its confirmation match.
        changePassword(change, "volant53", "plumeau", "plumeau");
        assertShows(change, "Identifiant ou mot de passe incorrect.");
        changePassword(change, "volant35", "plumeau", "plumeau");
        assertTrue(change.isFinishing());

        openDrawerItem(home, R.id.add_user);
        Activity login = startedBy(home);
        // After the change the old password no longer signs in, and the new one does.
        signIn(login, "412345", "volant35");
        assertShows(login, "Identifiant ou mot de passe incorrect.");
        signIn(login, "412345", "plumeau");
        assertDashboard(next(login, HomeActivity.class), "MARTIN Julie");
    }

    /** The sign-up screen, from the login screen a guest opens in the drawer. */
    private static Activity openSignUp() throws Exception {
        // A guest's drawer leads to login, whose sign_up button opens the sign-up screen.
        HomeActivity home = startAsGuest();
        openDrawerItem(home, R.id.add_user);
        Activity login = startedBy(home);
        login.findViewById(R.id.sign_up).performClick();
        return startedBy(login);
    }

    /** First sign-up page: the licence and the birth date (day, month 1-12, year). */
    private static void checkLicence(Activity signUp, String licence, int day, int month, int year) throws InterruptedException {
        // The month picker counts from 0, hence month - 1; day and year are set as given.
        type(signUp, R.id.form_licence, licence);
        ((NumberPicker) signUp.findViewById(R.id.day_picker)).setValue(day);
        ((NumberPicker) signUp.findViewById(R.id.month_picker)).setValue(month - 1);
        ((NumberPicker) signUp.findViewById(R.id.year_picker)).setValue(year);
        signUp.findViewById(R.id.check_licence).performClick();
        // Checking the licence is a server round trip, given a longer wait than a sign-in.
        settle(10);
    }

    /** Second sign-up page: mail, password and its confirmation. */
    private static void fillCredentials(Activity signUp, String mail, String password, String confirm) throws InterruptedException {
        type(signUp, R.id.form_mail, mail);
        type(signUp, R.id.form_pwd, password);
        type(signUp, R.id.form_pwd_confirm, confirm);
        // The second page's submit button shares the sign_up id with the login screen's sign-up
        // link.
        signUp.findViewById(R.id.sign_up).performClick();
        settle(10);
    }

    /** Settings from the drawer, then the key icon of the signed-in account. */
    private static Activity openPasswordChange(HomeActivity home) throws InterruptedException {
        openDrawerItem(home, R.id.nav_settings);
        Activity settings = startedBy(home);
        // The row is found by the member's shown name; its key icon opens the password change for
        // that account.
        rowOf(settings, "MARTIN Julie").findViewById(R.id.key).performClick();
        return startedBy(settings);
    }

    private static void changePassword(Activity change, String old, String password, String confirm) throws InterruptedException {
        type(change, R.id.form_old_pwd, old);
        type(change, R.id.form_pwd, password);
        type(change, R.id.form_pwd_confirm, confirm);
        change.findViewById(R.id.confirm).performClick();
        settle(10);
    }

    /** Adds the account of Hugo Bernard from the drawer of the signed-in home screen. */
    private static ActivityController<HomeActivity> addHugo(HomeActivity home) throws InterruptedException {
        openDrawerItem(home, R.id.add_user);
        Activity login = startedBy(home);
        signIn(login, "411002", "plume12");
        waitForStart(HomeActivity.class);
        // The new Home is built from the intent the login screen started so that a controller is
        // returned; startedBy would give only the activity.
        ActivityController<HomeActivity> next = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        // A short wait lets the new Home load the added account before callers inspect it.
        settle(5);
        return next;
    }

    /** Taps the trash icon of the account's row in Settings and confirms. */
    private static void removeAccount(Activity settings, String name) throws InterruptedException {
        // Removal asks for confirmation; the dialog must name the account before the positive
        // button confirms it.
        rowOf(settings, name).findViewById(R.id.trash).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains(name));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(5);
    }

    private static void signIn(Activity login, String licence, String password) throws InterruptedException {
        type(login, R.id.login, licence);
        type(login, R.id.password, password);
        login.findViewById(R.id.connect).performClick();
        settle(5);
    }

    /**
     * Text goes into the EditText inside the TextInputLayout, which is where the screens read it
     * from.
     */
    private static void type(Activity activity, int layoutId, String text) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    private static String field(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getEditText().getText().toString();
    }

    /** The dashboard shows the member's name once the sign-in is done (10 s at most). */
    private static void assertDashboard(Activity home, String name) throws InterruptedException {
        TextView shown = home.findViewById(R.id.name);
        // The loop stops once the name shows or after 100 passes of settle(1); the view is looked
        // up again each pass because it may not exist yet while the dashboard loads.
        for (int i = 0; i < 100 && (shown == null || !name.contentEquals(shown.getText())); i++) {
            settle(1);
            shown = home.findViewById(R.id.name);
        }
        // A missing view compares as an empty string, so the failure reports the expected name
        // instead of a null error.
        assertEquals(name, shown == null ? "" : shown.getText().toString());
    }

    private static void assertShows(Activity activity, String text) throws InterruptedException {
        // waitForText returns the screen's text once it holds the text or its wait is over; the
        // assertion then decides.
        assertTrue(waitForText(activity, text).contains(text));
    }

    /** Waits (10 s at most) until the last screen started is one of this type. */
    private static void waitForStart(Class<? extends Activity> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100; i++) {
            // peek leaves the intent in the queue, so startedBy or next can still take it
            // afterwards.
            Intent last = shadowOf(app).peekNextStartedActivity();
            // The intent's component class name is compared; when the 100 passes run out, the
            // method returns quietly and the caller's next assertion fails instead.
            if (last != null && type.getName().equals(last.getComponent().getClassName())) return;
            settle(1);
        }
    }

    /** The screen of this type that the given one starts, once started. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        waitForStart(type);
        T next = startedBy(from);
        // Guards against startedBy returning a screen of another type started meanwhile, such as a
        // login screen in place of Home.
        assertEquals(type, next.getClass());
        return next;
    }
}

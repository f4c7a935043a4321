package inscription.badnet.iclick.com.badnetinscription.activity;

import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import inscription.badnet.iclick.com.badnetinscription.R;
import server.BackendStub;

/** Accounts, settings and the dialogs of the start (jobs J2 to J11) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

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
    public void j2SignInFromTheDrawer() throws Exception {
        HomeActivity home = startAsGuest();
        openDrawerItem(home, R.id.add_user);
        Activity login = startedBy(home);

        signIn(login, "412345", "volant3");
        assertTrue(waitForText(login, "Identifiant ou mot de passe incorrect.").contains("Identifiant ou mot de passe incorrect."));

        signIn(login, "412345", "volant35");
        HomeActivity signedIn = startedBy(login);
        System.out.println("---- screen ----\n" + waitForText(signedIn, "MARTIN"));
        assertEquals("MARTIN Julie", dashboardName(signedIn));
        // the device now holds the licence: removing the link is accepted once
        assertEquals(200, httpCode("DELETE", "devices/-1/licences/412345", null));
    }

    @Test
    public void j3SwitchAccountRightAfterASignIn() throws Exception {
        HomeActivity home = addHugo(startSignedIn("00412345", "volant35")).get();
        assertEquals("BERNARD Hugo", dashboardName(home));

        openDrawerItem(home, R.id.user1);
        assertEquals("MARTIN Julie", dashboardName(home));
        openDrawerItem(home, R.id.user2);
        assertEquals("BERNARD Hugo", dashboardName(home));
    }

    @Test
    public void j4RemovedAccountStaysRemoved() throws Exception {
        ActivityController<HomeActivity> home = addHugo(startSignedIn("00412345", "volant35"));
        openDrawerItem(home.get(), R.id.nav_settings);
        home.pause();
        Activity settings = startedBy(home.get());
        System.out.println("---- settings ----\n" + visibleText(settings.getWindow().getDecorView()));

        removeAccount(settings, "BERNARD Hugo");
        assertTrue(visibleText(settings.getWindow().getDecorView()).contains("1 COMPTE"));
        settings.finish();
        home.resume();
        assertEquals("MARTIN Julie", dashboardName(home.get()));
        // the account stays removed: from the drawer, from the stored accounts, from the device
        Menu drawer = ((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu();
        assertEquals("MARTIN Julie", drawer.findItem(R.id.user1).getTitle().toString());
        assertFalse(drawer.findItem(R.id.user2).isVisible());
        assertEquals(404, httpCode("DELETE", "devices/-1/licences/411002", null));
        assertFalse(visibleText(relaunch().getWindow().getDecorView()).contains("BERNARD"));
    }

    /** Adds the account of Hugo Bernard from the drawer of the signed-in home screen. */
    private static ActivityController<HomeActivity> addHugo(HomeActivity home) throws InterruptedException {
        openDrawerItem(home, R.id.add_user);
        Activity login = startedBy(home);
        signIn(login, "411002", "plume12");
        ActivityController<HomeActivity> next = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        settle(5);
        return next;
    }

    /** Taps the trash icon of the account's row in Settings and confirms. */
    private static void removeAccount(Activity settings, String name) throws InterruptedException {
        ListView list = settings.findViewById(R.id.list_user);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.user_name)).getText().toString())) {
                row.findViewById(R.id.trash).performClick();
            }
        }
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains(name));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(5);
    }

    private static void signIn(Activity login, String licence, String password) throws InterruptedException {
        type(login, R.id.login, licence);
        type(login, R.id.password, password);
        login.findViewById(R.id.connect).performClick();
        settle(10);
    }

    private static void type(Activity activity, int layoutId, String text) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    private static String dashboardName(Activity home) throws InterruptedException {
        settle(5);
        return ((TextView) home.findViewById(R.id.name)).getText().toString();
    }
}

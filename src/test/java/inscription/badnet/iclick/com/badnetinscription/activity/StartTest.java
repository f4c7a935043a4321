package inscription.badnet.iclick.com.badnetinscription.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.SelectableMember;
import inscription.badnet.iclick.com.badnetinscription.model.UserList;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import server.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as a user meets it, against the stub server: SplashActivity, then HomeActivity.
 * Prints what the screen shows; the README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        server = new BackendStub(Paths.get("stubs/data.json"));
        server.start(8089);
    }

    @After
    public void stopServer() throws InterruptedException {
        // Replies still on their way are delivered before the next test's screens start.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        server.stop();
        // The session and the progress view outlive an activity, as in the app's process.
        Session.INSTANCE.clearCaches();
        LoadingDialog.INSTANCE.hideProgress();
    }

    @Test
    public void guestLandsOnTheTournamentsList() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        String screen = waitForText(home, "Tournoi d'hiver de Rennes");
        System.out.println("---- screen ----\n" + screen + "----------------");
        assertTrue(screen.contains("Invité"));
        assertTrue(screen.contains("3 tournoi(s) trouvé(s)"));
    }

    @Test
    public void storedAccountIsSignedInAndSeesItsDashboard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The account list as the login screen stores it: the licence and the MD5 of the password.
        UserList accounts = new UserList();
        SelectableMember account = new SelectableMember();
        account.licence = "00412345";
        account.password = AppUtils.md5("volant35");
        accounts.users.add(account);
        context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_PRIVATE)
                .edit().putString("users", new Gson().toJson(accounts)).commit();

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Julie", Session.INSTANCE.getUser().member.firstName);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        String screen = waitForText(home, "MARTIN");
        System.out.println("---- screen ----\n" + screen + "----------------");
        assertTrue(screen.contains("MARTIN"));
    }

    /** Lets the main looper run the server's replies until the text shows, or 10 s pass. */
    static String waitForText(android.app.Activity activity, String text) throws InterruptedException {
        String screen = "";
        for (int i = 0; i < 100 && !screen.contains(text); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            screen = visibleText(activity.getWindow().getDecorView());
        }
        return screen;
    }

    static String visibleText(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}

package inscription.badnet.iclick.com.badnetinscription.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

import com.google.android.material.navigation.NavigationView;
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
        server = startStub();
    }

    @After
    public void stopServer() throws InterruptedException {
        stopStub(server);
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
        assertTrue(screen.contains("tournoi(s) trouvé(s)"));
    }

    @Test
    public void storedAccountIsSignedInAndSeesItsDashboard() throws Exception {
        HomeActivity home = startSignedIn("00412345", "volant35");
        assertEquals("Julie", Session.INSTANCE.getUser().member.firstName);
        String screen = waitForText(home, "MARTIN");
        System.out.println("---- screen ----\n" + screen + "----------------");
        assertTrue(screen.contains("MARTIN"));
    }

    // Shared by the tests of the jobs: each starts the stub like this class and reaches its job
    // from the start.

    /** The stub server on the port of the api_base_url resource, seeded from stubs/data.json. */
    public static BackendStub startStub() throws Exception {
        BackendStub server = new BackendStub(Paths.get("stubs/data.json"));
        server.start(8089);
        return server;
    }

    public static void stopStub(BackendStub server) throws InterruptedException {
        // Replies still on their way are delivered before the next test's screens start.
        settle(10);
        server.stop();
        // The session and the progress view outlive an activity, as in the app's process.
        Session.INSTANCE.clearCaches();
        LoadingDialog.INSTANCE.hideProgress();
    }

    /** Lets the main looper run the server's replies for about n tenths of a second. */
    public static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Stores the account as the login screen does (the licence and the MD5 of the password),
     * starts the app and returns the home screen once the account is signed in.
     */
    public static HomeActivity startSignedIn(String licence, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserList accounts = Session.INSTANCE.loadUser(context);
        SelectableMember account = new SelectableMember();
        account.licence = licence;
        account.password = AppUtils.md5(password);
        accounts.users.add(account);
        context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_PRIVATE)
                .edit().putString("users", new Gson().toJson(accounts)).commit();

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            settle(1);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        settle(5);
        return home;
    }

    /** The app started with no stored account: the tournaments list of a guest. */
    public static HomeActivity startAsGuest() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        settle(5);
        return home;
    }

    /** Taps an item of the home screen's drawer. */
    public static void openDrawerItem(HomeActivity home, int itemId) throws InterruptedException {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        settle(5);
    }

    /** Builds the screen that this one started last, with the intent it started it with. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startedBy(Activity from) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        Class<T> type;
        try {
            type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        T next = Robolectric.buildActivity(type, intent).setup().get();
        settle(5);
        return next;
    }

    /** Taps the row of a list that shows this text, through the list's item click. */
    public static void clickRow(android.widget.AbsListView list, String text) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (visibleText(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                settle(5);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the first shown view whose text is this one. */
    public static void clickText(Activity activity, String text) throws InterruptedException {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        settle(5);
    }

    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the main looper run the server's replies until the text shows, or 10 s pass. */
    public static String waitForText(Activity activity, String text) throws InterruptedException {
        String screen = "";
        for (int i = 0; i < 100 && !screen.contains(text); i++) {
            settle(1);
            screen = visibleText(activity.getWindow().getDecorView());
        }
        return screen;
    }

    public static String visibleText(View view) {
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

package inscription.badnet.iclick.com.badnetinscription.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.SelectableMember;
import inscription.badnet.iclick.com.badnetinscription.model.UserList;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;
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
        assertTrue(screen.contains("20 tournoi(s) trouvé(s)"));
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
        // A device starts Firebase at process start through the manifest's FirebaseInitProvider;
        // Robolectric installs no content provider, so the tests start it as the provider does.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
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
        // So do the event bus, where this test's screens stay registered, and the screens'
        // key-value store: the next test starts with them empty, as a new process does.
        clear(ClientHolder.INSTANCE.getClient(), "handlersByType");
        clear(ClientHolder.INSTANCE.getClient(), "producersByType");
        clear(KeyValueStore.getInstance(), "store");
    }

    private static void clear(Object holder, String mapField) {
        try {
            Field map = holder.getClass().getDeclaredField(mapField);
            map.setAccessible(true);
            ((Map<?, ?>) map.get(holder)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
        return startSignedIn(licence, password, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    /** The same, SplashActivity started with this intent (e.g. a tapped notification's extras). */
    public static HomeActivity startSignedIn(String licence, String password, Intent splashIntent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserList accounts = Session.INSTANCE.loadUser(context);
        SelectableMember account = new SelectableMember();
        account.licence = licence;
        account.password = AppUtils.md5(password);
        accounts.users.add(account);
        context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_PRIVATE)
                .edit().putString("users", new Gson().toJson(accounts)).commit();
        // The account was stored by this version of the app, which has shown its update notice.
        Session.INSTANCE.markSetupDone();
        return relaunch(splashIntent);
    }

    /**
     * The app started again (a new process: no session) with the accounts it has stored; returns
     * the home screen once SplashActivity has signed in the stored account, or failed to.
     */
    public static HomeActivity relaunch() throws Exception {
        return relaunch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    public static HomeActivity relaunch(Intent splashIntent) throws Exception {
        Session.INSTANCE.clearCaches();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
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

    /**
     * The reply code of a plain call to the stub server (JSON body or null), made as another
     * device would, to see what the server holds.
     */
    public static int httpCode(String method, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089/" + path).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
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
    public static void clickRow(View view, String text) throws InterruptedException {
        android.widget.AbsListView list = (android.widget.AbsListView) view;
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

    /** Taps the card around the first shown view whose text is this one: its nearest tappable parent. */
    public static void clickCard(Activity activity, String text) throws InterruptedException {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        settle(5);
    }

    /** The row of a list (its child view) that shows this text. */
    public static View rowOf(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, view);
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        return view;
    }

    /** Taps the row of a list that shows this text, as a tap on a list item does. */
    public static void clickRow(Activity activity, String text) throws InterruptedException {
        View row = rowOf(activity, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle(5);
    }

    /** Turns a number picker to this value as a swipe does: its change listener hears it. */
    public static void turnPicker(NumberPicker picker, int value) throws Exception {
        Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        setValue.setAccessible(true);
        setValue.invoke(picker, value, true);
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

    /** Types the text in the screen's search field and lets the search's delay pass. */
    public static void type(Activity activity, String text) throws InterruptedException {
        ((TextInputLayout) activity.findViewById(R.id.search)).getEditText().setText(text);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        settle(10);
    }

    /** What the dialog shown last says (a DialogFragment's too), or "" when none was shown. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : visibleText(dialog.getWindow().getDecorView());
    }

    /** Hands the result of a screen that finished to the screen that started it for a result. */
    public static void deliverResult(Activity caller, Activity finished) throws InterruptedException {
        assertTrue("the screen did not finish", finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle(5);
    }

    /** The text of every row of a list, as each row shows when scrolled to. */
    public static String listText(View view) {
        ListView list = (ListView) view;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(visibleText(list.getAdapter().getView(i, null, list)));
        }
        return text.toString();
    }

    /** A GET to the stub as the signed-in member (if any): the reply's code, a space, its body. */
    public static String serverGet(String path) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8089/" + path).openConnection();
        if (Session.INSTANCE.getUser() != null) {
            connection.setRequestProperty("Authorization", "Bearer " + Session.INSTANCE.getUser().member.accessToken);
        }
        int code = connection.getResponseCode();
        try (java.io.InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return code + " " + new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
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

    /** Taps the shown text's nearest clickable view, e.g. a tab whose title is this text. */
    public static void clickTab(Activity activity, String text) throws InterruptedException {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        settle(5);
    }

    /** Taps the first shown row of a list whose text holds this text. */
    public static void clickListRow(Activity activity, String text) throws InterruptedException {
        View row = rowShowing(activity.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, row);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle(5);
    }

    /** The text of every row of the first list in this view, scrolling down through them. */
    public static String listRows(View view) throws InterruptedException {
        ListView list = firstList(view);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; list != null && i < list.getCount(); i++) {
            list.setSelection(i);
            settle(1);
            rows.append(visibleText(list.getChildAt(i - list.getFirstVisiblePosition())));
        }
        return rows.toString();
    }

    static ListView firstList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static View rowShowing(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            View found = view instanceof ListView ? (visibleText(child).contains(text) ? child : null) : rowShowing(child, text);
            if (found != null) return found;
        }
        return null;
    }

    /** The page a pager shows, its pages being the fragments of this manager. */
    public static View shownPage(FragmentManager pages) {
        for (Fragment page : pages.getFragments()) {
            if (page != null && page.getUserVisibleHint() && page.getView() != null) return page.getView();
        }
        throw new AssertionError("no page shown");
    }
}

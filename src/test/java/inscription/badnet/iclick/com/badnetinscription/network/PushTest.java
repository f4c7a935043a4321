/*
 * Each test builds a push with push(), hands it to notified(), which runs FcmMessage's
 * onMessageReceived and then polls the notification manager for notification id 1, and then passes
 * that notification to open(), which builds the activity its content intent names. A backend stub
 * is started before and stopped after every test, so the opened screens load their data from it.
 * Because notified() and the final check of the first test always read id 1, the manager must be
 * emptied with cancelAll() before a later push in the same test, or the earlier notification would
 * be found instead.
 */
package inscription.badnet.iclick.com.badnetinscription.network;

import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.settle;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startSignedIn;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.startStub;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.stopStub;
import static inscription.badnet.iclick.com.badnetinscription.activity.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import inscription.badnet.iclick.com.badnetinscription.activity.HomeActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.SplashActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.events.EventActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TeamGroupActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TeamPlayersActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TieMatchsActivity;
import server.BackendStub;

/**
 * Push notifications: FcmMessage is handed a message for each data key and posts a
 * notification whose tap opens the screen of that key with the stub's data; a push tapped while
 * the app is in the background starts SplashActivity with "eventid" and reaches the tournament.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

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
    public void eventPushOpensTheTournament() throws Exception {
        Activity screen = open(notified(push("eventid", "e1")), EventActivity.class);
        assertTrue(waitForText(screen, "Tournoi d'hiver de Rennes").contains("Tournoi d'hiver de Rennes"));

        // A second push for another tournament, the first one still untapped, opens its own.
        manager().cancelAll();
        screen = open(notified(push("eventid", "e201")), EventActivity.class);
        assertTrue(waitForText(screen, "Tournoi des Remparts de Saint-Malo").contains("Tournoi des Remparts de Saint-Malo"));

        // A push about a tournament the server does not know posts nothing.
        manager().cancelAll();
        Robolectric.setupService(FcmMessage.class).onMessageReceived(push("eventid", "e404"));
        // Settling first gives the service's lookup of the unknown tournament time to end, so a
        // null at id 1 afterwards means nothing was posted, not merely nothing yet.
        settle(10);
        assertNull(shadowOf(manager()).getNotification(1));
    }

    @Test
    public void teamPushOpensTheTeamsGroup() throws Exception {
        Activity screen = open(notified(push("teamid", "t501")), TeamGroupActivity.class);
        String shown = waitForText(screen, "BCQ 2");
        assertTrue(shown.contains("VCR 2"));
        assertTrue(shown.contains("Régionale 1"));
    }

    @Test
    public void teamPlayerPushOpensTheTeamsPlayers() throws Exception {
        // This push carries two data pairs, the team and its round, and both reach the players
        // screen through the notification's intent.
        Activity screen = open(notified(push("teamidplayer", "t501", "roundid", "r501")), TeamPlayersActivity.class);
        String shown = waitForText(screen, "LEROY Thomas");
        assertTrue(shown.contains("Interclubs régionaux de Bretagne"));
        assertTrue(shown.contains("Poule A"));
    }

    @Test
    public void tiePushOpensTheTiesMatches() throws Exception {
        Activity screen = open(notified(push("tieid", "tie502")), TieMatchsActivity.class);
        String shown = waitForText(screen, "TANGUY Erwan");
        assertTrue(shown.contains("Simple homme 1"));
        assertTrue(shown.contains("BCQ 2"));
    }

    @Test
    public void tappedPushReachesTheTournament() throws Exception {
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("eventid", "e2");
        HomeActivity home = startSignedIn("00412345", "volant35", tapped);
        Intent next = null;
        // getNextStartedActivity removes each intent it returns, so activities started before the
        // tournament screen are read and skipped; the loop stops at EventActivity or after 50
        // rounds.
        for (int i = 0; i < 50 && (next == null || !next.getComponent().getClassName().equals(EventActivity.class.getName())); i++) {
            settle(1);
            next = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(next);
        // The tournament screen is built from the exact intent the app started, with the
        // tournament number it carried.
        Activity event = Robolectric.buildActivity(EventActivity.class, next).setup().get();
        assertTrue(waitForText(event, "Tournoi des Machines de Nantes").contains("Tournoi des Machines de Nantes"));
    }

    /** A push as Firebase hands it: a notification part and the given data keys and values. */
    private static RemoteMessage push(String... data) {
        Bundle bundle = new Bundle();
        // The three gcm.n. entries form the message's notification part; the title and body set
        // here are what notified() checks on the posted notification.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Interclubs");
        bundle.putString("gcm.n.body", "Du nouveau pour votre équipe");
        // Data comes in key, value pairs: push("teamidplayer", "t501", "roundid", "r501") puts two
        // entries, while an odd count would throw on the last key, which has no value.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        return new RemoteMessage(bundle);
    }

    private static NotificationManager manager() {
        // The application's manager is the one the service posts to, so the test can read its
        // notifications through the shadow.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Hands the push to FcmMessage; the notification it posts, with the message's title and body. */
    private static Notification notified(RemoteMessage message) throws InterruptedException {
        Robolectric.setupService(FcmMessage.class).onMessageReceived(message);
        Notification notification = null;
        // The service may post only after its call to the stub returns, so the manager is read up
        // to 50 times with a settle before each read.
        for (int i = 0; i < 50 && notification == null; i++) {
            settle(1);
            notification = shadowOf(manager()).getNotification(1);
        }
        assertNotNull("no notification", notification);
        // The posted notification must keep the push's own title and body, not text of its own.
        assertEquals("Interclubs", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Du nouveau pour votre équipe", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return notification;
    }

    /**
     * Taps the notification: the screen its intent opens, which must be this one. At the
     * manifest's target SDK the system takes only an immutable (or mutable) PendingIntent.
     */
    private static Activity open(Notification notification, Class<? extends Activity> expected) throws InterruptedException {
        assertTrue(notification.contentIntent.isImmutable());
        // The saved intent is the one wrapped inside the PendingIntent, so the screen gets exactly
        // the component and extras the service chose.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
        // Settling lets the new screen start its requests to the stub before the caller waits for
        // their text.
        settle(5);
        return screen;
    }
}

/*
 * Turns each incoming Firebase push into a notification that opens a screen loaded with fresh
 * server data. onMessageReceived reads ids from the message's data map and acts on the first one
 * present, in the order eventid, teamid, teamidplayer, tieid. It then makes one or two chained
 * Retrofit calls through ApiService, serializes the results to JSON with Gson and puts them as
 * extras on an Intent for the matching activity. showNotification wraps that intent's
 * PendingIntent with the title and body of the message's notification part. A failed call or an
 * unsuccessful response shows nothing, and a message with none of these ids does no work.
 */
package inscription.badnet.iclick.com.badnetinscription.network;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.events.EventActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TeamGroupActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TeamPlayersActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TieMatchsActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Round;
import inscription.badnet.iclick.com.badnetinscription.model2.EventRef;
import inscription.badnet.iclick.com.badnetinscription.model2.TeamDrawSchedule;
import inscription.badnet.iclick.com.badnetinscription.model2.TeamRef;
import inscription.badnet.iclick.com.badnetinscription.model2.TieRef;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FcmMessage extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The enqueued callbacks read this reference after onMessageReceived has returned, to hand
        // the message to showNotification.
        final RemoteMessage remoteMessage = message;
        // Each lookup yields null when the key is absent, and only a non-null id selects a branch
        // below.
        String eventId = message.getData().get("eventid");
        String teamId = message.getData().get("teamid");
        String teamPlayerId = message.getData().get("teamidplayer");
        String roundId = message.getData().get("roundid");
        String tieId = message.getData().get("tieid");

        // An event id wins over every other key, even when team or tie ids are also present in the
        // same message.
        if(eventId != null)
        {
            // enqueue returns at once; the request runs asynchronously, and its callback alone
            // decides whether a notification appears.
            ApiService.INSTANCE.getApi().getEvent(eventId).enqueue(new Callback<EventRef>() {
                @Override
                public void onResponse(Call<EventRef> call, Response<EventRef> response) {
                    // A non-2xx status ends here without any notification.
                    if (response.isSuccessful())
                    {
                        Intent intent = new Intent(getApplicationContext(), EventActivity.class);
                        // The event travels as a JSON string built from the response body's event
                        // field, together with a true isfullyloaded flag.
                        intent.putExtra("event", (new Gson().toJson(response.body().event)));
                        intent.putExtra("isfullyloaded", true);
                        // Extras are not part of PendingIntent matching. A still-pending intent
                        // for the same activity with request code 0 takes this message's extras
                        // (FLAG_UPDATE_CURRENT), and FLAG_ONE_SHOT lets it fire only once.
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        showNotification(remoteMessage, pendingIntent);
                    }
                }

                // Network or parsing failures produce no retry and no notification.
                @Override
                public void onFailure(Call<EventRef> call, Throwable t) {
                }
            });
        }
        else
        {
            if(teamId != null)
            {
                // Team branch: two calls in sequence, the group schedule first and then the team,
                // so both results are at hand when the intent is built.
                ApiService.INSTANCE.getApi().getTeamGroup(teamId).enqueue(new Callback<TeamDrawSchedule>() {
                    @Override
                    public void onResponse(Call<TeamDrawSchedule> call, Response<TeamDrawSchedule> response) {
                        if (response.isSuccessful())
                        {
                            // Started only after the group call succeeded; the outer response
                            // stays captured and is read once this inner response arrives.
                            ApiService.INSTANCE.getApi().getTeam(teamId).enqueue(new Callback<TeamRef>() {
                                @Override
                                public void onResponse(Call<TeamRef> call, Response<TeamRef> response2) {
                                    if (response2.isSuccessful())
                                    {
                                        Intent intent = new Intent(getApplicationContext(), TeamGroupActivity.class);
                                        Gson gson = new Gson();
                                        String team = gson.toJson(response2.body().team);
                                        // response is the outer group schedule response, response2
                                        // the inner team response.
                                        String group = gson.toJson(response.body().teamGroups);

                                        intent.putExtra("team", team);
                                        intent.putExtra("group", group);
                                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                        showNotification(remoteMessage, pendingIntent);
                                    }
                                }

                                @Override
                                public void onFailure(Call<TeamRef> call, Throwable t) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<TeamDrawSchedule> call, Throwable t) {
                    }
                });
            }
            else
            {
                // This branch is keyed on teamidplayer but also uses roundid: the round is fetched
                // first, then the team with the teamidplayer id.
                if(teamPlayerId != null)
                {
                    ApiService.INSTANCE.getApi().getRound(roundId).enqueue(new Callback<Round>() {
                        @Override
                        public void onResponse(Call<Round> call, Response<Round> response) {
                            if (response.isSuccessful())
                            {
                                ApiService.INSTANCE.getApi().getTeam(teamPlayerId).enqueue(new Callback<TeamRef>() {
                                    @Override
                                    public void onResponse(Call<TeamRef> call, Response<TeamRef> response2) {
                                        if (response2.isSuccessful())
                                        {
                                            Intent intent = new Intent(getApplicationContext(), TeamPlayersActivity.class);
                                            Gson gson = new Gson();
                                            String team = gson.toJson(response2.body().team);
                                            // The whole Round body is serialized here, whereas the
                                            // other branches take a single field of their body.
                                            String roundstr = gson.toJson(response.body());


                                            intent.putExtra("team", team);
                                            // The same team JSON goes under both the team and
                                            // teambase keys.
                                            intent.putExtra("teambase", team);
                                            intent.putExtra("round", roundstr);
                                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                            showNotification(remoteMessage, pendingIntent);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<TeamRef> call, Throwable t) {
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<Round> call, Throwable t) {
                        }
                    });
                }
                else if(tieId != null)
                {
                    // Reached only when none of the three ids above is present; a single call
                    // supplies the tie.
                    ApiService.INSTANCE.getApi().getTieInterclub(tieId).enqueue(new Callback<TieRef>() {
                        @Override
                        public void onResponse(Call<TieRef> call, Response<TieRef> response) {
                            if (response.isSuccessful())
                            {
                                Intent intent = new Intent(getApplicationContext(), TieMatchsActivity.class);
                                intent.putExtra("tie", (new Gson().toJson(response.body().tie)));
                                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                showNotification(remoteMessage, pendingIntent);
                            }
                        }

                        @Override
                        public void onFailure(Call<TieRef> call, Throwable t) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Posts the notification for an already built PendingIntent, taking title and body from the
     * message's notification part, not from its data map.
     */
    private void showNotification(RemoteMessage remoteMessage, PendingIntent pendingIntent) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; the lookup finds the channel after its first
        // creation, so it is created once and then reused.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("ebad") == null) {
                String channelId = "ebad";
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        "ebad",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // The two builders differ only in their small icon: badnet_logo before Lollipop, ic_events
        // from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // -1 turns on every default (sound, vibration, lights), and setAutoCancel removes the
            // notification once it is tapped.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "ebad")
                    .setDefaults(-1)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setSmallIcon(R.drawable.badnet_logo)
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.fontBlue))
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Every notification uses id 1, so a new push replaces the one this service posted
            // before and only the latest stays visible.
            notificationManager2.notify(1, notificationBuilder.build());
        }
        else
        {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "ebad")
                    .setDefaults(-1)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setSmallIcon(R.drawable.ic_events)
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.fontBlue))
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager2.notify(1, notificationBuilder.build());
        }
    }
}

/*
 * Shows three notification checkboxes restored from shared preferences, of which only the
 * all-events box is wired to act. Toggling it stores the new state at once, then subscribes or
 * unsubscribes this device's id to the "notif/event/all" topic on the server; a successful reply
 * mirrors the state in Session.notificationsEnabled, while a failed call restores the previous
 * preference and checkbox state.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.model.DeviceNotification;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsActivity extends BaseActivity {

    /**
     * Only favAllCheckbox gets a listener; the other two only reflect their stored flags.
     */
    CheckBox ownEventCheckbox, favEventCheckbox, favAllCheckbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);

        setTitle("");

        final Toolbar toolbar = findViewById(R.id.toolbar);
        final TextView title = toolbar.findViewById(R.id.toolbar_title);

        title.setText(R.string.notifications_notifications);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ownEventCheckbox = findViewById(R.id.own_event_checkbox);
        favEventCheckbox = findViewById(R.id.fav_event_checkbox);
        favAllCheckbox = findViewById(R.id.fav_all_checkbox);

        // The device id registered earlier is read from preferences; -1 is what gets sent when
        // none is stored.
        final int deviceId = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE).getInt("DEVICE_ID",-1);

        boolean pref1 = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE).getBoolean("OWN_CHECKED",false);
        boolean pref2 = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE).getBoolean("FAV_CHECKED",false);
        final boolean pref3 = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE).getBoolean("ALL_CHECKED",false);

        ownEventCheckbox.setChecked(pref1);
        favEventCheckbox.setChecked(pref2);
        favAllCheckbox.setChecked(pref3);


        favAllCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The preference is written before the request so the box and the stored flag
                // agree even if the screen closes before the reply; commit blocks until written.
                getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE).edit().putBoolean("ALL_CHECKED",isChecked).commit();

                Call<Notice> notice;
                // Checking posts a DeviceNotification for the device and topic; unchecking deletes
                // the same topic subscription by device id.
                if (isChecked)
                    notice = ApiService.INSTANCE.getApi().postNotifToDevice(new DeviceNotification(deviceId,"notif/event/all"));
                else
                    notice = ApiService.INSTANCE.getApi().deleteNotifToDevice("notif/event/all",deviceId);

                // The listener keeps a reference to itself so it can be reattached after the
                // failure path changes the box.
                final CompoundButton.OnCheckedChangeListener listener = this;
                notice.enqueue(new Callback<Notice>() {
                    @Override
                    public void onResponse(Call<Notice> call, Response<Notice> response) {
                        // Only success updates the session flag; a non-2xx reply leaves the
                        // preference and checkbox as the user set them.
                        if (response.isSuccessful())
                            Session.INSTANCE.notificationsEnabled = isChecked;
                    }

                    @Override
                    public void onFailure(Call<Notice> call, Throwable t) {
                        getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE).edit().putBoolean("ALL_CHECKED",!isChecked).commit();
                        // Detaching the listener before setChecked stops the revert from firing
                        // this callback again and sending a second request; it is reattached right
                        // after.
                        buttonView.setOnCheckedChangeListener(null);
                        buttonView.setChecked(!isChecked);
                        buttonView.setOnCheckedChangeListener(listener);
                    }
                });
            }
        });
    }
}

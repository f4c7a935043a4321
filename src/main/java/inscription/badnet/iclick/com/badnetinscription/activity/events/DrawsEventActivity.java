/*
 * Lists the draws of a tournament as a column of buttons, each opening DrawResultActivity for its
 * draw. The tournament comes from the session's temporary store after recreation or from the JSON
 * under "event" in KeyValueStore, and the optional registration comes from an intent extra or the
 * bundle. Draws are taken from the tournament itself and fetched with getEventDraws only when it
 * carries none. renderDraws then builds one button per draw and marks those the user is registered
 * in.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.events;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Draw;
import inscription.badnet.iclick.com.badnetinscription.model.DrawPoint;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionData;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.DrawList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DrawsEventActivity extends BaseActivity {
    private Tournament event;
    /**
     * Optional registration used only to colour the user's draws; when it is null every button
     * stays white.
     */
    private InscriptionData registration;
    private List<Draw> draws;

    private LinearLayout drawsContainer;
    /**
     * Root used as the anchor for the progress dialog shown while draws load.
     */
    private RelativeLayout rootLayout3;

    /**
     * Draws and registration go into the bundle as JSON, while the tournament goes through the
     * session store and only its int key is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Gson gson = new Gson();
        savedInstanceState.putString("draws", gson.toJson(new DrawList(draws)));
        savedInstanceState.putInt("event", Session.INSTANCE.putTempObject(this.event, getClass().toString()));
        savedInstanceState.putString("registration", gson.toJson(registration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draws_event);
        setTitle("");
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        drawsContainer = findViewById(R.id.linear_draws);
        rootLayout3 = findViewById(R.id.main_relative);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Gson gson = new Gson();
        if (savedInstanceState != null) {
            this.draws = gson.fromJson(savedInstanceState.getString("draws"), DrawList.class).draws;
            if (savedInstanceState.getInt("event", -1) != -1) {
                this.event = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("event"));
            }
            this.registration = gson.fromJson(savedInstanceState.getString("registration"), InscriptionData.class);
        } else {
            String eventStr = (String) KeyValueStore.getInstance().get("event");
            this.event = gson.fromJson(eventStr, Tournament.class);
            this.registration = gson.fromJson(this.getIntent().getStringExtra("registration"), InscriptionData.class);
        }
        if (this.event == null) {
            this.finish();
            return;
        }

        toolbarTitle.setText(this.getString(R.string.global_draws) + " " + this.event.getCleanName());

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // This assignment replaces any list restored from the bundle, so the draws shown always
        // come from the event object or from the network.
        this.draws = this.event.draws;
        if (this.draws == null) {
            // The progress dialog is hidden on success and failure alike; an error status or a
            // failure leaves the container empty.
            LoadingDialog.INSTANCE.showProgress(rootLayout3, this, this.getString(R.string.wait_load_data));
            ApiService.INSTANCE.getApi().getEventDraws(this.event.id).enqueue(new Callback<DrawList>() {
                @Override
                public void onResponse(Call<DrawList> call, Response<DrawList> response) {
                    if (response.isSuccessful()) {
                        draws = response.body().draws;
                        renderDraws();
                    }
                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<DrawList> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        } else {
            this.renderDraws();
        }
    }

    /**
     * Appends one button per draw without removing existing children, so each call adds a full new
     * set.
     */
    private void renderDraws() {
        for (int i = 0; i < this.draws.size(); i++) {
            final Draw draw = this.draws.get(i);
            // The index is copied into a final local so the click listener can look the draw up
            // again later.
            final int drawIndex = i;
            Button buttonRef = new Button(this);

            // The 600 width is in pixels, since LayoutParams takes raw pixel sizes.
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonRef.setLayoutParams(params2);
            buttonRef.setGravity(Gravity.CENTER);
            buttonRef.setTextColor(Color.WHITE);

            // Draws the user is registered in are shown in green
            if (this.registration != null && this.registration.inscriptionDraws != null) {
                for (int j = 0; j < this.registration.inscriptionDraws.size(); j++) {
                    // Ids are compared with equals, so they match by value; the first match turns
                    // the text green and stops the search.
                    if (this.registration.inscriptionDraws.get(j).draw.id.equals(draw.id)) {
                        buttonRef.setTextColor(ContextCompat.getColor(this, R.color.green));
                        break;
                    }
                }
            }
            List<DrawPoint> points = draw.drawPoints;
            if (points == null || points.size() == 0) {
                buttonRef.setText(draw.stamp);
            } else {
                // Same label rule as the DrawResultActivity title: the stamp alone, or the stamp
                // with the first DrawPoint's points in parentheses.
                buttonRef.setText(draw.stamp + " (" + points.get(0).getFormattedPoints() + " " + this.getString(R.string.global_pts) + ")");
            }
            buttonRef.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent innerIntent = new Intent(DrawsEventActivity.this, DrawResultActivity.class);
                    Gson gson = new Gson();
                    // The event is written back under "event" because DrawResultActivity reads it
                    // from KeyValueStore on a fresh start, while the draw itself travels as JSON
                    // in the "draw" extra.
                    KeyValueStore.getInstance().put("event", gson.toJson(event));
                    innerIntent.putExtra("draw", gson.toJson(draws.get(drawIndex)));
                    // CLEAR_TOP with SINGLE_TOP reuses a DrawResultActivity already in the task
                    // instead of stacking another one.
                    innerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(innerIntent);
                }
            });
            drawsContainer.addView(buttonRef);
        }
    }
}

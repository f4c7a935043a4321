/*
 * Collects a tournament review made of three 1-to-5 ratings (organisation, food and schedule) and
 * a free-text comment, then posts it to the server. onCreate binds five icons per category and
 * recovers the tournament, either from the session's temporary store after recreation or from the
 * JSON kept under "event" in KeyValueStore. It then builds a Review prefilled with the event id,
 * the signed-in member's licence and a rating of 1 in each category. Icon clicks update that
 * Review through bindRatingIcons, and the send button copies the comment in and posts it; on
 * success the activity returns RESULT_OK and closes through finishAfterDelay.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.Review;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddReviewActivity extends BaseActivity {
    /**
     * Tournament being reviewed; its id goes into the Review, and it is the object parked in the
     * session store when the screen state is saved.
     */
    private Tournament event;
    private Button sendButton;
    private TextInputLayout commentLayout;
    /**
     * Review under construction, shared by the icon listeners and the send handler; it stays null
     * until onCreate has resolved the event.
     */
    private Review review;

    private FontIcon ratingOrga1, ratingOrga2, ratingOrga3, ratingOrga4, ratingOrga5,
            ratingSchedule1, ratingSchedule2, ratingSchedule3, ratingSchedule4, ratingSchedule5,
            ratingFood1, ratingFood2, ratingFood3, ratingFood4, ratingFood5;

    /**
     * Each list holds its icons in the order of their ids 1 to 5, because the position of a
     * clicked icon in its list becomes the rating value.
     */
    private ArrayList<FontIcon> scheduleRatingIcons, organizationRatingIcons, foodRatingIcons;
    /**
     * Category tags passed to bindRatingIcons; the click listener compares its tag against these
     * fields to pick the Review setter, so the three values must stay distinct.
     */
    private int scheduleRatingType = 2, organizationRatingType = 1, foodRatingType = 0;

    /**
     * The event object is parked in the session's temporary store under this class name, and only
     * the returned int key goes into the bundle; onCreate hands the same class name and key to
     * takeTempObject to get the object back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("event", Session.INSTANCE.putTempObject(this.event, getClass().toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_review);
        setTitle("");
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(this.getString(R.string.review_header));

        rootLayout = findViewById(R.id.main_relative);
        sendButton = findViewById(R.id.button_send);
        commentLayout = findViewById(R.id.input_layout_txt);

        ratingFood1 = findViewById(R.id.icon_rating_food_1);
        ratingFood2 = findViewById(R.id.icon_rating_food_2);
        ratingFood3 = findViewById(R.id.icon_rating_food_3);
        ratingFood4 = findViewById(R.id.icon_rating_food_4);
        ratingFood5 = findViewById(R.id.icon_rating_food_5);

        ratingOrga1 = findViewById(R.id.icon_rating_orga_1);
        ratingOrga2 = findViewById(R.id.icon_rating_orga_2);
        ratingOrga3 = findViewById(R.id.icon_rating_orga_3);
        ratingOrga4 = findViewById(R.id.icon_rating_orga_4);
        ratingOrga5 = findViewById(R.id.icon_rating_orga_5);

        ratingSchedule1 = findViewById(R.id.icon_rating_schedule_1);
        ratingSchedule2 = findViewById(R.id.icon_rating_schedule_2);
        ratingSchedule3 = findViewById(R.id.icon_rating_schedule_3);
        ratingSchedule4 = findViewById(R.id.icon_rating_schedule_4);
        ratingSchedule5 = findViewById(R.id.icon_rating_schedule_5);

        foodRatingIcons = new ArrayList<>();
        organizationRatingIcons = new ArrayList<>();
        scheduleRatingIcons = new ArrayList<>();

        foodRatingIcons.add(ratingFood1);
        foodRatingIcons.add(ratingFood2);
        foodRatingIcons.add(ratingFood3);
        foodRatingIcons.add(ratingFood4);
        foodRatingIcons.add(ratingFood5);

        organizationRatingIcons.add(ratingOrga1);
        organizationRatingIcons.add(ratingOrga2);
        organizationRatingIcons.add(ratingOrga3);
        organizationRatingIcons.add(ratingOrga4);
        organizationRatingIcons.add(ratingOrga5);

        scheduleRatingIcons.add(ratingSchedule1);
        scheduleRatingIcons.add(ratingSchedule2);
        scheduleRatingIcons.add(ratingSchedule3);
        scheduleRatingIcons.add(ratingSchedule4);
        scheduleRatingIcons.add(ratingSchedule5);

        bindRatingIcons(foodRatingIcons, foodRatingType);
        bindRatingIcons(organizationRatingIcons, organizationRatingType);
        bindRatingIcons(scheduleRatingIcons, scheduleRatingType);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Gson gson = new Gson();
        // After recreation the bundle key is the only route to the event; a missing key reads as
        // -1, leaves event null, and the activity finishes below.
        if(savedInstanceState != null) {
            if(savedInstanceState.getInt("event", -1) != -1) {
                this.event = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("event"));
            }
        } else {
            // On a fresh start the tournament is rebuilt from the JSON string stored under "event"
            // in KeyValueStore.
            String eventRef = (String) KeyValueStore.getInstance().get("event");
            this.event = gson.fromJson(eventRef, Tournament.class);
        }
        if(this.event == null) {
            this.finish();
            return;
        }
        this.review = new Review();
        this.review.setEventId(this.event.id);
        this.review.setLicence(Session.INSTANCE.getUser().member.licence);
        // Every category starts at 1, so a category the user never touches is sent with rating 1
        // rather than with no value.
        this.review.setRatingOrga(1);
        this.review.setRatingFood(1);
        this.review.setRatingSchedule(1);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // The comment is read only at send time; an empty field puts an empty string into
                // the Review.
                String comment = commentLayout.getEditText().getText().toString();
                review.setText(comment);

                // The button stays disabled while the request runs, so repeated taps cannot post
                // the same review again. It is enabled again when the server answers with an
                // error status or the request fails.
                sendButton.setEnabled(false);
                commentLayout.getEditText().clearFocus();

                ApiService.INSTANCE.getApi().postReview(review).enqueue(new Callback<Notice>() {
                    @Override
                    public void onResponse(Call<Notice> call, Response<Notice> response) {
                        LoadingDialog.INSTANCE.hideProgress();
                        if (response.isSuccessful()) {
                            LoadingDialog.INSTANCE.showSuccessSnackbar(getApplicationContext(), rootLayout, getString(R.string.review_sent));
                            Intent upReturnIntent = new Intent();
                            // RESULT_OK with an empty Intent only tells a caller that started this
                            // screen for a result that the review went through; no data travels
                            // back.
                            setResult(Activity.RESULT_OK, upReturnIntent);
                            finishAfterDelay(2);

                        } else {
                            // An error status leaves the review unsent; re-enabling the button is
                            // the only visible reaction, and it lets the user try again.
                            sendButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<Notice> call, Throwable t) {
                        LoadingDialog.INSTANCE.hideProgress();
                        sendButton.setEnabled(true);
                        LoadingDialog.INSTANCE.showErrorSnackbar(getApplicationContext(), rootLayout, getString(R.string.error_no_internet));
                    }
                });
            }
        });
    }

    /**
     * Attaches one shared listener to every icon in the list, so the clicked icon is found by
     * identity rather than by separate handlers. Example: tapping the third food icon sets
     * ratingFood to 3 and leaves icons 1 to 3 yellow and icons 4 and 5 grey.
     */
    private void bindRatingIcons(ArrayList<FontIcon> ratingIcons, final int ratingType) {
        // Icons up to the clicked one are highlighted, the ones after it are greyed out
        View.OnClickListener viewListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean found = false;
                for (int i = 0; i < ratingIcons.size(); i++) {

                    FontIcon button = ratingIcons.get(i);
                    // Identity comparison works because the listener receives the very icon view
                    // it was registered on.
                    if (button == v) {
                        found = true;
                        if (ratingType == scheduleRatingType) {
                            review.setRatingSchedule(i + 1);
                        } else if (ratingType == organizationRatingType) {
                            review.setRatingOrga(i + 1);
                        } else if (ratingType == foodRatingType) {
                            review.setRatingFood(i + 1);
                        }

                        button.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
                    } else {
                        // found flips once the clicked icon has been passed, which splits the list
                        // into a highlighted front part and a greyed rest.
                        if (found) {
                            button.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.heartGreyInactive));
                        } else {
                            button.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
                        }
                    }
                }
            }
        };
        for (int i = 0; i < ratingIcons.size(); i++) {
            FontIcon button = ratingIcons.get(i);
            button.setOnClickListener(viewListener);
        }
    }


}

/*
 * Lets a user enter the set scores of their current match, check them and post the result. The
 * event and match arrive as Gson JSON in intent extras, or as Session temp objects after
 * recreation; with no match, the inputs are hidden and only a notice is shown. Every edit in the
 * six score fields is written to SharedPreferences under keys built from the match id, restored on
 * the next onCreate, and removed only after a successful post is confirmed. getValidationError,
 * getWinnerName and buildScoreText each read the fields afresh through readScore. The validate
 * button chains them: validation, a confirmation dialog showing the announcement, a JSON post,
 * then a success dialog.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.dialog.YesNoDialogFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Match2;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentCallback;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScoreMatch extends BaseActivity {


    /**
     * Both are set in onCreate; event is read only when posting, for its id.
     */
    private Tournament event;
    private Match2 currentMatch;
    /**
     * Six score inputs, one per set and side; team 1 is the match's pair1 and team 2 is pair2.
     */
    private TextInputLayout set1Team1;
    private TextInputLayout set2Team1;
    private TextInputLayout set3Team1;
    private TextInputLayout set1Team2;
    private TextInputLayout set2Team2;
    private TextInputLayout set3Team2;
    private TextView errorText;


    private TextView matchNumText;
    private TextView opponent1Text;
    private TextView opponent2Text;
    private TextView noMatchText;


    /**
     * Checking one box means that side gave up; checking both is rejected by getValidationError.
     */
    private CheckBox abandonTeam1;
    private CheckBox abandonTeam2;
    private Button validateButton;

    private void showYesNoDialog(String message, PaymentCallback callback, boolean portrait, boolean center) {
        try {

            // Shown through the platform fragment manager; if show throws IllegalStateException,
            // no dialog appears and nothing is reported.
            YesNoDialogFragment param = YesNoDialogFragment.newInstanceWithCallback(message, callback, portrait, center);
            param.show(getFragmentManager(), "YesNoDialog");
        } catch (IllegalStateException e) {
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both objects go to Session under this class name, and only the returned ints are stored;
        // onCreate reads them back with takeTempObject.
        outState.putInt("eventid", Session.INSTANCE.putTempObject(event, getClass().toString()));
        outState.putInt("matchid", Session.INSTANCE.putTempObject(currentMatch, getClass().toString()));
    }

    public void showError(String error) {
        // The empty string is the no-error value returned by getValidationError, so it hides the
        // text; INVISIBLE keeps the space reserved. error must not be null.
        if (error.equals("")) {
            errorText.setVisibility(View.INVISIBLE);
        } else {
            errorText.setText(error);
            errorText.setVisibility(View.VISIBLE);


        }


    }

    public boolean isScoreValid() {
        // Recomputes validation from the current fields instead of reusing an earlier result.
        return (getValidationError().equals(""));
    }


    private int readScore(TextInputLayout layout) {
        EditText editText = layout.getEditText();
        // An empty field counts as 0, so an untouched set reads as 0-0; any other text that is not
        // an integer makes parseInt throw NumberFormatException.
        if (editText.getText().toString().equals("")) {
            return 0;
        } else {
            return Integer.parseInt(editText.getText().toString());
        }

    }

    public String buildAnnouncement() {
        String pair;

        // getWinnerName returns a pair id, so it is compared with pair1.id; for example, pair1
        // winning 21-15 21-18 yields "Match remporté par " plus pair1's display name plus " :
        // 21-15 21-18".
        if (getWinnerName().equals(currentMatch.pair1.id)) {
            pair = currentMatch.pair1.getDisplayName(false);
        } else {
            pair = currentMatch.pair2.getDisplayName(false);
        }
        return "Match remporté par " + pair + " : " + buildScoreText();
    }

    /**
     * Scores are written from the winner's side, with the winner's points first in every set. For
     * example, team 1 at 18-21, 21-17, 21-10 gives "18-21 21-17 21-10", while team 2 winning
     * 21-15, 21-19 with set 3 empty gives "21-15 21-19".
     */
    public String buildScoreText() {
        int set1Team1Score = readScore(set1Team1);
        int set2Team1Score = readScore(set2Team1);
        int set3Team1Score = readScore(set3Team1);
        int set1Team2Score = readScore(set1Team2);
        int set2Team2Score = readScore(set2Team2);
        int set3Team2Score = readScore(set3Team2);
        boolean abandonTeam1Var = abandonTeam1.isChecked();
        boolean abandonTeam2Var = abandonTeam2.isChecked();


        // With an abandonment, sets left at 0-0 are omitted and " Ab" is appended; when set 1 is
        // omitted, the text starts with a space.
        if (abandonTeam1Var || abandonTeam2Var) {
            String text = "";

            // Team 1 gave up, so team 2's points come first; for example, team 1 at 15 and team 2
            // at 10 in set 1, with everything else empty, gives "10-15 Ab".
            if (abandonTeam1Var) {
                if (!(bothZero(set1Team1Score, set1Team2Score))) {
                    text = set1Team2Score + "-" + set1Team1Score;
                }

                if (!(bothZero(set2Team1Score, set2Team2Score))) {
                    text += " " + set2Team2Score + "-" + set2Team1Score ;
                }

                if (!(bothZero(set3Team1Score, set3Team2Score))) {
                    text += " " + set3Team2Score + "-" + set3Team1Score ;
                }
                text += " Ab";


            } else {
                // Reached only when team 2 gave up, so team 1's points come first.
                if (!(bothZero(set1Team1Score, set1Team2Score))) {
                    text = set1Team1Score + "-" + set1Team2Score;
                }

                if (!(bothZero(set2Team1Score, set2Team2Score))) {
                    text += " " + set2Team1Score + "-" + set2Team2Score;
                }

                if (!(bothZero(set3Team1Score, set3Team2Score))) {
                    text += " " + set3Team1Score + "-" + set3Team2Score;
                }
                text += " Ab";
            }
            return text;
        } else {
            // Without an abandonment, the winner is the side that took set 1 when set 3 is 0-0,
            // and otherwise the side that took set 3, matching getWinnerName.
            if (bothZero(set3Team1Score, set3Team2Score)) {
                if (set1Team1Score > set1Team2Score) {
                    return set1Team1Score + "-" + set1Team2Score + " " + set2Team1Score + "-" + set2Team2Score;
                } else {
                    return set1Team2Score + "-" + set1Team1Score + " " + set2Team2Score + "-" + set2Team1Score;
                }
            } else {
                if (set3Team1Score > set3Team2Score) {
                    return set1Team1Score + "-" + set1Team2Score + " " + set2Team1Score + "-" + set2Team2Score + " " + set3Team1Score + "-" + set3Team2Score;
                } else {
                    return set1Team2Score + "-" + set1Team1Score + " " + set2Team2Score + "-" + set2Team1Score + " " + set3Team2Score + "-" + set3Team1Score;
                }
            }
        }
    }

    /**
     * Returns the id of the winning pair, not a display name, by the same rules as buildScoreText;
     * when both boxes are checked, team 1's abandonment decides and pair2 is returned, though
     * validation rejects that case.
     */
    public String getWinnerName() {
        int set1Team1Score = readScore(set1Team1);
        int set2Team1Score = readScore(set2Team1);
        int set3Team1Score = readScore(set3Team1);
        int set1Team2Score = readScore(set1Team2);
        int set2Team2Score = readScore(set2Team2);
        int set3Team2Score = readScore(set3Team2);
        boolean abandonTeam1Var = abandonTeam1.isChecked();
        boolean abandonTeam2Var = abandonTeam2.isChecked();


        if (abandonTeam1Var || abandonTeam2Var) {
            if (abandonTeam1Var) {
                return currentMatch.pair2.id;
            }
            if (abandonTeam2Var) {
                return currentMatch.pair1.id;
            }


        } else {
            // Relies on validation: when sets 1 and 2 go to different sides, set 3 cannot be 0-0,
            // and valid sets never end level, so set 1 alone decides here.
            if (bothZero(set3Team1Score, set3Team2Score)) {
                if (set1Team1Score > set1Team2Score) {
                    return currentMatch.pair1.id;
                } else {
                    return currentMatch.pair2.id;
                }
            } else {
                if (set3Team1Score > set3Team2Score) {
                    return currentMatch.pair1.id;
                } else {
                    return currentMatch.pair2.id;
                }
            }
        }
        return "";
    }


    public String getLoserName() {
        // Returns whichever pair id getWinnerName does not return.
        if (getWinnerName().equals(currentMatch.pair1.id)) {
            return currentMatch.pair2.id;
        } else {
            return currentMatch.pair1.id;
        }
    }

    /**
     * Returns "" when the score can be posted, and otherwise a message for showError.
     */
    public String getValidationError() {

        int set1Team1Score = readScore(set1Team1);
        int set2Team1Score = readScore(set2Team1);
        int set3Team1Score = readScore(set3Team1);
        int set1Team2Score = readScore(set1Team2);
        int set2Team2Score = readScore(set2Team2);
        int set3Team2Score = readScore(set3Team2);
        boolean abandonTeam1Var = abandonTeam1.isChecked();
        boolean abandonTeam2Var = abandonTeam2.isChecked();

        if (abandonTeam1Var && abandonTeam2Var) {
            return "Les deux joueurs ne peuvent pas abandonner.";
        }

        // A single abandonment is accepted whatever the set fields hold, even when all are empty.
        if (abandonTeam1Var) {
            return "";
        }

        if (abandonTeam2Var) {
            return "";
        }


        // Valid sets never end level, so each of sets 1 and 2 below has a clear winner.
        boolean set1OK = isSetValid(set1Team1Score, set1Team2Score);
        boolean set2OK = isSetValid(set2Team1Score, set2Team2Score);
        boolean set3OK = isSetValid(set3Team1Score, set3Team2Score);
        boolean set3Zero = bothZero(set3Team1Score, set3Team2Score);

        if (!set1OK) {
            return "Le score du premier set n'est pas correct";
        }
        if (!set2OK) {
            return "Le score du second set n'est pas correct";
        }


        // When the same side won sets 1 and 2 the match is over, so set 3 must be left 0-0; for
        // example, 21-15, 21-10, 5-3 falls through to the final error.
        if (set1Team1Score > set1Team2Score) {
            if (set2Team1Score > set2Team2Score) {
                if (set3Zero) {
                    return "";
                }
            }
        }

        if (set1Team2Score > set1Team1Score) {
            if (set2Team2Score > set2Team1Score) {
                if (set3Zero) {
                    return "";
                }
            }
        }

        // When sets 1 and 2 are split, set 3 must itself be valid: 21-15, 15-21, 21-19 passes,
        // while 21-15, 15-21 with set 3 empty fails because 0-0 is not a valid set.
        if (set1Team2Score > set1Team1Score) {
            if (set2Team1Score > set2Team2Score) {
                if (set3OK) {
                    return "";
                }
            }
        }

        if (set1Team1Score > set1Team2Score) {
            if (set2Team2Score > set2Team1Score) {
                if (set3OK) {
                    return "";
                }
            }
        }

        return "Le score n'est pas valide.";


    }

    /**
     * A set is valid when one side has exactly 21 and the other at most 19, or when one side is
     * above 21 and the lead is exactly 2, or the set ends 30-29. No score may exceed 30. Examples:
     * 21-19, 23-21 and 30-29 pass; 21-20, 24-21 and 0-0 fail.
     */
    private boolean isSetValid(int score1, int score2) {

        // Computed before the range check but used only for scores above 21.
        int diff = Math.abs(score1 - score2);

        // This cap runs first, so a two-point lead past 30, such as 32-30, is refused.
        if (score1 > 30 || score2 > 30) {
            return false;
        }

        // Winning at exactly 21 needs the other side below 20; at 20-20 play goes on, so 21-20
        // fails.
        if (score1 == 21 && score2 < 20) {
            return true;
        }

        if (score2 == 21 && score1 < 20) {
            return true;
        }

        // Past 21 only a two-point lead counts, covering 22-20 up to 30-28, with 30-29 as the one
        // accepted one-point lead.
        if (score1 > 21 && (diff == 2 || score1 == 30 && score2 == 29)) {
            return true;
        }

        if (score2 > 21 && (diff == 2 || score2 == 30 && score1 == 29)) {
            return true;
        }

        return false;
    }

    private void clearSavedScores() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Removes the same six keys that saveScores writes; commit writes synchronously, before
        // finish closes the screen.
        editor.remove(currentMatch.matchId + "_set_1_team_1");
        editor.remove(currentMatch.matchId + "_set_2_team_1");
        editor.remove(currentMatch.matchId + "_set_3_team_1");
        editor.remove(currentMatch.matchId + "_set_1_team_2");
        editor.remove(currentMatch.matchId + "_set_2_team_2");
        editor.remove(currentMatch.matchId + "_set_3_team_2");
        editor.commit();
    }

    private void saveScores() {

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Keys are the match id followed by the field's set and team, so drafts for different
        // matches do not collide; raw text is stored, including empty fields.
        editor.putString(currentMatch.matchId + "_set_1_team_1", set1Team1.getEditText().getText().toString());
        editor.putString(currentMatch.matchId + "_set_2_team_1", set2Team1.getEditText().getText().toString());
        editor.putString(currentMatch.matchId + "_set_3_team_1", set3Team1.getEditText().getText().toString());
        editor.putString(currentMatch.matchId + "_set_1_team_2", set1Team2.getEditText().getText().toString());
        editor.putString(currentMatch.matchId + "_set_2_team_2", set2Team2.getEditText().getText().toString());
        editor.putString(currentMatch.matchId + "_set_3_team_2", set3Team2.getEditText().getText().toString());
        editor.commit();
    }

    private void restoreScores() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Missing keys restore as empty fields.
        set1Team1.getEditText().setText(sharedPref.getString(currentMatch.matchId + "_set_1_team_1", ""));
        set2Team1.getEditText().setText(sharedPref.getString(currentMatch.matchId + "_set_2_team_1", ""));
        set3Team1.getEditText().setText(sharedPref.getString(currentMatch.matchId + "_set_3_team_1", ""));
        set1Team2.getEditText().setText(sharedPref.getString(currentMatch.matchId + "_set_1_team_2", ""));
        set2Team2.getEditText().setText(sharedPref.getString(currentMatch.matchId + "_set_2_team_2", ""));
        set3Team2.getEditText().setText(sharedPref.getString(currentMatch.matchId + "_set_3_team_2", ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorematch);
        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView toolBarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolBarTitle.setText("SAISIE DU SCORE");


        validateButton = findViewById(R.id.button_validate);


        matchNumText = findViewById(R.id.match_num);
        opponent1Text = findViewById(R.id.oponent_1);
        opponent2Text = findViewById(R.id.oponent_2);
        noMatchText = findViewById(R.id.no_match);


        set1Team1 = findViewById(R.id.set_1_team_1);
        set2Team1 = findViewById(R.id.set_2_team_1);
        set3Team1 = findViewById(R.id.set_3_team_1);
        set1Team2 = findViewById(R.id.set_1_team_2);
        set2Team2 = findViewById(R.id.set_2_team_2);
        set3Team2 = findViewById(R.id.set_3_team_2);

        abandonTeam1 = findViewById(R.id.abandon_team1);
        abandonTeam2 = findViewById(R.id.abandon_team2);
        errorText = findViewById(R.id.tv_error);
        errorText.setVisibility(View.INVISIBLE);


        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        Gson gson = new Gson();
        if (savedInstanceState == null) {
            // On a fresh start both objects come from the JSON intent extras named event and
            // match.
            event = gson.fromJson(getIntent().getStringExtra("event"), Tournament.class);
            currentMatch = gson.fromJson(getIntent().getStringExtra("match"), Match2.class);
        } else {
            event = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("eventid"));
            currentMatch = (Match2) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("matchid"));
        }

        // With no current match every input is hidden and a notice is shown; returning here leaves
        // the text watcher and the validate listener unset.
        if (currentMatch == null) {
            set1Team1.setVisibility(View.INVISIBLE);
            set2Team1.setVisibility(View.INVISIBLE);
            set3Team1.setVisibility(View.INVISIBLE);
            set1Team2.setVisibility(View.INVISIBLE);
            set2Team2.setVisibility(View.INVISIBLE);
            set3Team2.setVisibility(View.INVISIBLE);
            opponent1Text.setVisibility(View.INVISIBLE);
            opponent2Text.setVisibility(View.INVISIBLE);
            abandonTeam1.setVisibility(View.INVISIBLE);
            abandonTeam2.setVisibility(View.INVISIBLE);
            validateButton.setVisibility(View.INVISIBLE);
            errorText.setVisibility(View.INVISIBLE);


            matchNumText.setText("Dès le lancement d'un de vos matchs, vous pourrez venir dans cet espace pour saisir votre score et l'envoyer directement à la table de marque et BadNet.");
            noMatchText.setText("Vous n'avez pas encore de match en cours");
            return;
        }

        // The header joins discipline, round, match number and court.
        matchNumText.setText(currentMatch.discipline.name + " " + currentMatch.tie.tieRound.name + ", match n°" + String.valueOf(currentMatch.number) + ", terrain " + currentMatch.court);
        opponent1Text.setText(currentMatch.pair1.getDisplayName(false));
        opponent2Text.setText(currentMatch.pair2.getDisplayName(false));
        abandonTeam1.setText("Abandon de " + currentMatch.pair1.getDisplayName(false));
        abandonTeam2.setText("Abandon de " + currentMatch.pair2.getDisplayName(false));


        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Finds which field changed by comparing the hash of each field's Editable with
                // the hash of s; when several match, the last one checked wins.
                EditText currentEditText = null;

                if (set1Team1.getEditText().getText().hashCode() == s.hashCode()) {
                    currentEditText = set1Team1.getEditText();
                }

                if (set1Team2.getEditText().getText().hashCode() == s.hashCode()) {
                    currentEditText = set1Team2.getEditText();
                }

                if (set2Team1.getEditText().getText().hashCode() == s.hashCode()) {
                    currentEditText = set2Team1.getEditText();
                }


                if (set2Team2.getEditText().getText().hashCode() == s.hashCode()) {
                    currentEditText = set2Team2.getEditText();
                }

                if (set3Team1.getEditText().getText().hashCode() == s.hashCode()) {
                    currentEditText = set3Team1.getEditText();
                }

                if (set3Team2.getEditText().getText().hashCode() == s.hashCode()) {
                    currentEditText = set3Team2.getEditText();
                }


                int value = 0;
                if (!s.toString().equals("")) {
                    value = Integer.parseInt(s.toString());
                }

                boolean scoreOK = false;

                // Exactly two characters with a value not above 30 counts as a finished score:
                // typing "2" stays, "21" jumps, "35" stays.
                if (s.length() == 2 && value <= 30) {
                    scoreOK = true;
                }


                // a complete two-digit score moves the focus to the next field
                if (scoreOK) {

                    // The field's nextFocusDown id must name a TextInputLayout in the layout,
                    // because the view found is cast to one.
                    if (!(findViewById(currentEditText.getNextFocusDownId()) == null)) {
                        EditText next = ((TextInputLayout) findViewById(currentEditText.getNextFocusDownId())).getEditText();
                        if (next != null) {
                            next.requestFocus();
                        }
                    }

                }

                // Every change, including clearing a field, writes all six fields.
                saveScores();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };


        // Restoring before the watcher is attached keeps these setText calls from triggering
        // saveScores or focus jumps.
        restoreScores();
        set1Team1.getEditText().addTextChangedListener(watcher);
        set2Team1.getEditText().addTextChangedListener(watcher);
        set3Team1.getEditText().addTextChangedListener(watcher);
        set1Team2.getEditText().addTextChangedListener(watcher);
        set2Team2.getEditText().addTextChangedListener(watcher);
        set3Team2.getEditText().addTextChangedListener(watcher);



        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The message is refreshed on every click, and an empty result hides it.
                showError(getValidationError());
                if (isScoreValid()) {
                    // Only a yes in the confirmation dialog posts the result; the onError
                    // callbacks do nothing, so declining returns to editing.
                    showYesNoDialog(buildAnnouncement(), new PaymentCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // The post carries the match number, event id, court, code, begin and
                            // end times, a length derived from begin and now, both pair ids, the
                            // score text and the announcement; battery and volant always hold the
                            // fixed values 100 and 1.
                            JSONObject result2 = new JSONObject();
                            try {
                                result2.put("match", currentMatch.number);
                                result2.put("event", event.id);
                                result2.put("battery", 100);
                                result2.put("begin", currentMatch.begin);
                                result2.put("court", currentMatch.court);
                                result2.put("volant", 1);
                                result2.put("code", currentMatch.code);
                                result2.put("pair_win", getWinnerName());
                                result2.put("pair_loose", getLoserName());
                                result2.put("score", buildScoreText());
                                result2.put("annonce", buildAnnouncement());
                                result2.put("end", AppUtils.getDateTime());
                                result2.put("time", AppUtils.getTime());
                                result2.put("length", AppUtils.difference(currentMatch.begin, Calendar.getInstance().getTime().getTime()));


                                // A failed call or a non-successful response shows an error and
                                // keeps the saved draft, so the user can press validate again.
                                ApiService.INSTANCE.getApi().postMatchResult(result2, true).enqueue(new Callback<Notice>() {
                                    @Override
                                    public void onResponse(Call<Notice> call, Response<Notice> response) {
                                        if (!response.isSuccessful()) {
                                            showError("Erreur lors de l'enregistrement du score, merci de réessayer.");
                                            return;
                                        }

                                        // Every successful response leads to this dialog. Saved
                                        // scores are cleared and the screen closed only when the
                                        // user confirms it.
                                        showYesNoDialog("Score enregistré sur BadNet avec succès !", new PaymentCallback() {
                                            @Override
                                            public void onSuccess(String result) {
                                                // Drafts are removed only here, once the success
                                                // dialog is confirmed.
                                                clearSavedScores();
                                                finish();
                                            }

                                            @Override
                                            public void onError(String error) {

                                            }
                                        }, true, false);

                                    }

                                    @Override
                                    public void onFailure(Call<Notice> call, Throwable t) {
                                        showError("Erreur lors de l'enregistrement du score, merci de réessayer.");
                                    }
                                });
                            } catch (JSONException e) {
                                // If building the JSON throws, the stack trace is printed and
                                // nothing is posted.
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onError(String error) {

                        }
                    }, true, true);


                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the home arrow acts, closing the
        // screen.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }


    /**
     * Because readScore maps empty fields to 0, 0-0 is how a set left blank is detected.
     */
    private boolean bothZero(int score1, int score2) {
        return (score1 == 0 && score2 == 0);
    }


}

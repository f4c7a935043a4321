/*
 * Edits one match's players and set scores in a dialog-styled screen and posts the result to the
 * server. The match and both teams' rosters arrive as JSON in the launching Intent. loadMatchState
 * and showSetScores fill the views, and initScoreOptions builds the score strings and reads the
 * shown scores into scoreState. Tapping a player or set view opens one shared NumberPicker, whose
 * value listener writes into match or scoreState depending on which editing flag is set, and the
 * next and back buttons move through a fixed order of slots by simulating clicks. Validation folds
 * the walkover and absence boxes into scoreState, derives the result code and winner, and on a
 * successful post returns the updated match as JSON.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.myclub;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.MatchScore;
import inscription.badnet.iclick.com.badnetinscription.model.Match2;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.ExtendedNumberPicker;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Allows to edit a match
 */
public class EditMatchActivity extends BaseActivity {

    /**
     * Background of the dialog; a tap on it closes the picker.
     */
    private RelativeLayout rootLayout4;
    /**
     * Absence and walkover boxes for each team. onCheckboxClicked keeps them consistent with each
     * other, and applyWalkoverState turns them into a score and a winner.
     */
    private CheckBox absentTeam1Box;
    private CheckBox walkoverTeam1Box;
    private CheckBox absentTeam2Box;
    private CheckBox walkoverTeam2Box;
    /**
     * Slot mapping: player1View shows pair1.player1, player2View shows pair2.player1, player3View
     * shows pair1.player2 and player4View shows pair2.player2. The numbering therefore alternates
     * between teams rather than following pair order.
     */
    private TextView player1View;
    private TextView player2View;
    private TextView player3View;
    private TextView player4View;
    /**
     * Container that slides in and out around the shared picker.
     */
    private RelativeLayout pickerLayout;
    /**
     * A single picker serves every slot. Each time a slot opens, its range and displayed strings
     * are swapped between player names and score values.
     */
    private ExtendedNumberPicker picker;
    /**
     * Move focus forward or backward through the slots; the order is defined by the listeners in
     * onCreate.
     */
    private ButtonIcoMoon nextButton;
    private ButtonIcoMoon backButton;

    /**
     * Shows tie and server errors; any picker change hides it again.
     */
    private TextView errorView;
    private Button validateButton;

    /**
     * Match being edited, decoded from the Intent and changed in place. The same object is the
     * body of the post and the JSON returned to the caller.
     */
    private Match2 match;


    /**
     * Roster that supplies candidates for player1View and player3View.
     */
    private PlayerList team1Players;

    /**
     * Roster that supplies candidates for player2View and player4View.
     */
    private PlayerList team2Players;

    /**
     * Score views are named setPS, where P is the pair (1 or 2) and S the set number. For example,
     * set21View holds pair 2's points in set 1.
     */
    private TextView set11View;
    private TextView set12View;
    private TextView set13View;
    private TextView set21View;
    private TextView set22View;
    private TextView set23View;

    /**
     * Records which slot the picker is editing. selectPlayerSlot and highlightSlot call
     * clearHighlights first, so at most one flag is true. When all are false, the picker is idle
     * and the value listener ignores changes.
     */
    private boolean editingPlayer1;
    private boolean editingPlayer2;
    private boolean editingPlayer3;
    private boolean editingPlayer4;
    private boolean editingSet11;
    private boolean editingSet12;
    private boolean editingSet13;
    private boolean editingSet21;
    private boolean editingSet22;
    private boolean editingSet23;

    /**
     * Names shown by the picker in player mode, in the same order as currentChoices.
     */
    private String[] playerNames;
    /**
     * Candidates behind the picker in player mode, where picker value i maps to
     * currentChoices.get(i). For the five handled disciplines, the last entry is a walkover
     * placeholder.
     */
    private List<Participant> currentChoices;

    /**
     * Forfeit placeholders are built once and reused by buildChoiceList, so picking a forfeit
     * stores one of these two objects in match. syncWalkoverCheckboxes recognises them by their
     * ids "-1" and "-2".
     */
    private Participant walkoverManEntry;
    private Participant walkoverWomanEntry;

    /**
     * Displayed score strings. Index 0 is "-" (no score), and index i > 0 stands for i-1 points,
     * zero-padded from 1 to 9. For example, index 22 is "21".
     */
    private String[] scoreValues;

    /**
     * Working score. Each setPS holds points, or -1 for an empty set, and equals the picker index
     * minus one. The wo, ab and pairWinner fields are filled by applyWalkoverState.
     */
    private MatchScore scoreState;
    /**
     * Same strings as scoreValues, held as a list so indexOf can map view text back to a picker
     * index.
     */
    public ArrayList<String> scoreOptions;

    /**
     * Shows a dialog for saving match information
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView, so the screen is
        // drawn with the dialog style.
        setTheme(R.style.DrawDoubleDialog);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_edit_match);

        // Orientation is locked only on configurations whose resources set portrait_only.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        FontIcon icon = (FontIcon) findViewById(R.id.icon_close);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });

        // Man forfeit placeholder: id "-1", the localized forfeit label as last name, and an empty
        // first name so the label shows alone.
        walkoverManEntry = new Participant();
        walkoverManEntry.member = new Player();
        walkoverManEntry.member.id = "-1";
        walkoverManEntry.member.lastName = getString(R.string.match_wo_man);
        walkoverManEntry.member.firstName = "";

        // Woman forfeit placeholder, with id "-2"; otherwise built the same way.
        walkoverWomanEntry = new Participant();
        walkoverWomanEntry.member = new Player();
        walkoverWomanEntry.member.id = "-2";
        walkoverWomanEntry.member.lastName = getString(R.string.match_wo_woman);
        walkoverWomanEntry.member.firstName = "";

        rootLayout4 = (RelativeLayout) findViewById(R.id.relative);
        validateButton = (Button) findViewById(R.id.button_validate);
        absentTeam1Box = (CheckBox) findViewById(R.id.ab_team1);
        absentTeam2Box = (CheckBox) findViewById(R.id.ab_team2);
        walkoverTeam1Box = (CheckBox) findViewById(R.id.wo_team1);
        walkoverTeam2Box = (CheckBox) findViewById(R.id.wo_team2);
        player1View = (TextView) findViewById(R.id.player1);
        player2View = (TextView) findViewById(R.id.player2);
        player3View = (TextView) findViewById(R.id.player3);
        player4View = (TextView) findViewById(R.id.player4);
        pickerLayout = (RelativeLayout) findViewById(R.id.picker_layout);
        picker = (ExtendedNumberPicker) findViewById(R.id.picker);
        nextButton = (ButtonIcoMoon) findViewById(R.id.focus_next);
        backButton = (ButtonIcoMoon) findViewById(R.id.focus_back);
        errorView = (TextView) findViewById(R.id.error_tv);
        backButton.setSizeIcon(getResources().getDimension(R.dimen.size_big));
        nextButton.setSizeIcon(getResources().getDimension(R.dimen.size_big));

        set11View = (TextView) findViewById(R.id.set11);
        set12View = (TextView) findViewById(R.id.set12);
        set13View = (TextView) findViewById(R.id.set13);
        set21View = (TextView) findViewById(R.id.set21);
        set22View = (TextView) findViewById(R.id.set22);
        set23View = (TextView) findViewById(R.id.set23);

        // Drops any focus a view took during layout, so the dialog opens with nothing focused.
        View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }

        // Expects three JSON extras: "match" (Match2), "players1" and "players2" (PlayerList). A
        // missing Intent, a missing match, or a missing or empty roster leads to finish.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            Gson gson = new Gson();
            match = gson.fromJson(intent.getStringExtra("match"), Match2.class);
            team1Players = gson.fromJson(intent.getStringExtra("players1"), PlayerList.class);
            team2Players = gson.fromJson(intent.getStringExtra("players2"), PlayerList.class);

            if (team1Players == null || team2Players == null || team1Players.players.isEmpty() || team2Players.players.isEmpty()) {
                finish();
            }
            if(match == null){
                finish();
            }
        }
        // Order matters here. loadMatchState writes match.score into the set views, and
        // initScoreOptions then reads that text to seed scoreState. The slot listeners rely on
        // scoreOptions and scoreState, which are created before them.
        loadMatchState();
        initScoreOptions();
        setupClickListeners();

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                // Folds forfeit placeholders into the check boxes, then the boxes into scoreState,
                // before the winner is computed.
                syncWalkoverCheckboxes();
                // Closing the picker also clears every editing flag, so nothing is selected while
                // the result is sent.
                hidePicker();
                // The value returned by computeWinner is read as: -1 for a tie, 0 for no winner
                // from the sets, and 1 or 2 for the winning pair.
                int pair = scoreState.computeWinner();
                // Both pairs forfeited. applyWalkoverState left pairWinner at 0 with wo set, so
                // only the result code is changed; score and pairWinner keep their previous
                // values.
                if (scoreState.pairWinner == 0 && scoreState.wo) {
                    match.result = PaymentResultCodes.RESULT_DOUBLE_WALKOVER;
                } else if (pair == -1) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(getString(R.string.error_tie_score));
                    return;
                } else if (pair == 0) {
                    if (scoreState.pairWinner == 1) {
                        match.pairWinner = AppUtils.parseIndex(match.pair1.id);
                    } else if (scoreState.pairWinner == 2) {
                        match.pairWinner = AppUtils.parseIndex(match.pair2.id);
                    }
                    match.score = scoreState.describe();
                    match.result = PaymentResultCodes.RESULT_ABANDON;

                } else {
                    // The winning pair number is converted to that pair's id via
                    // AppUtils.parseIndex, so match.pairWinner holds an id rather than 1 or 2.
                    // showSetScores compares against it the same way.
                    if (pair == 1) {
                        match.pairWinner = AppUtils.parseIndex(match.pair1.id);
                    } else if (pair == 2) {
                        match.pairWinner = AppUtils.parseIndex(match.pair2.id);
                    }

                    // A forfeit win keeps the 21-0 21-0 score that applyWalkoverState wrote;
                    // otherwise the match counts as played.
                    if (scoreState.wo) {
                        match.result = PaymentResultCodes.RESULT_WALKOVER;
                    } else {
                        match.result = PaymentResultCodes.RESULT_PLAYED;
                    }

                    match.score = scoreState.describe();
                }

                // Retrofit delivers these callbacks on the Android main thread, so the views can
                // be updated directly inside them.
                ApiService.INSTANCE.getBadnetAPI().postMatch(
                        match
                ).enqueue(new Callback<Notice>() {
                    @Override
                    public void onResponse(Call<Notice> call, Response<Notice> response) {
                        // On success the updated match goes back to the caller as JSON under
                        // "match" with RESULT_OK. On any failure the result is logged, an error is
                        // shown and the dialog stays open.
                        if (response.isSuccessful()) {
                            Intent intent = new Intent();
                            Gson gson = new Gson();
                            intent.putExtra("match", gson.toJson(match));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            System.out.println(response.code());
                            System.out.println(response.errorBody());
                            errorView.setVisibility(View.VISIBLE);
                            errorView.setText(getString(R.string.error_server));
                        }
                    }

                    @Override
                    public void onFailure(Call<Notice> call, Throwable t) {
                        System.out.println(t.getMessage());
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(getString(R.string.error_server));
                    }
                });
            }
        });

        // A tap outside the slots closes the picker.
        rootLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePicker();
            }
        });

        // Each step simulates a click on the next slot, whose own handler sets the flags, picker
        // contents and button states. The order is player1, player3 (doubles only), player2,
        // player4 (doubles only), then team 1 and team 2 for set 1, set 2 and set 3, and finally
        // validation. Example in singles: player1 → player2 → set11 → set21 → set12 → set22 →
        // set13 → set23.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forward step always leaves the first slot, so back becomes usable again.
                backButton.setEnabled(true);
                backButton.setAlpha(1.0f);

                if (editingPlayer1) {
                    if (match.discipline.isDouble) {
                        player3View.callOnClick();
                    } else {
                        player2View.callOnClick();
                    }
                } else if (editingPlayer2) {
                    if (match.discipline.isDouble) {
                        player4View.callOnClick();
                    } else {
                        set11View.callOnClick();
                    }
                } else if (editingPlayer3) {
                    player2View.callOnClick();
                } else if (editingPlayer4) {
                    set11View.callOnClick();
                } else if (editingSet11) {
                    set21View.callOnClick();
                } else if (editingSet12) {
                    set22View.callOnClick();
                } else if (editingSet13) {
                    set23View.callOnClick();
                    // The slot reached here is the last one, so next now shows a checkmark, and
                    // pressing it again runs validation.
                    nextButton.setIconText("checkmark");
                } else if (editingSet21) {
                    set12View.callOnClick();
                } else if (editingSet22) {
                    set13View.callOnClick();
                } else if (editingSet23) {
                    validateButton.callOnClick();
                }
            }
        });

        // Walks the same order in reverse. The target slot's click handler then re-evaluates both
        // buttons through resetNavButtons.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back never lands on the last slot, so the next icon returns to the arrow.
                nextButton.setIconText("circle-right");

                // In singles, player2's predecessor is player1, the first slot, so back is greyed
                // out. In doubles, the click on player3 below re-enables it through
                // resetNavButtons.
                if (editingPlayer2) {
                    backButton.setEnabled(false);
                    backButton.setAlpha(0.5f);

                    if (match.discipline.isDouble) {
                        player3View.callOnClick();
                    } else {
                        player1View.callOnClick();
                    }
                } else if (editingPlayer3) {
                    player1View.callOnClick();
                } else if (editingPlayer4) {
                    player2View.callOnClick();
                } else if (editingSet11) {
                    if (match.discipline.isDouble) {
                        player4View.callOnClick();
                    } else {
                        player2View.callOnClick();
                    }
                } else if (editingSet12) {
                    set21View.callOnClick();
                } else if (editingSet13) {
                    set22View.callOnClick();
                } else if (editingSet21) {
                    set11View.callOnClick();
                } else if (editingSet22) {
                    set12View.callOnClick();
                } else if (editingSet23) {
                    set13View.callOnClick();
                }
            }
        });
    }

    /**
     * Configure les listeners
     */
    private void setupClickListeners() {
        // Each slot handler toggles. A second tap on the slot being edited closes the picker;
        // otherwise it marks the slot, loads the filtered candidates and moves the picker to the
        // current player.
        player1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editingPlayer1) {
                    hidePicker();
                } else {
                    selectPlayerSlot(1);
                    resetNavButtons();
                    // Candidates for pair 1's first player, excluding the partner already chosen
                    // in slot 3.
                    currentChoices = filterCandidates(1, team1Players.players);
                    showPlayerPicker(currentChoices);

                    // A player with a licence is located by list position; one without is treated
                    // as a forfeit and the picker goes to the last entry. If no player is set yet,
                    // the entry the picker currently shows is stored immediately, because the
                    // value listener fires only when the picker moves.
                    if (match.pair1.player1 != null) {
                        if (match.pair1.player1.member.licence != null) {
                            picker.setValue(currentChoices.indexOf(match.pair1.player1));
                        } else {
                            picker.setValue(picker.getMaxValue());
                        }
                    } else {
                        match.pair1.player1 = currentChoices.get(picker.getValue());
                    }
                }
            }
        });

        // Same pattern for pair 2's first player, drawn from team2Players.
        player2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                if (editingPlayer2) {
                    hidePicker();
                } else {
                    selectPlayerSlot(2);
                    resetNavButtons();
                    currentChoices = filterCandidates(2, team2Players.players);
                    showPlayerPicker(currentChoices);

                    if (match.pair2.player1 != null) {
                        if (match.pair2.player1.member.licence != null) {
                            picker.setValue(currentChoices.indexOf(match.pair2.player1));
                        } else {
                            picker.setValue(picker.getMaxValue());
                        }
                    } else {
                        match.pair2.player1 = currentChoices.get(picker.getValue());
                    }
                }
            }
        });

        // Pair 1's second player; this slot is visible only in doubles.
        player3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editingPlayer3) {
                    hidePicker();
                } else {
                    selectPlayerSlot(3);
                    resetNavButtons();
                    currentChoices = filterCandidates(3, team1Players.players);
                    showPlayerPicker(currentChoices);

                    if (match.pair1.player2 != null) {
                        if (match.pair1.player2.member.licence != null) {
                            picker.setValue(currentChoices.indexOf(match.pair1.player2));
                        } else {
                            picker.setValue(picker.getMaxValue());
                        }
                    } else {
                        match.pair1.player2 = currentChoices.get(picker.getValue());
                    }


                }
            }
        });

        // Pair 2's second player, drawn from team2Players; this slot is visible only in doubles.
        player4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editingPlayer4) {
                    hidePicker();
                } else {
                    selectPlayerSlot(4);
                    resetNavButtons();
                    currentChoices = filterCandidates(4, team2Players.players);
                    showPlayerPicker(currentChoices);

                    if (match.pair2.player2 != null) {
                        if (match.pair2.player2.member.licence != null) {
                            picker.setValue(currentChoices.indexOf(match.pair2.player2));
                        } else {
                            picker.setValue(picker.getMaxValue());
                        }
                    } else {
                        match.pair2.player2 = currentChoices.get(picker.getValue());
                    }
                }
            }
        });

        // Score slot handler: switches the picker to score strings and positions it on the view's
        // text. Text such as "5" is padded to "05" to match scoreValues, and scoreState is
        // resynced to index minus one, e.g. "21" → index 22 → 21. An empty view starts the picker
        // on "-" (index 0).
        set11View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                if (editingSet11) {
                    hidePicker();
                } else {
                    highlightSlot(1, 1);
                    resetNavButtons();
                    showScorePicker();
                    String s = set11View.getText().toString();
                    if (!s.isEmpty()) {
                        s = zeroPad(s);
                        picker.setValue(scoreOptions.indexOf(s));
                        scoreState.set11 = scoreOptions.indexOf(s) - 1;
                    } else {
                        picker.setValue(0);
                    }


                }
            }
        });

        // Same pattern for pair 1, set 2; the four handlers that follow cover set13, set21, set22
        // and set23 in the same way.
        set12View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editingSet12) {
                    hidePicker();
                } else {
                    highlightSlot(1, 2);
                    resetNavButtons();
                    showScorePicker();
                    String s = set12View.getText().toString();
                    if (!s.isEmpty()) {
                        s = zeroPad(s);
                        picker.setValue(scoreOptions.indexOf(s));
                        scoreState.set12 = scoreOptions.indexOf(s) - 1;
                    } else {
                        picker.setValue(0);
                    }
                }
            }
        });

        set13View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editingSet13) {
                    hidePicker();
                } else {
                    highlightSlot(1, 3);
                    resetNavButtons();
                    showScorePicker();
                    String s = set13View.getText().toString();
                    if (!s.isEmpty()) {
                        s = zeroPad(s);
                        picker.setValue(scoreOptions.indexOf(s));
                        scoreState.set13 = scoreOptions.indexOf(s) - 1;
                    } else {
                        picker.setValue(0);
                    }
                }
            }
        });

        set21View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editingSet21) {
                    hidePicker();
                } else {
                    highlightSlot(2, 1);
                    resetNavButtons();
                    showScorePicker();
                    String s = set21View.getText().toString();
                    if (!s.isEmpty()) {
                        s = zeroPad(s);
                        picker.setValue(scoreOptions.indexOf(s));
                        scoreState.set21 = scoreOptions.indexOf(s) - 1;
                    } else {
                        picker.setValue(0);
                    }
                }
            }
        });

        set22View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editingSet22) {
                    hidePicker();
                } else {
                    highlightSlot(2, 2);
                    resetNavButtons();
                    showScorePicker();
                    String s = set22View.getText().toString();
                    if (!s.isEmpty()) {
                        s = zeroPad(s);
                        picker.setValue(scoreOptions.indexOf(s));
                        scoreState.set22 = scoreOptions.indexOf(s) - 1;
                    } else {
                        picker.setValue(0);
                    }
                }
            }
        });

        set23View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editingSet23) {
                    hidePicker();
                } else {
                    highlightSlot(2, 3);
                    resetNavButtons();
                    showScorePicker();
                    String s = set23View.getText().toString();
                    if (!s.isEmpty()) {
                        s = zeroPad(s);
                        picker.setValue(scoreOptions.indexOf(s));
                        scoreState.set23 = scoreOptions.indexOf(s) - 1;
                    } else {
                        picker.setValue(0);
                    }
                }
            }
        });


        // Routes each picker change to the slot whose editing flag is set. Player slots store the
        // Participant at that index in the matching pair and show its title. Set slots show the
        // string and store newVal - 1, so "-" becomes -1 and "21" (index 22) becomes 21. With no
        // flag set, the change is ignored.
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Any new input clears the previous error message.
                errorView.setVisibility(View.INVISIBLE);
                if (editingPlayer1) {
                    player1View.setText(currentChoices.get(newVal).buildTitle(EditMatchActivity.this));
                    match.pair1.player1 = currentChoices.get(newVal);
                } else if (editingPlayer2) {
                    player2View.setText(currentChoices.get(newVal).buildTitle(EditMatchActivity.this));
                    match.pair2.player1 = currentChoices.get(newVal);
                } else if (editingPlayer3) {
                    player3View.setText(currentChoices.get(newVal).buildTitle(EditMatchActivity.this));
                    match.pair1.player2 = currentChoices.get(newVal);
                } else if (editingPlayer4) {
                    player4View.setText(currentChoices.get(newVal).buildTitle(EditMatchActivity.this));
                    match.pair2.player2 = currentChoices.get(newVal);
                } else if (editingSet11) {
                    set11View.setText(scoreValues[newVal]);
                    scoreState.set11 = newVal - 1;
                } else if (editingSet12) {
                    set12View.setText(scoreValues[newVal]);
                    scoreState.set12 = newVal - 1;
                } else if (editingSet13) {
                    set13View.setText(scoreValues[newVal]);
                    scoreState.set13 = newVal - 1;
                } else if (editingSet21) {
                    set21View.setText(scoreValues[newVal]);
                    scoreState.set21 = newVal - 1;
                } else if (editingSet22) {
                    set22View.setText(scoreValues[newVal]);
                    scoreState.set22 = newVal - 1;
                } else if (editingSet23) {
                    set23View.setText(scoreValues[newVal]);
                    scoreState.set23 = newVal - 1;
                }
            }
        });

        // Tapping the picker itself closes it, keeping the value chosen so far.
        picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePicker();
            }
        });
    }

    /**
     * Remove the current instance choices
     *
     * @param choice Current player choice
     * @param choices Initial player list
     *
     * @return The updated player list
     */
    private List<Participant> filterCandidates(int choice, List<Participant> choices) {
        // Works on a copy, so the roster lists decoded from the Intent keep every player.
        List<Participant> list = new ArrayList<>(choices);

        // Removes the partner in the same pair so one person can't take both places; removal uses
        // Participant.equals. Slots 1 and 2 have a partner only in doubles, which is why only they
        // check isDouble. Slots 3 and 4 exist only in doubles.
        if (choice == 1) {
            if (match.discipline.isDouble && match.pair1.player2 != null) {
                list.remove(match.pair1.player2);
            }

            // The slot number is passed on so buildChoiceList can choose the gender for mixed.
            return buildChoiceList(list, 1);
        } else if (choice == 2) {
            if (match.discipline.isDouble && match.pair2.player2 != null) {
                list.remove(match.pair2.player2);
            }

            return buildChoiceList(list, 2);
        } else if (choice == 3) {
            if (match.pair1.player1 != null) {
                list.remove(match.pair1.player1);
            }

            return buildChoiceList(list, 3);
        } else {
            if (match.pair2.player1 != null) {
                list.remove(match.pair2.player1);
            }

            return buildChoiceList(list, 4);
        }
    }

    /**
     * Sets the default match information in the user interface
     */
    public void loadMatchState() {
        // en mixte, la joueuse doit etre en premiere position et le joueur en seconde
        // (permutation si necessaire)

        if (match.discipline.id == PaymentResultCodes.DISCIPLINE_MIXED) {
            // If both players are known, they are swapped when the first is a man. If only the
            // first is known and he is male, he moves to second place and the first stays empty
            // for the woman.
            if (match.pair1.player1 != null && match.pair1.player2 != null) {
                if (match.pair1.player1.member.gender == PaymentResultCodes.GENDER_MALE) {
                    Participant dummy = match.pair1.player1;
                    match.pair1.player1 = match.pair1.player2;
                    match.pair1.player2 = dummy;
                }
            } else if (match.pair1.player1 != null && match.pair1.player1.member.gender == PaymentResultCodes.GENDER_MALE) {
                match.pair1.player2 = match.pair1.player1;
                match.pair1.player1 = null;
            }

            if (match.pair2.player1 != null && match.pair2.player2 != null) {
                if (match.pair2.player1.member.gender == PaymentResultCodes.GENDER_MALE) {
                    Participant dummy = match.pair2.player1;
                    match.pair2.player1 = match.pair2.player2;
                    match.pair2.player2 = dummy;
                }
            } else if (match.pair2.player1 != null && match.pair2.player1.member.gender == PaymentResultCodes.GENDER_MALE) {
                match.pair2.player2 = match.pair2.player1;
                match.pair2.player1 = null;
            }
        }

        // Titles are shown following the slot mapping, so pair1.player2 goes to player3View and
        // pair2.player1 goes to player2View.
        if (match.pair1 != null && match.pair1.player1 != null) {
            player1View.setText(match.pair1.player1.buildTitle(this));
        }
        if (match.pair1 != null && match.pair1.player2 != null) {
            player3View.setText(match.pair1.player2.buildTitle(this));
        }
        if (match.pair2 != null && match.pair2.player1 != null) {
            player2View.setText(match.pair2.player1.buildTitle(this));
        }
        if (match.pair2 != null && match.pair2.player2 != null) {
            player4View.setText(match.pair2.player2.buildTitle(this));
        }

        // Second-player views are hidden in singles; the next and back listeners skip them by
        // checking isDouble as well.
        if (match.discipline.isDouble) {
            player3View.setVisibility(View.VISIBLE);
            player4View.setVisibility(View.VISIBLE);
        } else {
            player3View.setVisibility(View.GONE);
            player4View.setVisibility(View.GONE);
        }

        // Score text is shown last, and initScoreOptions later reads it back from the views.
        showSetScores();
    }

    /**
     * Construit la liste de proposition des joueurs en fonction de la discipline
     * et ajoute en dernier le choix de forfait (WO) correspondant
     *
     * @param p liste initiale
     * @param playerPosition Position du joueur (1 et 2 : premier joueur de chaque paire,
     *                       3 et 4 : second joueur)
     *
     * @return Liste de choix
     */
    private List<Participant> buildChoiceList(List<Participant> p, int playerPosition) {
        // Keeps only the gender required by the discipline and appends the matching forfeit
        // placeholder last. Example: in mixed, slot 2 gets team 2's women followed by the woman
        // forfeit, while slot 4 gets its men followed by the man forfeit. A discipline id outside
        // the five handled ones yields an empty list.
        List<Participant> choices = new ArrayList<>();

        if (match.discipline.id == PaymentResultCodes.DISCIPLINE_WOMEN_DOUBLE || match.discipline.id == PaymentResultCodes.DISCIPLINE_WOMEN_SINGLE) {
            for (Participant part : p) {
                if (part.member.gender == PaymentResultCodes.GENDER_FEMALE) {
                    choices.add(part);
                }
            }
            choices.add(walkoverWomanEntry);
        } else if (match.discipline.id == PaymentResultCodes.DISCIPLINE_MEN_DOUBLE || match.discipline.id == PaymentResultCodes.DISCIPLINE_MEN_SINGLE) {
            for (Participant part : p) {
                if (part.member.gender == PaymentResultCodes.GENDER_MALE) {
                    choices.add(part);
                }
            }
            choices.add(walkoverManEntry);
        } else  if (match.discipline.id == PaymentResultCodes.DISCIPLINE_MIXED) {
            if (playerPosition == 1 || playerPosition == 2) {
                for (Participant part : p) {
                    if (part.member.gender == PaymentResultCodes.GENDER_FEMALE) {
                        choices.add(part);
                    }
                }
                choices.add(walkoverWomanEntry);
            } else {
                for (Participant part : p) {
                    if (part.member.gender == PaymentResultCodes.GENDER_MALE) {
                        choices.add(part);
                    }
                }
                choices.add(walkoverManEntry);
            }
        }

        return choices;
    }

    /**
     * Affiche les scores des sets dans les champs de chaque paire
     */
    private void showSetScores() {
        // A double forfeit leaves every set view empty.
        if (match.result == PaymentResultCodes.RESULT_DOUBLE_WALKOVER) {// double forfait : pas de score a afficher
        } else {
            int order = 1;

            // Scores are stored from the winner's side. order 1 (pair 1 won) maps each "a-b"
            // straight to pair 1/pair 2, while order 0 swaps them. Example: pair 2 won "21-18
            // 19-21 21-15" → set11 18, set21 21, set12 21, set22 19, set13 15, set23 21.
            if (AppUtils.parseIndex(match.pair1.id) == match.pairWinner) {
            } else {
                //notre paire n'est pas vainqueur => il faut inverser les scores en affichage par
                // rapport a la saisie initiale
                order = 0;
            }

            // exemple recu : score="21-18 19-21 21-01"
            // exemple recu : score="21-12 21-12"
            // exemple recu : score="21-18 wo"
            String[] global = match.score.split(" ");
            // Three tokens. A third token without a dash, such as "wo", fills a single view:
            // set23View when pair 1 won, set13View otherwise.
            if (global.length == 3) {// trois sets
                String[] set1 = global[0].split("-");
                String[] set2 = global[1].split("-");
                String[] set3 = global[2].split("-");

                if (order == 1) {// conforme
                    set11View.setText(set1[0]);
                    set21View.setText(set1[1]);
                    set12View.setText(set2[0]);
                    set22View.setText(set2[1]);
                    if (set3.length != 2) {
                        set23View.setText(set3[0]);
                    } else {
                        set13View.setText(set3[0]);
                        set23View.setText(set3[1]);
                    }
                } else {// forcer la reconcaténation equipe 1 - equipe 2
                    set11View.setText(set1[1]);
                    set21View.setText(set1[0]);
                    set12View.setText(set2[1]);
                    set22View.setText(set2[0]);
                    if (set3.length != 2) {
                        set13View.setText(set3[0]);
                    } else {
                        set13View.setText(set3[1]);
                        set23View.setText(set3[0]);
                    }
                }
            } else if (global.length == 2) {// deux sets
                // Two tokens. The second may be a single word, as in "21-18 wo", and then fills
                // one set-2 view.
                String[] set01 = global[0].split("-");
                String[] set02 = global[1].split("-");

                if (order == 1) {// conforme
                    set11View.setText(set01[0]);
                    set21View.setText(set01[1]);

                    if (set02.length != 2) {
                        set22View.setText(set02[0]);
                    } else {
                        set12View.setText(set02[0]);
                        set22View.setText(set02[1]);
                    }
                } else {// forcer la reconcaténation equipe 1 - equipe 2
                    set11View.setText(set01[1]);
                    set21View.setText(set01[0]);
                    if (set02.length != 2) {
                        set12View.setText(set02[0]);
                    } else {
                        set12View.setText(set02[1]);
                        set22View.setText(set02[0]);
                    }
                }
            } else if (global.length == 1) {// score encore vide ou un wo /ab
                // One token. A lone "a-b" fills set 1 only. An empty score splits into one empty
                // token with no dash, so nothing is shown.
                String[] set = global[0].split("-");
                if (set.length != 1) {
                    if (order == 1) {// conforme
                        set11View.setText(set[0]);
                        set21View.setText(set[1]);
                    } else {// forcer la reconcaténation equipe 1 - equipe 2
                        set11View.setText(set[1]);
                        set21View.setText(set[0]);
                    }
                }
            }
        }
    }

    /**
     * Keeps the absence and walkover check boxes consistent
     *
     * @param view current check box
     */
    public void onCheckboxClicked(View view) {
        // An absence for one team unticks every other box. A walkover for a team unticks both
        // absences but allows both walkovers, which is the double forfeit. Unticking a box changes
        // nothing else.
        boolean checked = ((CheckBox) view).isChecked();
        switch (view.getId()) {
            case R.id.ab_team1:
                if (checked) {
                    absentTeam2Box.setChecked(false);
                    walkoverTeam1Box.setChecked(false);
                    walkoverTeam2Box.setChecked(false);
                }
                break;

            case R.id.ab_team2:
                if (checked) {
                    absentTeam1Box.setChecked(false);
                    walkoverTeam1Box.setChecked(false);
                    walkoverTeam2Box.setChecked(false);
                }
                break;

            case R.id.wo_team1:
                if (checked) {
                    absentTeam1Box.setChecked(false);
                    absentTeam2Box.setChecked(false);
                }
                break;

            case R.id.wo_team2:
                if (checked) {
                    absentTeam1Box.setChecked(false);
                    absentTeam2Box.setChecked(false);
                }
                break;
        }
    }

    /**
     * Updates the team checkboxes
     */
    private void syncWalkoverCheckboxes() {
        // Any forfeit placeholder (id "-1" or "-2") in a pair ticks that pair's walkover box and
        // clears both absences. Boxes are only ticked here, never cleared, so a walkover ticked by
        // hand is kept.
        if (match.pair1.player1 != null && (match.pair1.player1.member.id.equals("-1") ||
                match.pair1.player1.member.id.equals("-2"))) {
            walkoverTeam1Box.setChecked(true);
            absentTeam1Box.setChecked(false);
            absentTeam2Box.setChecked(false);
        }

        if (match.pair2.player1 != null && (match.pair2.player1.member.id.equals("-1") ||
                match.pair2.player1.member.id.equals("-2"))) {
            walkoverTeam2Box.setChecked(true);
            absentTeam1Box.setChecked(false);
            absentTeam2Box.setChecked(false);
        }

        if (match.pair1.player2 != null && (match.pair1.player2.member.id.equals("-1") ||
                match.pair1.player2.member.id.equals("-2"))) {
            walkoverTeam1Box.setChecked(true);
            absentTeam1Box.setChecked(false);
            absentTeam2Box.setChecked(false);
        }

        if (match.pair2.player2 != null && (match.pair2.player2.member.id.equals("-1") ||
                match.pair2.player2.member.id.equals("-2"))) {
            walkoverTeam2Box.setChecked(true);
            absentTeam1Box.setChecked(false);
            absentTeam2Box.setChecked(false);
        }

        // Runs after the boxes are final, so the written score matches them.
        applyWalkoverState();
    }

    /**
     * Shows a player selection dialog
     *
     * @param choices List of players
     */
    private void showPlayerPicker(List<Participant> choices) {
        // Slides the picker in only when it is not already visible, so moving between slots keeps
        // it in place.
        Animation animation = AnimationUtils.loadAnimation(EditMatchActivity.this, R.anim.translate_up);

        if (pickerLayout.getVisibility() != View.VISIBLE) {
            pickerLayout.startAnimation(animation);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pickerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Labels come from member.displayName in the same order as choices, so the picker value
        // equals the list index.
        playerNames = new String[choices.size()];
        for (int i = 0; i < choices.size(); i++) {
            playerNames[i] = choices.get(i).member.displayName();
        }

        //on limite max et min a la liste fournie + on precise l'ordre a postoriori:
        int size = playerNames.length - 1;
        // NumberPicker rejects a displayed array shorter than its range. When growing, the array
        // is therefore set before the max; when shrinking, the max is lowered first. Example:
        // going from scores (max 31) to 5 players, max drops to 4 before the five names are set.
        if (size > picker.getMaxValue()) {//nouvelle selection plus grosse
            picker.setMinValue(0);
            picker.setDisplayedValues(playerNames);
            picker.setMaxValue(size);
        } else {//nouvelle selection plus petite
            picker.setMinValue(0);
            picker.setMaxValue(size);
            picker.setDisplayedValues(playerNames);
        }
    }

    /**
     * Shows a set selection dialog
     */
    private void showScorePicker() {
        // Same show logic as showPlayerPicker, but loading the 32 score strings (values 0 to 31).
        Animation animation = AnimationUtils.loadAnimation(EditMatchActivity.this, R.anim.translate_up);

        if (pickerLayout.getVisibility() != View.VISIBLE) {
            pickerLayout.startAnimation(animation);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pickerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //on limite max et min a la liste fournie + on precise l'ordre a postoriori:
        int size = scoreValues.length - 1;

        // Same ordering rule as in showPlayerPicker, to stay within NumberPicker's array-length
        // check.
        if (size > picker.getMaxValue()) {//nouvelle selection plus grosse
            picker.setMinValue(0);
            picker.setDisplayedValues(scoreValues);
            picker.setMaxValue(size);
        } else {//nouvelle selection plus petite
            picker.setMinValue(0);
            picker.setMaxValue(size);
            picker.setDisplayedValues(scoreValues);
        }
    }

    /**
     * Hides the picker dialog
     */
    private void hidePicker() {
        // Clears the editing flags first so a late value change can't write into a slot. It
        // returns early if the picker is already hidden, and hides the layout only when the
        // slide-down ends.
        Animation animate = AnimationUtils.loadAnimation(EditMatchActivity.this, R.anim.translate_down);

        clearHighlights();
        if (pickerLayout.getVisibility() == View.INVISIBLE) {
            return;
        }
        pickerLayout.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pickerLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Defines the player slot being configured
     * @param position Current player position
     */
    private void selectPlayerSlot(int position) {
        // Clearing first keeps exactly one editing flag and one bordered view.
        clearHighlights();

        if (position == 1) {
            editingPlayer1 = true;
            player1View.setBackgroundResource(R.drawable.border);
        } else if (position == 2) {
            editingPlayer2 = true;
            player2View.setBackgroundResource(R.drawable.border);
        } else if (position == 3) {
            editingPlayer3 = true;
            player3View.setBackgroundResource(R.drawable.border);
        } else if (position == 4) {
            editingPlayer4 = true;
            player4View.setBackgroundResource(R.drawable.border);
        }
    }

    /**
     * Highlights the current slot
     *
     * @param pair Current pair number
     * @param set Current set number
     */
    private void highlightSlot(int pair, int set) {
        // pair and set follow the setPS view naming. Values outside 1-2 and 1-3 leave nothing
        // selected.
        clearHighlights();

        if (pair == 1 && set == 1) {
            editingSet11 = true;
            set11View.setBackgroundResource(R.drawable.border);
        } else if (pair == 1 && set == 2) {
            editingSet12 = true;
            set12View.setBackgroundResource(R.drawable.border);
        } else if (pair == 1 && set == 3) {
            editingSet13 = true;
            set13View.setBackgroundResource(R.drawable.border);
        } else if (pair == 2 && set == 1) {
            editingSet21 = true;
            set21View.setBackgroundResource(R.drawable.border);
        } else if (pair == 2 && set == 2) {
            editingSet22 = true;
            set22View.setBackgroundResource(R.drawable.border);
        } else if (pair == 2 && set == 3) {
            editingSet23 = true;
            set23View.setBackgroundResource(R.drawable.border);
        }
    }

    /**
     * Clears any selection border
     */
    private void clearHighlights() {
        // Besides removing borders, clearing every flag puts the value listener in its idle state.
        editingPlayer1 = false;
        player1View.setBackground(null);
        editingPlayer2 = false;
        player2View.setBackground(null);
        editingPlayer3 = false;
        player3View.setBackground(null);
        editingPlayer4 = false;
        player4View.setBackground(null);
        editingSet11 = false;
        set11View.setBackground(null);
        editingSet12 = false;
        set12View.setBackground(null);
        editingSet13 = false;
        set13View.setBackground(null);
        editingSet21 = false;
        set21View.setBackground(null);
        editingSet22 = false;
        set22View.setBackground(null);
        editingSet23 = false;
        set23View.setBackground(null);
    }

    /**
     * Resets the navigation buttons
     */
    private void resetNavButtons() {
        // Called after the slot's flag is set. Back is disabled only on player1, the first slot,
        // and next shows a checkmark only on set23View, where it triggers validation.
        nextButton.setIconText("circle-right");

        backButton.setEnabled(true);
        backButton.setAlpha(1.0f);

        if (editingPlayer1) {
            backButton.setEnabled(false);
            backButton.setAlpha(0.5f);
        } else if (editingSet23) {
            nextButton.setIconText("checkmark");
        }
    }

    /**
     * Initializes the possible score options
     */
    private void initScoreOptions() {
        // initialiser les differents widget
        scoreValues = new String[32];
        // Index i holds i-1 points: "-", "0", "01" … "09", "10" … "30". Zero stays unpadded
        // because padding requires i > 1.
        scoreValues[0] = "-";
        for (int i = 1; i < 32; i++) {
            String s = String.valueOf(i - 1);
            if (s.length() == 1 && i > 1) {
                s = "0" + s;
            }
            scoreValues[i] = s;
        }
        // pour conversion en liste (indexof plus simple)
        scoreOptions = new ArrayList<>();
        for (int i = 0; i < scoreValues.length; i++) {
            scoreOptions.add(scoreValues[i]);
        }
        scoreState = new MatchScore();
        // Reads the scores written by showSetScores as index minus one, so "21" gives 21. Text not
        // in the list, such as an empty view, gives -1 - 1 = -2.
        scoreState.set11 = scoreOptions.indexOf(set11View.getText().toString()) - 1;
        scoreState.set12 = scoreOptions.indexOf(set12View.getText().toString()) - 1;
        scoreState.set13 = scoreOptions.indexOf(set13View.getText().toString()) - 1;
        scoreState.set21 = scoreOptions.indexOf(set21View.getText().toString()) - 1;
        scoreState.set22 = scoreOptions.indexOf(set22View.getText().toString()) - 1;
        scoreState.set23 = scoreOptions.indexOf(set23View.getText().toString()) - 1;
    }

    /**
     * Apply the walkover state
     */
    private void applyWalkoverState() {
        // Both walkovers: every set becomes "-" (-1), and no pair wins.
        if (walkoverTeam1Box.isChecked() && walkoverTeam2Box.isChecked()) {// WO des 2 paires
            set11View.setText(scoreOptions.get(0));
            scoreState.set11 = -1;
            set12View.setText(scoreOptions.get(0));
            scoreState.set12 = -1;
            set21View.setText(scoreOptions.get(0));
            scoreState.set21 = -1;
            set22View.setText(scoreOptions.get(0));
            scoreState.set22 = -1;
            set13View.setText(scoreOptions.get(0));
            set23View.setText(scoreOptions.get(0));
            scoreState.set13 = -1;
            scoreState.set23 = -1;
            scoreState.pairWinner = 0;
            scoreState.wo = true;
            scoreState.ab = false;
        } else if (walkoverTeam1Box.isChecked()) {// WO team1
            // Team 1 forfeits. Team 1 gets "0" (index 1) and team 2 gets "21" (index 22) in sets 1
            // and 2, set 3 is cleared, and pair 2 wins.
            set11View.setText(scoreOptions.get(1));
            scoreState.set11 = 0;
            set12View.setText(scoreOptions.get(1));
            scoreState.set12 = 0;
            set21View.setText(scoreOptions.get(22));
            scoreState.set21 = 21;
            set22View.setText(scoreOptions.get(22));
            scoreState.set22 = 21;

            set13View.setText(scoreOptions.get(0));
            set23View.setText(scoreOptions.get(0));
            scoreState.set13 = -1;
            scoreState.set23 = -1;
            scoreState.pairWinner = 2;
            scoreState.wo = true;
            scoreState.ab = false;
        } else if (walkoverTeam2Box.isChecked()) {// WO team 2
            // Mirror case: pair 1 wins 21-0 21-0, and set 3 is cleared.
            set21View.setText(scoreOptions.get(1));
            scoreState.set21 = 0;
            set22View.setText(scoreOptions.get(1));
            scoreState.set22 = 0;
            set11View.setText(scoreOptions.get(22));
            scoreState.set11 = 21;
            set12View.setText(scoreOptions.get(22));
            scoreState.set12 = 21;
            set13View.setText(scoreOptions.get(0));
            set23View.setText(scoreOptions.get(0));
            scoreState.set13 = -1;
            scoreState.set23 = -1;
            scoreState.pairWinner = 1;// 0=aucune, 1=left, 2=right
            scoreState.wo = true;
            scoreState.ab = false;
        } else if (absentTeam1Box.isChecked()) {// AB equipe 1
            // An absence only sets the flags and the winner. The typed set scores are kept and
            // become the partial score of an abandoned match.
            scoreState.ab = true;
            scoreState.wo = false;
            scoreState.pairWinner = 2;// left=1, right=2
        } else if (absentTeam2Box.isChecked()) {// AB equipe 2
            scoreState.ab = true;
            scoreState.wo = false;
            scoreState.pairWinner = 1;// left=1, right=2
        }// ni ab ni wo : le score saisi est conserve
    }

    /*
     * Pads zero to single digit
     */
    private String zeroPad(String value) {
        // Pads "1" to "9" as "01" to "09" to match scoreValues; "0" and longer strings pass
        // through. Example: "7" → "07", "12" → "12".
        if (value.length() == 1 && Character.isDigit(value.charAt(0)) && Integer.parseInt(value) != 0) {
            value = "0" + value;
        }
        return value;
    }
}

/*
 * Estimates the points a player or a pair would earn, as returned by the server for a chosen
 * instance level and discipline. Typing in a name field schedules a delayed member search through
 * searchHandler. The results fill resultsList, and tapping one stores that player's licence in
 * selectedCodeOne or selectedCodeTwo, depending on focusedField. runSimulation sends one licence
 * in single mode and two otherwise, then writes the returned points into resultView. Radio changes
 * and some picks re-run the simulation silently, while the button shows an error when a name is
 * still missing. Retrofit callbacks and the Handler both deliver on the main thread, so the flags
 * searchEnabled, searching and viewRestored are shared without locking.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.simulator;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.MemberAdapter;
import inscription.badnet.iclick.com.badnetinscription.fragments.event.EventListFragment;
import inscription.badnet.iclick.com.badnetinscription.model.MemberList;
import inscription.badnet.iclick.com.badnetinscription.model.PointsHolder;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All screen state lives in fields set up by onCreateView. newInstance passes no arguments, so the
 * defaults set there (single discipline, national instance) are the starting choice.
 */
public class SimulatorFragment extends KeyboardFragment {

    /**
     * Together with searchRunnable, this debounces searching: each keystroke removes the pending
     * runnable and posts it again, so searchMembers runs only once typing pauses for
     * EventListFragment.DELAY_MS.
     */
    private Handler searchHandler;
    private Runnable searchRunnable;
    /**
     * Turned off while a picked name is written into a field, so that setText neither starts a
     * search nor clears the licence just stored.
     */
    private boolean searchEnabled;
    /** False while the view's saved text is put back, which is the picked name and not an edit. */
    private boolean viewRestored;
    /**
     * True while a member request is in flight; searchMembers then only records lastQuery, and the
     * finished request re-runs the search.
     */
    private boolean searching;
    private ListView resultsList;
    private MemberAdapter resultAdapter;
    private TextInputEditText searchOne;
    private TextInputEditText searchTwo;
    private ButtonIcoMoon clearOneButton;
    private ButtonIcoMoon clearTwoButton;
    /**
     * Licence of the player picked for the first field; null until a result is tapped, and reset
     * by the clear button or by an edit made after view restore.
     */
    private String selectedCodeOne;
    private String selectedCodeTwo;
    private TextView resultView;
    private TextView explanationView;
    private Button simulateButton;
    /**
     * Text of the latest search attempt, compared with the query a finished request used, to
     * detect typing that happened meanwhile.
     */
    private String lastQuery;
    private RelativeLayout mainLayout;
    /**
     * 1 or 2 for the field whose text or focus last changed; it chooses which field searchMembers
     * reads and which one a tapped result fills. It starts at 0.
     */
    private int focusedField;
    /**
     * Results of the last successful search; null until then, and handed to MemberAdapter at view
     * creation.
     */
    private List<Player> members;
    /**
     * Level and discipline codes from PaymentResultCodes, sent with each simulation and updated by
     * the radio groups.
     */
    private int instanceType;
    private int disciplineCode;
    /**
     * True for the single discipline: only the first field is shown, and a simulation needs just
     * selectedCodeOne.
     */
    private boolean singleMode;
    private RadioGroup instanceGroup;
    private RadioGroup disciplineGroup;

    public static SimulatorFragment newInstance() {
        return new SimulatorFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_simulator, container, false);
        this.resultsList = (ListView) view.findViewById(R.id.list_search);
        this.mainLayout = (RelativeLayout) view.findViewById(R.id.main_relative);
        this.resultAdapter = new MemberAdapter(getActivity(), this.members);
        this.resultsList.setAdapter(this.resultAdapter);
        this.instanceGroup = (RadioGroup) view.findViewById(R.id.group_instance);
        this.disciplineGroup = (RadioGroup) view.findViewById(R.id.group_discipline);
        this.simulateButton = (Button) view.findViewById(R.id.button_simulate);
        this.resultView = (TextView) view.findViewById(R.id.result);
        this.explanationView = (TextView) view.findViewById(R.id.tv_text_explications);
        this.clearOneButton = (ButtonIcoMoon) view.findViewById(R.id.button_clear_one);
        this.clearTwoButton = (ButtonIcoMoon) view.findViewById(R.id.button_clear_two);
        this.searchOne = (TextInputEditText) view.findViewById(R.id.search_one);
        this.searchTwo = (TextInputEditText) view.findViewById(R.id.search_two);
        this.searchEnabled = true;
        this.viewRestored = false;

        this.simulateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is the only caller passing true, so only an explicit tap reports
                // missing names; the other triggers fail silently.
                runSimulation(true);
            }
        });

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

        this.clearOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also drops the picked licence, so runSimulation cannot reuse a player
                // whose name is no longer shown; an empty field is left alone.
                if (searchOne.getText().length() > 0) {
                    searchOne.setText("");
                    selectedCodeOne = null;
                }
                // Moving focus here sets focusedField, so the next results fill this field.
                searchOne.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            }
        });
        this.clearTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchTwo.getText().length() > 0) {
                    searchTwo.setText("");
                    selectedCodeTwo = null;
                }
                searchTwo.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            }
        });
        // The initial state matches the single discipline: the second field and its clear button
        // are hidden, and no result shows until a simulation succeeds.
        this.singleMode = true;
        this.disciplineCode = PaymentResultCodes.DISCIPLINE_SINGLE;
        this.searchTwo.setVisibility(View.GONE);
        this.clearTwoButton.setVisibility(View.GONE);
        this.resultView.setVisibility(View.GONE);
        this.disciplineGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Single hides the partner field but keeps selectedCodeTwo, so switching back to a
                // pair discipline reuses the earlier partner.
                if (checkedId == R.id.radio_single) {
                    disciplineCode = PaymentResultCodes.DISCIPLINE_SINGLE;
                    searchTwo.setVisibility(View.GONE);
                    clearTwoButton.setVisibility(View.GONE);
                    singleMode = true;
                }
                else if (checkedId == R.id.radio_double) {
                    disciplineCode = PaymentResultCodes.DISCIPLINE_DOUBLE_OPEN;
                    searchTwo.setVisibility(View.VISIBLE);
                    clearTwoButton.setVisibility(View.VISIBLE);
                    singleMode = false;
                }
                else {
                    disciplineCode = PaymentResultCodes.DISCIPLINE_MIXED;
                    searchTwo.setVisibility(View.VISIBLE);
                    clearTwoButton.setVisibility(View.VISIBLE);
                    singleMode = false;
                }
                // Re-simulates silently; runSimulation returns early when the needed licences are
                // not picked yet.
                runSimulation(false);
            }
        });
        this.instanceType = PaymentResultCodes.INSTANCE_NATIONAL;
        this.instanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_n) {
                    instanceType = PaymentResultCodes.INSTANCE_NATIONAL;
                }
                else if (checkedId == R.id.radio_r) {
                    instanceType = PaymentResultCodes.INSTANCE_REGIONAL;
                }
                else if (checkedId == R.id.radio_d) {
                    instanceType = PaymentResultCodes.INSTANCE_DEPARTMENTAL;
                }
                else if (checkedId == R.id.radio_l) {
                    instanceType = PaymentResultCodes.INSTANCE_LOCAL;
                }
                runSimulation(false);
            }
        });
        this.searchOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit marks this field as the one being searched, even an edit made by a
                // pick.
                focusedField = 1;
                if (searchEnabled) {
                    // Once the view state is restored, an edit means the shown text no longer
                    // matches the picked player, so the licence is dropped and a new pick is
                    // required.
                    if (viewRestored) {
                        selectedCodeOne = null;
                    }
                    // Removing the pending runnable before posting restarts the delay; for
                    // example, three keys typed within the delay give one search, run DELAY_MS
                    // after the last key.
                    if (searchRunnable != null) {
                        searchHandler.removeCallbacks(searchRunnable);
                    }
                    searchHandler.postDelayed(searchRunnable, EventListFragment.DELAY_MS);
                }
                // Runs even when searchEnabled is off, so picking a result hides the old points
                // until the new simulation answers.
                resultView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.searchTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the first watcher for the partner field and selectedCodeTwo.
                focusedField = 2;
                if (searchEnabled) {
                    if (viewRestored) {
                        selectedCodeTwo = null;
                    }
                    if (searchRunnable != null) {
                        searchHandler.removeCallbacks(searchRunnable);
                    }
                    searchHandler.postDelayed(searchRunnable, EventListFragment.DELAY_MS);
                }
                resultView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Set both on gaining and on losing focus, so focusedField ends up naming whichever
        // field's listener ran last.
        this.searchTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusedField = 2;
            }
        });
        this.searchOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusedField = 1;
            }
        });
        this.resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem may give null, in which case the tap is ignored.
                Player player = (Player) resultAdapter.getItem(position);
                if (player == null) {
                    return;
                }
                // Blocks the watcher's search and licence reset while the display name is written;
                // re-enabled at the end of this method.
                searchEnabled = false;
                if (focusedField == 1) {
                    selectedCodeOne = player.licence;
                    searchOne.setText(player.displayName());
                    // Puts the cursor after the name so further typing appends to it.
                    searchOne.setSelection(player.displayName().length());
                    // A single-discipline pick is complete with one player, so it simulates at
                    // once; in pair mode a pick in the first field never simulates, even if a
                    // partner is set.
                    if (singleMode) {
                        runSimulation(false);
                    }
                }
                else if (focusedField == 2) {
                    selectedCodeTwo = player.licence;
                    searchTwo.setText(player.displayName());
                    searchTwo.setSelection(player.displayName().length());
                    // Picking a partner simulates only when the first player is already chosen.
                    if (selectedCodeOne != null) {
                        runSimulation(false);
                    }
                }
                searchEnabled = true;
            }
        });
        this.resultsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard when the list is touched; returning false leaves the touch to
                // the list, so scrolling and item clicks still work.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchOne.getWindowToken(), 0);
                return false;
            }
        });
        // Created last in onCreateView; the text watchers remove and post searchRunnable through
        // this handler on each edit.
        this.searchHandler = new Handler();
        this.searchRunnable = new Runnable() {
            @Override
            public void run() {
                searchMembers();
            }
        };
        return view;
    }

    /**
     * Shows the progress dialog first, then checks the selections: single mode needs
     * selectedCodeOne, and pair modes need both codes. A missing code hides the progress and
     * returns, with a snackbar only when showError is true. Otherwise it queues the points
     * request, and the callback writes the result.
     */
    public void runSimulation(boolean showError) {
        LoadingDialog.INSTANCE.showProgress(this.mainLayout, this.getActivity(), this.getString(R.string.wait_simulation_process));
        Call<PointsHolder> call = null;
        if (this.singleMode) {
            if (this.selectedCodeOne == null) {
                if (showError) {
                    LoadingDialog.INSTANCE.showErrorSnackbar(this.getActivity(), this.mainLayout, this.getString(R.string.error_inscription_fields));
                }
                LoadingDialog.INSTANCE.hideProgress();
                return;
            }
            // Single mode passes null before its one licence.
            call = ApiService.INSTANCE.getApi().getSimulatorPointsTwoLicence(1, this.instanceType, this.disciplineCode, null, this.selectedCodeOne);
        }
        else {
            if (this.selectedCodeOne == null || this.selectedCodeTwo == null) {
                if (showError) {
                    LoadingDialog.INSTANCE.showErrorSnackbar(this.getActivity(), this.mainLayout, this.getString(R.string.error_inscription_fields));
                }
                LoadingDialog.INSTANCE.hideProgress();
                return;
            }
            // Pair disciplines pass both licences, with null in the two slots before them.
            call = ApiService.INSTANCE.getApi().getSimulatorPointsFourLicence(1, this.instanceType, this.disciplineCode, null, null, this.selectedCodeOne, this.selectedCodeTwo);
        }
        call.enqueue(new Callback<PointsHolder>() {
            @Override
            public void onResponse(Call<PointsHolder> call, Response<PointsHolder> response) {
                if (response.isSuccessful()) {
                    Context context = getContext();
                    // getContext is null once the fragment is detached; the result is then
                    // dropped, but the progress is still hidden.
                    if (context == null) {
                        LoadingDialog.INSTANCE.hideProgress();
                        return;
                    }
                    int color = ContextCompat.getColor(context, R.color.green);
                    // The text is the result label, a space and the formatted points. Each span
                    // starts one past the label's length, so with a 7-character label the points
                    // begin at index 8, and only they are styled green, 1.4 times larger and bold.
                    SpannableString s = new SpannableString(getString(R.string.simulator_result) + " " + AppUtils.formatNumber(response.body().points));
                    s.setSpan(new ForegroundColorSpan(color), getString(R.string.simulator_result).length() + 1, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    s.setSpan(new RelativeSizeSpan(1.4f), getString(R.string.simulator_result).length() + 1, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    s.setSpan(new StyleSpan(Typeface.BOLD), getString(R.string.simulator_result).length() + 1, s.length(), 0);
                    resultView.setVisibility(View.VISIBLE);
                    resultView.setText(s);
                }
                // An unsuccessful response leaves resultView as it was, which is hidden if a text
                // edit came in between; only the progress is closed.
                LoadingDialog.INSTANCE.hideProgress();
            }
            @Override
            public void onFailure(Call<PointsHolder> call, Throwable t) {
                // A network failure also only closes the progress; nothing is shown to the user.
                LoadingDialog.INSTANCE.hideProgress();
            }
        });
    }

    /**
     * Runs from the debounce runnable and from finished requests. It reads the focused field,
     * records the text in lastQuery, then sends a request only when none is running and the text
     * has two or more characters.
     */
    private void searchMembers() {
        // Skips when detached, since showProgress and getString need the activity.
        if (this.getActivity() == null) {
            return;
        }

        final String searchString;
        if (this.focusedField == 1) {
            searchString = this.searchOne.getText().toString();
        }
        else if (this.focusedField == 2) {
            searchString = this.searchTwo.getText().toString();
        }
        else {
            // focusedField is 0 before any edit or focus change, and the second field is read
            // then.
            searchString = this.searchTwo.getText().toString();
        }
        // Recorded before the in-flight check, so a request already running sees the newer text
        // when it finishes.
        this.lastQuery = searchString;

        if (this.searching) {
            return;
        }
        // Queries of one character or none send nothing; for example, clearing a field records an
        // empty lastQuery, so a search that ends afterwards calls back here and stops at this
        // test.
        if (searchString.length() > 1) {
            this.searching = true;
            LoadingDialog.INSTANCE.showProgress(this.mainLayout, this.getActivity(), this.getString(R.string.wait_search_members).replace("{VAR}", searchString));
            ApiService.INSTANCE.getApi().getFedemembers(searchString, "0").enqueue(new Callback<MemberList>() {
                @Override
                public void onResponse(Call<MemberList> call, Response<MemberList> response) {
                    if (response.isSuccessful()) {
                        resultAdapter.setMembers(response.body().members);
                        // On an unsuccessful response the adapter is emptied, but members keeps
                        // the last successful list.
                        members = response.body().members;
                    }
                    else {
                        resultAdapter.setMembers(new ArrayList<Player>());
                    }
                    LoadingDialog.INSTANCE.hideProgress();
                    // searching must be cleared before the re-run check, or the recursive call
                    // would return at once.
                    searching = false;
                    // The text changed while this request was running: search again
                    if (!searchString.equals(lastQuery)) {
                        searchMembers();
                    }
                }
                @Override
                public void onFailure(Call<MemberList> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                    searching = false;
                    // Same re-run as on success; a failed request leaves the previous results on
                    // screen.
                    if (!searchString.equals(lastQuery)) {
                        searchMembers();
                    }
                }
            });
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Set after the super call, so text put back by that call still keeps the picked licences,
        // while later edits clear them.
        viewRestored = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the keyboard whenever the fragment resumes.
        this.hideKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
    }




}

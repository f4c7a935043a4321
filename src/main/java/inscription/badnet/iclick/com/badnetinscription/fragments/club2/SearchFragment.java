/*
 * Shows a search screen whose list holds players, associations or tournaments, with the type set
 * by whether the session has a user. Each edit to the field reposts a delayed task on a Handler.
 * When the task fires, performSearch stores the field's text in query and starts one Retrofit
 * request at a time if the text is long enough for the type, using the searching flag to block a
 * second request. Each callback fills the matching adapter and list field, hides the progress
 * dialog and searches again if query changed in the meantime. Tapping a row sends the item as Gson
 * JSON to SearchActivity or EventActivity, and touching the list or pausing hides the keyboard.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.club2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.AssoListAdapter;
import inscription.badnet.iclick.com.badnetinscription.adapter.EventAdapter2;
import inscription.badnet.iclick.com.badnetinscription.adapter.MemberAdapter;
import inscription.badnet.iclick.com.badnetinscription.activity.events.EventActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.search.SearchActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.event.EventListFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Association;
import inscription.badnet.iclick.com.badnetinscription.model.MemberList;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.AssocList;
import inscription.badnet.iclick.com.badnetinscription.model2.EventList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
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
 * The title field and hideKeyboard used below come from KeyboardFragment.
 */
public class SearchFragment extends KeyboardFragment
{
    private ListView resultList;
    private AssoListAdapter assoAdapter;
    private MemberAdapter memberAdapter;
    private EventAdapter2 eventAdapter;

    private RadioGroup groupRadio;
    private ButtonIcoMoon clearButton;

    /**
     * Holds TYPE_MEMBER, TYPE_ASSO or TYPE_EVENT. It selects the adapter shown, the minimum text
     * length and request in performSearch, and the screen opened when a row is tapped.
     */
    private int searchType;
    /**
     * The values 0 and 1 are also put in the "searchtype" extra sent to SearchActivity.
     */
    public static int TYPE_MEMBER = 0, TYPE_ASSO = 1, TYPE_EVENT = 2;

    private TextInputLayout searchInput;
    private RelativeLayout rootLayout;

    /**
     * Handler and searchTask together delay the search until typing pauses: each text change
     * removes the pending task and posts it again.
     */
    private Handler handler;
    private Runnable searchTask;

    /**
     * Last text read by performSearch. It is written back into the field when the view is rebuilt,
     * and callbacks compare it with the text they searched to spot newer input.
     */
    private String query;
    /**
     * Last successful results per type, kept on the instance so adapters built for a rebuilt view
     * start from them.
     */
    private List<Player> members;
    private List<Association> assos;
    private List<Tournament> events;
    /**
     * True from the start of a request until its callback runs, so at most one search request is
     * in flight.
     */
    private boolean searching;


    /**
     * Assigns the inherited title "search" to the new instance.
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();

        fragment.title = "search";
        return fragment;
    }
    public SearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View v = inflate.inflate(R.layout.content_search, container, false);

        resultList = (ListView) v.findViewById(R.id.list_search);
        rootLayout = (RelativeLayout) v.findViewById(R.id.main_relative);

        searchInput = (TextInputLayout) v.findViewById(R.id.search);

        // On the first view these list fields are still null; on a rebuilt view of the same
        // instance they hold the previous results.
        eventAdapter = new EventAdapter2 (getActivity(),events,getString(R.string.events_no_event_found));
        memberAdapter = new MemberAdapter (getActivity(),members);

        assoAdapter = new AssoListAdapter (getActivity(),assos,getString(R.string.search_no_asso));

        // The association button is hidden, yet the no-user branch below still checks it and
        // selects the association search.
        RadioButton radioButton = (RadioButton) v.findViewById(R.id.radio_asso);
        radioButton.setVisibility(View.GONE);

        groupRadio = (RadioGroup) v.findViewById(R.id.group_search);

        // Selection de la liste a afficher
        if (Session.INSTANCE.getUser() ==null) {
            // membre , non autorisé à chercher des membres
            RadioButton radioButton2 = (RadioButton) v.findViewById(R.id.radio_member);
            radioButton2.setVisibility(View.GONE);
            RadioButton radioButton3 = (RadioButton) v.findViewById(R.id.radio_asso);
            // The change listener is only attached further down, so this check does not trigger
            // it; the type and adapter are therefore set by hand next.
            radioButton3.setChecked(true);
            searchType = TYPE_ASSO;
            resultList.setAdapter(assoAdapter);
        } else {
            searchType = TYPE_MEMBER;
            resultList.setAdapter(memberAdapter);
        }

        // The text watcher is added after this restore, so putting the previous query back does
        // not start a search; the cursor is placed after the last character.
        if (query == null)
            query = "";
        searchInput.getEditText().setText(query);
        searchInput.getEditText().setSelection(query.length());

        clearButton = (ButtonIcoMoon) v.findViewById(R.id.button_clear);
        InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as soon as the view is created.
        imm2.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires the text watcher, which schedules a search; with empty
                // text performSearch starts no request, so the previous results stay in the list.
                if (searchInput.getEditText().getText().length() > 0)
                    searchInput.getEditText().setText("");
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        // With the group hidden, the type set by the session check stays in effect unless a button
        // is checked from code.
        groupRadio.setVisibility(View.GONE);
        groupRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each branch swaps the adapter and type before searching. performSearch rereads
                // the field, so the new type is searched with whatever text is shown.
                if (checkedId == R.id.radio_member) {

                    resultList.setAdapter(memberAdapter);

                    searchType = TYPE_MEMBER;
                    query = "";
                    performSearch();

                    searchInput.setHint(getString(R.string.search_holder_member));
                } else if (checkedId == R.id.radio_asso) {

                    resultList.setAdapter(assoAdapter);
                    searchType = TYPE_ASSO;
                    query = "";
                    performSearch();
                    searchInput.setHint(getString(R.string.search_holder_club));

                } else if (checkedId == R.id.radio_event) {

                    resultList.setAdapter(eventAdapter);
                    searchType = TYPE_EVENT;
                    query = "";
                    performSearch();
                    searchInput.setHint(getString(R.string.search_holder_event));
                }
            }
        });

        searchInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // restart the delayed search on each change
                if (searchTask != null)
                    handler.removeCallbacks(searchTask);

                // The delay constant is shared with EventListFragment. Typing "dupo" quickly
                // cancels the first three posts, so only one search runs, DELAY_MS after the last
                // key.
                handler.postDelayed(searchTask, EventListFragment.DELAY_MS);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        handler = new Handler();
        searchTask = new Runnable()
        {
            @Override
            public void run()
            {
                performSearch();
            }
        };

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Each branch reads the row from the adapter of the active type and returns when
                // getItem gives null. CLEAR_TOP with SINGLE_TOP brings back an existing
                // SearchActivity in the task instead of stacking another.
                if (searchType == TYPE_MEMBER) {
                    Player member = (Player) memberAdapter.getItem(position);
                    if (member == null)
                        return;
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("searchtype", TYPE_MEMBER);
                    intent.putExtra("member", new Gson().toJson(member));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getActivity().startActivity(intent);
                }
                else if (searchType == TYPE_ASSO) {
                    // The association branch starts SearchActivity without the flags used for the
                    // other two types.
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("searchtype", TYPE_ASSO);
                    Association asso = (Association) assoAdapter.getItem(position);
                    if (asso == null)
                        return;
                    intent.putExtra("asso", new Gson().toJson(asso));
                    getActivity().startActivity(intent);
                }
                else if (searchType == TYPE_EVENT) {
                    // Events open EventActivity with the tournament as JSON under "event", using
                    // the same flags as the member branch.
                    Intent intent = new Intent(getActivity(), EventActivity.class);
                    Gson gson = new Gson();
                    Tournament event = (Tournament) eventAdapter.getItem(position);
                    if (event == null)
                        return;
                    intent.putExtra("event", gson.toJson(event));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getActivity().startActivity(intent);
                }
            }
        });

        resultList.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Hides the keyboard on any touch of the list so scrolling results are not
                // covered.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getEditText().getWindowToken(),0);

                // Returning false leaves the event to the ListView, so scrolling and item clicks
                // still work.
                return false;
            }
        });

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The keyboard forced open in onCreateView would otherwise stay up after leaving the
        // screen.
        hideKeyboard();
    }
    /**
     * Minimum lengths differ by type: members need 2 characters, events 3 and associations 4. For
     * example, "ab" searches members but does nothing for associations, "abc" searches events, and
     * "abcd" searches associations. Text below the minimum leaves the list unchanged.
     */
    private void performSearch()
    {
        final String text;

        // The delayed task and network callbacks can call this after the fragment is detached,
        // when getString and the view would no longer be usable.
        if (getActivity() == null)
            return;
        text = searchInput.getEditText().getText().toString();
        // query is updated even when the next check returns, so the running request's callback
        // sees the newest text.
        query = text;

        // While busy, this call only records the text. The running request re-runs the search when
        // it ends.
        if (searching)
            return;

        // For TYPE_ASSO with 2 or 3 characters, neither inner branch matches and no request is
        // made.
        if ((text.length() > 1) && (searchType != TYPE_EVENT)) {
            if ((text.length() > 3) && (searchType == TYPE_ASSO)) {
                searching = true;
                // The wait message has its {VAR} placeholder replaced by the searched text.
                LoadingDialog.INSTANCE.showProgress(rootLayout, getActivity(),getString(R.string.wait_search_assos).replace("{VAR}",text));

                ApiService.INSTANCE.getApi().getSearchAsso(text).enqueue(new Callback<AssocList>()
                {
                    @Override
                    public void onResponse(Call<AssocList> call, Response<AssocList> response)
                    {
                        if (response.isSuccessful()) {
                            // The adapter and the assos field get the same list from the body, so
                            // a rebuilt view shows these results.
                            assoAdapter.setAssos(response.body().assocs);
                            assos = response.body().assocs;
                        } else {
                            // An unsuccessful response empties the displayed list but leaves the
                            // assos field at the last success.
                            assoAdapter.setAssos(new ArrayList<>());
                        }

                        LoadingDialog.INSTANCE.hideProgress();
                        searching = false;
                        // Example: a request for "dupo" ends after the user typed "dupon", so
                        // query differs and the search is repeated with "dupon". If the text is
                        // unchanged, nothing more runs.
                        if (!text.equals(query))
                            performSearch();
                    }

                    @Override
                    public void onFailure(Call<AssocList> call, Throwable t)
                    {
                        // As on success, text typed during the request is searched again.
                        LoadingDialog.INSTANCE.hideProgress();
                        // The flag must be cleared before the retry, or the retry would just
                        // record the text and stop.
                        searching = false;
                        if (!text.equals(query))
                            performSearch();
                    }
                });
            } else if (searchType == TYPE_MEMBER) {

                // Member search uses the same in-flight flag, progress dialog and
                // retry-on-newer-text steps as the association search.
                searching = true;
                LoadingDialog.INSTANCE.showProgress(rootLayout, getActivity(),getString(R.string.wait_search_members).replace("{VAR}",text));
                ApiService
                        .INSTANCE
                        .getApi()
                        .getFedemembers(text,"0")
                        .enqueue(new Callback<MemberList>()
                                                                                             {
                                                                                                 @Override
                                                                                                 public void onResponse(Call<MemberList> call, Response<MemberList> response)
                                                                                                 {
                                                                                                     // On success both the adapter and the members field
                                                                                                     // take the body's list.
                                                                                                     if (response.isSuccessful()) {
                                                                                                         memberAdapter.setMembers(response.body().members);
                                                                                                         members = response.body().members;
                                                                                                     } else {
                                                                                                         // Any unsuccessful response shows an empty member
                                                                                                         // list; the members field keeps its earlier value.
                                                                                                         memberAdapter.setMembers(new ArrayList<Player>());
                                                                                                     }

                                                                                                     LoadingDialog.INSTANCE.hideProgress();
                                                                                                     searching = false;
                                                                                                     // Searches again only when the text changed while
                                                                                                     // this request was running.
                                                                                                     if (!text.equals(query))
                                                                                                         performSearch();
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onFailure(Call<MemberList> call, Throwable t)
                                                                                                 {
                                                                                                     // A failed request shows no error. Only the dialog
                                                                                                     // and flag are reset, and newer text is searched.
                                                                                                     LoadingDialog.INSTANCE.hideProgress();
                                                                                                     searching = false;
                                                                                                     if (!text.equals(query))
                                                                                                         performSearch();
                                                                                                 }
                                                                                             }
                        );
            }
        } else if ((text.length() > 2) && (searchType == TYPE_EVENT)) {
            // Event search reaches this branch only when the text has at least 3 characters.
            searching = true;
            LoadingDialog.INSTANCE.showProgress(rootLayout, getActivity(),getString(R.string.wait_load_fint_events).replace("{VAR}",text));
            ApiService.
                    INSTANCE.getApi().getEventsThatMatch(text, PaymentResultCodes.EVENT_SEARCH_PARAM, true, null).enqueue(new Callback<EventList>() {
                                                   @Override
                                                   public void onResponse(Call<EventList> call, Response<EventList> response) {
                                                       // With no else branch, an unsuccessful response
                                                       // keeps the previous events on screen, unlike the
                                                       // member and association searches, which empty their
                                                       // lists.
                                                       if (response.isSuccessful() ) {
                                                           eventAdapter.setEvents(response.body().events);
                                                           events = response.body().events;

                                                       }
                                                       LoadingDialog.INSTANCE.hideProgress();
                                                       // Clearing the flag first lets the retry below start
                                                       // its own request.
                                                       searching = false;
                                                       if (!text.equals(query))
                                                           performSearch();
                                                   }

                                                   @Override
                                                   public void onFailure(Call<EventList> call, Throwable t) {
                                                       // As with the other types, a failed request is
                                                       // retried for newer text.
                                                       LoadingDialog.INSTANCE.hideProgress();
                                                       searching = false;
                                                       if (!text.equals(query))
                                                           performSearch();
                                                   }
                                               }

            );



        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }
}

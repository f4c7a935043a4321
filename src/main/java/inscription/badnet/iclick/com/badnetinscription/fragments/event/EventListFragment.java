/*
 * Shows a searchable list of tournaments, filtered by a keyword, a selected ligue and an optional
 * radius around the device's location, and pages through the full list 20 at a time as the user
 * scrolls. onCreateView restores the saved keyword, ligue and eye state, attaches the listeners,
 * and then either searches, loads the first page or shows the session snapshot. Keyword, ligue and
 * radius changes all go through performSearch. A single loading flag together with searchPending
 * makes sure only one search or page request runs at a time and that any skipped search runs
 * afterwards. Location comes from Play services updates or, when the client cannot connect, from
 * the last passive fix. Every result goes through updateEvents, which keeps allEvents, the session
 * snapshot and the adapter's filtered list in step.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.event;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.events.EventActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.EventAdapter2;
import inscription.badnet.iclick.com.badnetinscription.model.SportHall;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.EventList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;
import inscription.badnet.iclick.com.badnetinscription.utils.GeoUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is registered on the Otto bus from onCreateView until onDestroyView, so bus events
 * reach manageLocationAndLaunchSearch while its view exists.
 */
public class EventListFragment extends KeyboardFragment {
    private TextInputLayout searchInput;
    /**
     * The list returned by the adapter's applyFilter, replaced after each update or toggle of the
     * eye icon.
     */
    private List<Tournament> displayedEvents;
    /**
     * The unfiltered result of the latest load or search. Its size is used as the offset for the
     * next page in loadEvents and loadMoreEvents.
     */
    private List<Tournament> allEvents;
    private EventAdapter2 eventAdapter;
    private Context context;
    private ListView eventList;
    /**
     * The item count at which the last page load was triggered, so that repeated scroll callbacks
     * at the same end of the list fetch only one page.
     */
    private int lastLoadedPosition;
    /**
     * Debounce delay between the last keystroke in the search box and the search it starts.
     */
    public static int DELAY_MS = 450;
    private Handler handler;
    private Runnable searchRunnable;
    /**
     * True while a performSearch or loadMoreEvents request is running. Either method refuses to
     * start another request while it is set.
     */
    private boolean loading;
    /**
     * Set when a search is skipped because a request is running. The running request runs it
     * once it finishes.
     */
    private boolean searchPending;
    /**
     * The keyword of the most recent performSearch call, including a skipped one. A finished
     * request compares it to the keyword it was sent with.
     */
    private String lastSearch;
    private RelativeLayout mainLayout;
    private ImageView eyeIcon;
    private ButtonIcoMoon clearButton;
    private SharedPreferences preferences;
    private com.google.android.gms.common.api.GoogleApiClient locationClient;
    private LocationRequest locationRequest;
    /**
     * Set once the settings check succeeds and fused updates are requested. Cleared when updates
     * are stopped or the radius returns to all km.
     */
    private boolean locationUpdating;
    /** Location updates were running when the screen paused, so onResume starts them again. */
    private boolean resumeLocationUpdates;
    private com.google.android.gms.location.LocationCallback locationCallback;
    /**
     * The location the current radius search uses. It is replaced only on the first fix, when the
     * device moves more than 70 km, or from the passive provider fallback.
     */
    private Location lastLocation;
    private RadioGroup ligueGroup;
    /**
     * The radius chosen last in the km radio group, so that re-selecting the same radius does not
     * start another location search. It is -1 for all km.
     */
    private int lastRadiusKm;

    String selectedLigue;
    private static String FILTER_KEY = "filterEvents";


    private boolean eventsHidden;
    /**
     * Search radius in km; -1 means no location filter. Its default of 0 marks a view that has not
     * yet been set up, and onCreateView turns that into -1.
     */
    private int radiusKm;

    /**
     * The given list becomes displayedEvents directly, and allEvents starts as a separate copy. A
     * null list gives an empty one.
     */
    public static EventListFragment newInstance(List<Tournament> displayableEvents, Context context){
        EventListFragment fragment = new EventListFragment();
        fragment.title = "events";
        fragment.context = context;

        if(displayableEvents == null){
            fragment.displayedEvents = new ArrayList<>();
        } else {
            fragment.displayedEvents = displayableEvents;
        }
        fragment.allEvents =  new ArrayList<>(fragment.displayedEvents);
        return  fragment;
    }

    /**
     * Removes the fused location updates when a callback exists. It leaves locationUpdating and
     * the Play services client untouched.
     */
    public void stopLocationUpdates() {
        if(locationCallback != null){
            com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(getActivity()).removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Only a positive radius starts a location search, so with all km selected (-1) nothing
     * happens.
     */
    public void searchNearby() {
        if(radiusKm != -1 && radiusKm > 0){
            manageLocationAndLaunchSearch(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_events, container, false);
        eventList = view.findViewById(R.id.list_event);
        searchInput = view.findViewById(R.id.search);
        mainLayout = view.findViewById(R.id.main_relative);
        eyeIcon = view.findViewById(R.id.icon_eye);
        clearButton = view.findViewById(R.id.button_clear);
        ligueGroup = view.findViewById(R.id.group_ligues);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is cleared only when present, so an empty box does not fire the text
                // watcher and start a debounced search.
                if(searchInput.getEditText().getText().length() > 0){
                    searchInput.getEditText().setText("");
                }
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        // The saved keyword is restored before the text watcher is added further down, so
        // restoring it does not start a debounced search on its own.
        searchInput.getEditText().setText(getSavedSearch());
        searchInput.getEditText().setSelection(searchInput.getEditText().getText().toString().length());

        // The saved ligue is checked before ligueGroup gets its listener, so the restore does not
        // trigger performSearch. Findviewswithtext with flag 1 matches the button's text, and the
        // ligue is selected only when exactly one button matches.
        selectedLigue = getSavedLigue();
        if(!selectedLigue.equals("")){
            ArrayList<View> elms = new ArrayList<View>();
            ligueGroup.findViewsWithText(elms, selectedLigue, 1);
            if(elms.size() == 1){
                RadioButton ligueElm = (RadioButton) elms.get(0);
                ligueElm.setChecked(true);
            }
        }

        ClientHolder.INSTANCE.getClient().register(this);

        final RadioGroup radioGroupKm = view.findViewById(R.id.groupKm);
        RadioButton allKm = view.findViewById(R.id.allKm);

        try{
            // When newInstance was given no context, the attached fragment's context is used. If
            // neither exists, no view is returned.
            if(context == null)
                context = getContext();
            preferences = context.getSharedPreferences(getString(inscription.badnet.iclick.com.badnetinscription.R.string.shared_preferences), Context.MODE_PRIVATE);
        } catch (NullPointerException e) {
            return null;
        }

        eventsHidden = readEyeState();
        // The eye toggle is offered only when a user is in the session.
        if(Session.INSTANCE.getUser() == null)
            eyeIcon.setVisibility(View.GONE);
        else
            eyeIcon.setVisibility(View.VISIBLE);

        if(eventsHidden)
            eyeIcon.setImageResource(R.drawable.ic_eye_blocked);
        else
            eyeIcon.setImageResource(R.drawable.ic_eye);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // On a fresh view the radius default of 0 becomes all km. The button is checked before the
        // group listener exists, so this does not trigger a search.
        if(radiusKm == 0){
            allKm.setChecked(true);
            radiusKm = -1;
        }
        // (All km... by default)

        radioGroupKm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching to all km stops location updates and calls performSearch(true). With
                // no keyword or ligue, that restores the session list instead of querying the
                // server.
                if(checkedId == R.id.allKm){
                        radiusKm = -1;
                        lastRadiusKm = -1;
                        locationUpdating = false;
                        if(locationCallback != null){
                            com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(getActivity()).removeLocationUpdates(locationCallback);
                        }
                        performSearch(true);
                        return;
                } else if(checkedId == R.id.hundred){
                    radiusKm = 100;
                    lastLoadedPosition = 0;
                } else if(checkedId == R.id.twoHundred){
                    // The twoHundred button maps to 250 km. Each radius choice resets the paging
                    // position.
                    radiusKm = 250;
                    lastLoadedPosition = 0;
                } else {
                    radiusKm = 500;
                    lastLoadedPosition = 0;
                }

                // Re-selecting the radius that is already active does nothing. A new radius goes
                // through manageLocationAndLaunchSearch, which searches once a location is known.
                if(lastRadiusKm == radiusKm) return;
                lastRadiusKm = radiusKm;
                manageLocationAndLaunchSearch(null);
            }
        });

        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEventVisibility();
            }
        });

        ligueGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radio_all_ligues){
                    selectedLigue = "";
                } else {
                    // The ligue sent to the server is the text of the checked radio button. The
                    // all-ligues button clears it to "".
                    selectedLigue = ((RadioButton) group.findViewById(checkedId)).getText().toString();
                }
                performSearch(false);
            }
        });

        if(eventAdapter == null){
            eventAdapter = new EventAdapter2(getActivity(), displayedEvents, getString(R.string.event_empty));
        }
        eventList.setAdapter(eventAdapter);

        searchInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: each keystroke cancels the queued search and posts it again 450 ms
                // later. For example, typing "abc" with 200 ms between keys runs one search, 450
                // ms after the "c".
                if(searchRunnable != null)
                    handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, DELAY_MS);
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 and empty items are never opened. The chosen tournament is passed to
                // EventActivity as JSON under "event".
                if(eventAdapter.getItem(position) == null || position == 0) return;
                Intent intent = new Intent(context, EventActivity.class);
                intent.putExtra("event", new com.google.gson.Gson().toJson(eventAdapter.getItem(position)));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        });

        eventList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A page is fetched only when the list already holds events and the last item is
                // visible. For example, first=10, visible=10, total=20 gives visibleMax 20; with
                // all km selected and lastLoadedPosition not already 20, one page loads. Later
                // callbacks at 20 are ignored until the list grows.
                if(allEvents == null || allEvents.size() == 0) return;
                int visibleMax = firstVisibleItem + visibleItemCount;
                if(visibleMax == totalItemCount) {
                    if(lastLoadedPosition != visibleMax && radiusKm == -1){
                        lastLoadedPosition = visibleMax;
                        loadMoreEvents();
                    } else if(radiusKm != -1){
                        lastLoadedPosition = 0;
                    }
                }
            }

            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
        });

        eventList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the keyboard. Returning false lets the list still handle
                // scrolling and clicks.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getEditText().getWindowToken(), 0);

                return false;
            }
        });

        // The text watcher reads handler and searchRunnable, so these must exist before the user
        // can type.
        handler = new Handler();
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                performSearch(false);
            }
        };

        // A restored keyword or ligue forces all km and searches at once. Otherwise the first page
        // is fetched when there is no snapshot, or when the displayed list and the box are both
        // empty; in every other case the session snapshot is shown again.
        if(!searchInput.getEditText().getText().toString().isEmpty() || !selectedLigue.equals("")){
            allKm.setChecked(true);
            radiusKm = -1;
            performSearch(false);
        } else {
            //From memory session
            if(Session.INSTANCE.getEventSnapshot() == null){
                loadEvents();
            } else if((displayedEvents == null || displayedEvents.isEmpty()) && searchInput.getEditText().getText().toString().length() == 0) {
                loadEvents();
            } else {
                updateEvents(Session.INSTANCE.getEventSnapshot());
            }
        }
        return view;
    }

    @Subscribe
    public void manageLocationAndLaunchSearch(final SportHall hall) {
        if (locationClient == null) {
            locationClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(new com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle arg0) {
                            try {
                                requestLocationUpdates(context);
                            } catch (NullPointerException e){}
                        }

                        @Override
                        public void onConnectionSuspended(int arg0) {
                        }
                    })
                    .addOnConnectionFailedListener(new com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(com.google.android.gms.common.ConnectionResult arg0) {
                            // Without Google Play services the search takes the LocationManager's
                            // last position, once the permission is granted.
                            if (androidx.core.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // The permission is requested and the search stops here. Nothing
                                // in this method resumes it after the permission is granted.
                                androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                                return;
                            }
                            // The passive provider's last fix is used once, without updates.
                            // Without a fix, an info snackbar is shown.
                            Location last = ((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER);
                            if (last != null) {
                                lastLocation = last;
                                performSearch(false);
                                return;
                            }
                            try {
                                LoadingDialog.INSTANCE.showInfoSnackbar(getContext(), mainLayout, getString(R.string.error_no_location));
                            } catch (IllegalStateException e){}
                        }
                    })
                    .addApi(com.google.android.gms.location.LocationServices.API).build();
            locationClient.connect();
        } else {
            if (locationClient.isConnected()) {
                try {
                    if (locationUpdating) {
                        performSearch(false);
                    } else {
                        requestLocationUpdates(context);
                        if (lastLocation != null)
                            performSearch(false);
                    }
                } catch (NullPointerException e){}
            } else {
                locationClient.reconnect();
            }
        }
    }

    private void requestLocationUpdates(Context context) {
        // Updates every second at most. The settings check below must succeed before the updates
        // are actually requested.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(100);

        // Without fine location permission, only the permission request is made and no updates
        // start.
        if (androidx.core.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},10);
            return;
        }

        // The callback is created once and reused, so stopLocationUpdates can remove the same
        // instance it registered.
        if(locationCallback == null){
            locationCallback = new com.google.android.gms.location.LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    List<Location> locationList = locationResult.getLocations();
                    if (locationList.size() > 0) {
                        // Only the newest fix of each batch is used. A fix at exactly 0,0 is
                        // ignored.
                        Location location = locationList.get(locationList.size() - 1);

                        if (location.getLatitude() == 0 && location.getLongitude() == 0)
                            return;

                        if(lastLocation != null){
                            // Only search again once the user has moved more than 70 km
                            double distanceKm = GeoUtils.distanceKm(lastLocation.getLatitude(), lastLocation.getLongitude(), location.getLatitude(), location.getLongitude());
                            // Distance is measured from the location last searched with, not from
                            // the last fix. For example, two fixes each 40 km further on trigger
                            // no search after the first, but a search after the second, which is
                            // 80 km from the searched point.
                            if(distanceKm > 70.0){
                                lastLocation = location;
                                performSearch(false);
                            }
                        } else {
                            lastLocation = location;
                            performSearch(false);
                        }
                    }
                }
            };
        }

        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Checks the device's location settings against the request. Updates start only on
        // SUCCESS; RESOLUTION_REQUIRED shows the settings dialog through the activity.
        com.google.android.gms.common.api.PendingResult<com.google.android.gms.location.LocationSettingsResult> result = com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(locationClient, builder.build());
        result.setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {
            @Override
            public void onResult(com.google.android.gms.location.LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        try {
                            // Either fine or coarse permission is enough here. A detached fragment
                            // (null activity) ends the check.
                            if ((androidx.core.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (androidx.core.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                                return;
                        } catch (NullPointerException e) {
                            return;
                        }

                        locationUpdating = true;
                        // Updates are delivered on the looper of the thread running this callback.
                        com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(getActivity()).requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                        return;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(getActivity(), 1);
                        } catch (IntentSender.SendIntentException | NullPointerException e) {
                        }
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Reuses a copy of the session matches when there are some. Otherwise it fetches the first page
     * of 20 starting at allEvents.size(). A failed or unsuccessful response shows an empty list.
     */
    private void loadEvents() {
        if (Session.INSTANCE.getMatches() == null || Session.INSTANCE.getMatches().isEmpty()) {
            if(allEvents == null)
                allEvents = new ArrayList<>();

            LoadingDialog.INSTANCE.showProgress(mainLayout, context, getString(R.string.wait_load_events));
            // Requests 20 events starting at offset allEvents.size(), filtered by the current
            // ligue.
            ApiService.INSTANCE.getApi().getEvents(allEvents.size(), 20, PaymentResultCodes.EVENT_SEARCH_PARAM, selectedLigue).enqueue(new Callback<EventList>() {
                @Override
                public void onResponse(Call<EventList> call, Response<EventList> response) {
                    LoadingDialog.INSTANCE.hideProgress();

                    if(response.isSuccessful()){
                        // The page is stored as the session matches, so later empty-criteria
                        // searches and new views reuse it without fetching again.
                        Session.INSTANCE.setMatches(response.body().events);
                        updateEvents(response.body().events);
                    } else {
                        updateEvents(new ArrayList<Tournament>());
                    }
                }

                @Override
                public void onFailure(Call<EventList> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                    updateEvents(new ArrayList<Tournament>());
                }
            });
        } else {
            // A copy is passed so that replacing allEvents later does not share the session list.
            updateEvents(new ArrayList<>(Session.INSTANCE.getMatches()));
        }
    }

    /**
     * Saved with commit, so the values are written before the method returns. The ligue is stored
     * only when it is not null.
     */
    private void saveSearchPreferences(){
        if(context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(getString(inscription.badnet.iclick.com.badnetinscription.R.string.shared_preferences), Context.MODE_PRIVATE).edit();

        editor.putString("search", searchInput.getEditText().getText().toString());
        if(selectedLigue != null)
            editor.putString("ligue", selectedLigue);
        editor.commit();
    }

    /**
     * Returns "" when there is no context or no saved keyword, which onCreateView treats as no
     * restored search.
     */
    private String getSavedSearch(){
        if(context == null) return "";
        SharedPreferences editor = context.getSharedPreferences(getString(inscription.badnet.iclick.com.badnetinscription.R.string.shared_preferences), Context.MODE_PRIVATE);
        editor.edit();
        return editor.getString("search", "");
    }

    private String getSavedLigue(){
        if(context == null) return "";
        SharedPreferences editor = context.getSharedPreferences(getString(inscription.badnet.iclick.com.badnetinscription.R.string.shared_preferences), Context.MODE_PRIVATE);
        editor.edit();
        return editor.getString("ligue", "");
    }

    /**
     * Every call first records the keyword and saves the criteria. If the fragment is detached,
     * saving throws IllegalStateException and the search is dropped. With no keyword, no radius
     * and no ligue, the list is restored or reloaded locally; otherwise one request is sent. The
     * server call depends on whether a radius is set and whether there is a keyword.
     */
    private void performSearch(boolean loadPreviousList) {
        final String keyword = searchInput.getEditText().getText().toString();

        lastSearch = keyword;
        try {
            saveSearchPreferences();
        } catch(IllegalStateException e){
            return;
        }

        // The skipped search is marked pending and the request still running runs it again once
        // it finishes, so a skipped call is not lost.
        if(loading) {
            searchPending = true;
            return;
        }

        // The no-criteria path: loadPreviousList (from switching to all km) shows the session
        // matches. Otherwise a copy of the matches is shown, or, when there are none, the list is
        // emptied and the first page is fetched through loadMoreEvents.
        if (keyword.isEmpty() && radiusKm == -1 && (selectedLigue == null || selectedLigue.equals(""))) {
            if(loadPreviousList){
                if(eventAdapter != null) {
                    //restore previous event list
                    updateEvents(Session.INSTANCE.getMatches());
                }
            } else if(Session.INSTANCE.getMatches() != null && !Session.INSTANCE.getMatches().isEmpty()) {
                updateEvents(new ArrayList<>(Session.INSTANCE.getMatches()));
            } else {
                updateEvents(new ArrayList<Tournament>());
                loadMoreEvents();
            }
            return;
        }

        // Set before the request is built so that any performSearch or loadMoreEvents call
        // arriving meanwhile is deferred.
        loading = true;
        Call<EventList> call = null;
        if (radiusKm == -1) {
            LoadingDialog.INSTANCE.showProgress(mainLayout, context, getString(R.string.wait_load_fint_events).replace("{VAR}", keyword));
            if (keyword.isEmpty()) {
                call = ApiService.INSTANCE.getApi().getEventsThatMatch(keyword, PaymentResultCodes.EVENT_SEARCH_PARAM, false, selectedLigue);
            } else {
                call = ApiService.INSTANCE.getApi().getEventsThatMatch(keyword, PaymentResultCodes.EVENT_SEARCH_PARAM, true, selectedLigue);
            }
        } else {
            // With a radius but no fix yet, no request is made and the flag is released. The
            // location callback calls performSearch again once a fix arrives.
            if (lastLocation == null) {
                loading = false;
                return;
            }

            if (keyword.isEmpty()) {
                LoadingDialog.INSTANCE.showProgress(mainLayout, context, getString(R.string.wait_load_fint_events_location).replace("{VAR}", String.valueOf(radiusKm)));
                call = ApiService.INSTANCE.getApi().getEventsWithLocation(PaymentResultCodes.EVENT_SEARCH_PARAM, lastLocation.getLatitude(), lastLocation.getLongitude(), radiusKm, selectedLigue);
            } else {
                LoadingDialog.INSTANCE.showProgress(mainLayout, context, getString(R.string.wait_load_fint_events_location).replace("{VAR1}", String.valueOf(radiusKm)).replace("{VAR2}", keyword));
                call = ApiService.INSTANCE.getApi().getEventsThatMatchWithLocation(searchInput.getEditText().getText().toString(), PaymentResultCodes.EVENT_SEARCH_PARAM, lastLocation.getLatitude(), lastLocation.getLongitude(), radiusKm, selectedLigue);
            }
        }

        call.enqueue(new Callback<EventList>() {
            @Override
            public void onResponse(Call<EventList> call, Response<EventList> response) {
                if(response.isSuccessful()){
                    updateEvents(response.body().events);
                } else {
                    updateEvents(new ArrayList<Tournament>());
                }

                LoadingDialog.INSTANCE.hideProgress();
                // Loading must be false before the re-run below; otherwise the new performSearch
                // would only mark itself pending again.
                loading = false;

                // The search criteria changed while the request was running
                if (searchPending || !lastSearch.equals(keyword)) {
                    searchPending = false;
                    performSearch(false);
                }

            }

            @Override
            public void onFailure(Call<EventList> call, Throwable t) {
                updateEvents(new ArrayList<Tournament>());

                LoadingDialog.INSTANCE.hideProgress();
                loading = false;
                runPendingSearch();
            }
        });
    }

    /**
     * Fetches the next page of 20 at offset allEvents.size() and appends it. A non-empty keyword
     * or a running request stops it.
     */
    private void loadMoreEvents(){
        if(!searchInput.getEditText().getText().toString().isEmpty()){
            return;
        }

        if(loading) return;
        loading = true;

        LoadingDialog.INSTANCE.showProgress(mainLayout, context, getString(R.string.wait_load_events_next));
        ApiService.INSTANCE.getApi().getEvents(allEvents == null ? 0 : allEvents.size(), 20, PaymentResultCodes.EVENT_SEARCH_PARAM, selectedLigue).enqueue(new Callback<EventList>() {
            @Override
            public void onResponse(Call<EventList> call, Response<EventList> response) {
                LoadingDialog.INSTANCE.hideProgress();
                loading = false;
                if(response.isSuccessful()){
                    // An empty page ends paging for now. The flag is already cleared, so a
                    // deferred search can still run.
                    if(response.body().events.size() == 0) {
                        runPendingSearch();
                        return;
                    }
                    List<Tournament> tmp = new ArrayList<>();
                    if(allEvents != null)
                        tmp.addAll(allEvents);
                    tmp.addAll(response.body().events);
                    updateEvents(tmp);
                    // The merged list is also stored as the session matches, so going back to no
                    // criteria shows every loaded page.
                    Session.INSTANCE.setMatches(new ArrayList<>(tmp));

                }
                runPendingSearch();
            }

            @Override
            public void onFailure(Call<EventList> call, Throwable t) {
                LoadingDialog.INSTANCE.hideProgress();
                loading = false;
                runPendingSearch();
            }
        });
    }

    /**
     * Runs a search that was deferred while a request was in flight, clearing the mark first so it
     * runs once.
     */
    private void runPendingSearch() {
        if (searchPending) {
            searchPending = false;
            performSearch(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops updates before the view goes, since the location callback would otherwise call
        // performSearch on a view that no longer exists. An IllegalArgumentException from
        // unregistering is ignored.
        stopLocationUpdatesAndDisconnect();
        super.onDestroyView();

        try {
            ClientHolder.INSTANCE.getClient().unregister(this);
        } catch (IllegalArgumentException e){}

    }

    @Override
    public void onPause() {
        super.onPause();
        // Remembers whether updates were running before they are stopped, so onResume can restart
        // them.
        resumeLocationUpdates = locationUpdating;
        stopLocationUpdatesAndDisconnect();
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts location search only when it was active at pause. searchNearby also needs a
        // positive radius.
        if (resumeLocationUpdates) {
            resumeLocationUpdates = false;
            searchNearby();
        }
    }

    /**
     * Disconnects the client but keeps the object, so the next manageLocationAndLaunchSearch call
     * reconnects it instead of building a new one.
     */
    protected void stopLocationUpdatesAndDisconnect() {
        stopLocationUpdates();
        locationUpdating = false;
        if (locationClient != null) {
            if (locationClient.isConnected()) {
                locationClient.disconnect();
            }
        }
    }

    private void saveEyeState(boolean value){
        preferences.edit().putBoolean(FILTER_KEY, value).commit();
    }

    private boolean readEyeState(){
        return preferences.getBoolean(FILTER_KEY, false);
    }

    /**
     * Flips the eye state, persists it and re-filters the current unfiltered list through the
     * adapter without contacting the server.
     */
    private void toggleEventVisibility() {
        if(eventsHidden){
            eventsHidden = false;
            eyeIcon.setImageResource(R.drawable.ic_eye);
        } else {
            eventsHidden = true;
            eyeIcon.setImageResource(R.drawable.ic_eye_blocked);
        }
        saveEyeState(eventsHidden);
        this.displayedEvents = eventAdapter.applyFilter(allEvents);
    }

    private void updateEvents(List<Tournament> newEventList) {
        // A null list is ignored, which leaves the current list showing. Otherwise allEvents gets
        // a copy, the session snapshot gets the list itself, and the adapter filters it into
        // displayedEvents.
        if(newEventList == null) return;
        allEvents = new ArrayList<>(newEventList);
        Session.INSTANCE.setEventSnapshot(newEventList);
        this.displayedEvents = eventAdapter.applyFilter(newEventList);
    }
}

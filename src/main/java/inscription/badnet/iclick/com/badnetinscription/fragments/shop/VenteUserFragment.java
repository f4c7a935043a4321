/*
 * Lets the seller choose who a sale is for: a member found through getFedemembers, or the IC or
 * training mode from two buttons. Each choice goes to AddVenteActivity.showUserFragment, with the
 * member's licence or the mode constant. Typing in the search field schedules searchUsers after a
 * pause. searchUsers keeps at most one request running and, when it ends, runs again if the text
 * changed meanwhile. The loading flag and lastQuery carry that state from one call to the next.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.shop;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddVenteActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.MemberAdapter;
import inscription.badnet.iclick.com.badnetinscription.fragments.event.EventListFragment;
import inscription.badnet.iclick.com.badnetinscription.model.MemberList;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VenteUserFragment extends KeyboardFragment {

    private RelativeLayout mainRelative;
    /**
     * Last successful result list. Item taps index into it, because the adapter was given the same
     * list.
     */
    private List<Player> users;
    private AddVenteActivity activity;
    private ListView itemList;
    private MemberAdapter adapter;
    private Runnable searchRunnable;
    private Handler handler;
    private TextInputLayout search;
    /**
     * True while a request is running. It blocks new requests, so responses cannot arrive out of
     * order.
     */
    private boolean loading;
    /**
     * Newest text seen by searchUsers. It is updated even when a request is already running, so
     * the callback can tell that its results are stale.
     */
    private String lastQuery;
    private Button icButton;
    private Button trainingButton;


    /**
     * The activity is kept from this factory, or taken from getActivity() after recreation, and used
     * for every callback.
     */
    public static VenteUserFragment newInstance(AddVenteActivity activity) {
        VenteUserFragment instance = new VenteUserFragment();
        instance.activity = activity;
        return instance;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View layout = inflater.inflate(R.layout.content_add_vente_user, container, false);
        if (activity == null) {
            activity = (AddVenteActivity) getActivity();
        }

        itemList = layout.findViewById(R.id.list_items);
        mainRelative = layout.findViewById(R.id.main_relative);
        search = layout.findViewById(R.id.search);
        icButton = layout.findViewById(R.id.button_ic);
        trainingButton = layout.findViewById(R.id.button_training);

        // The list stays empty until the first search returns and setMembers is called.
        adapter = new MemberAdapter(getContext(), null);
        itemList.setAdapter(adapter);

        trainingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showUserFragment(PaymentResultCodes.MODE_TRAINING);
            }
        });
        icButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showUserFragment(PaymentResultCodes.MODE_IC);
            }
        });
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.getItem(position) != null) {
                    // showUserFragment takes either a mode constant, as in the two buttons above,
                    // or a member's licence, as here.
                    activity.showUserFragment(users.get(position).licence);
                }
            }
        });
        // Created in onCreateView, so it posts searchRunnable to the thread that builds the view.
        handler = new Handler();
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                searchUsers();
            }
        };
        search.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: search only once typing has paused
                if (searchRunnable != null) {
                    handler.removeCallbacks(searchRunnable);
                }
                // Each keystroke pushes the search back by EventListFragment.DELAY_MS, so only the
                // last change within that span starts a search.
                handler.postDelayed(searchRunnable, EventListFragment.DELAY_MS);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return layout;
    }

    /**
     * Reads the field's current text instead of taking a parameter, so a rerun always searches the
     * newest text. Example: "du" is sent. While it runs the user types "dup", and the debounced
     * call only records lastQuery and returns. When the "du" response arrives its results are
     * shown, the two strings differ, and a new request for "dup" starts.
     */
    public void searchUsers() {
        final String query = search.getEditText().getText().toString();
        lastQuery = query;
        // Returning here leaves the new text in lastQuery for the running request's callback to
        // pick up.
        if (loading) return;
        loading = true;
        ApiService.INSTANCE.getApi().getFedemembers(query, "1").enqueue(new Callback<MemberList>() {
            @Override
            public void onResponse(Call<MemberList> call, Response<MemberList> response) {
                if (response.isSuccessful()) {
                    users = response.body().members;
                    adapter.setMembers(users);
                } else {
                    // An HTTP error empties the list, while a network failure below leaves the
                    // previous results on screen.
                    adapter.setMembers(new ArrayList<Player>());
                }
                LoadingDialog.INSTANCE.hideProgress();
                // Cleared before the query check; otherwise the nested searchUsers call would stop
                // at the loading test and the newer text would never be searched.
                loading = false;
                // Search again if the query changed while waiting
                if (!query.equals(lastQuery)) {
                    searchUsers();
                }
            }

            @Override
            public void onFailure(Call<MemberList> call, Throwable t) {
                LoadingDialog.INSTANCE.hideProgress();
                loading = false;
                // Text typed while this request was running was skipped: search it now
                if (!query.equals(lastQuery)) {
                    searchUsers();
                }
            }
        });
    }
}

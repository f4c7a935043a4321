/*
 * Shows one ranking page: the players returned by the top endpoint for an age category, a page
 * position, a search text and a league, with each row opening a member search for that player.
 * Filters arrive through newInstance both as fields and as arguments, and onCreate reads the
 * arguments back so a fragment recreated by the system has them too. The player list is kept
 * across state saves through Session's temp object store rather than the Bundle, and the view
 * loads from the network only when no list is available. The hosting page calls loadPlayers to
 * rerun the query with new text.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.top;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.PlayerListAdapter2;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.search.SearchActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.club2.SearchFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopResultFragment extends KeyboardFragment {
    private ListView listView;
    private RelativeLayout mainLayout;

    private PlayerListAdapter2 adapter;

    /**
     * List backing the adapter; each successful load replaces it as a whole rather than appending.
     */
    private List<Participant> players;
    /**
     * Pager position from the host, 0, 1 or 2, sent as the second argument of the top request.
     */
    private int pageIndex;
    private String ageCategory;private String query;
    private String ligue;

    public static TopResultFragment newInstance(String catage, int position, String query, String ligue){
        TopResultFragment f = new TopResultFragment();
        f.ageCategory = catage;
        f.pageIndex = position;
        f.players = new ArrayList<>();
        f.query = query;
        f.ligue = ligue;
        Bundle args = new Bundle();
        args.putString("catage", catage);
        args.putInt("position", position);
        args.putString("query", query);
        args.putString("ligue", ligue);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list goes to Session under the activity class name, and only the int id returned
        // goes into the Bundle; onCreateView uses that id to get the list back.
        outState.putInt("playersid", Session.INSTANCE.putTempObject(players, (getActivity().getClass().toString())));
        // Saved on its own because loadPlayers can change the query after the arguments were
        // written.
        outState.putString("query", query);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            ageCategory = args.getString("catage");
            pageIndex = args.getInt("position");
            query = args.getString("query");
            ligue = args.getString("ligue");
        }
        if (savedInstanceState != null) {
            // A saved query overrides the argument query, keeping the last text passed to
            // loadPlayers.
            query = savedInstanceState.getString("query", query);
        }
        // A fragment recreated by the system skips newInstance, so the list is created here.
        if (players == null) {
            players = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_top_result, container, false);
        listView = view.findViewById(R.id.list_event);
        mainLayout = (RelativeLayout) view.findViewById(R.id.main_relative);

        // The adapter starts on the current list; after a restore it is switched to the list from
        // Session below.
        adapter = new PlayerListAdapter2(getActivity(), players,false, true);
        adapter.tocterSearching = true;
        adapter.setPlayers(players);
        listView.setAdapter(adapter);

        if(savedInstanceState != null){
            players =(List<Participant>) Session.INSTANCE.takeTempObject(getActivity().getClass().toString(), savedInstanceState.getInt("playersid"));
            adapter.setPlayers(players);
        }

        // Loads from the network only when nothing is shown, e.g. on first creation or when the
        // restored list is empty or null.
        if(players==null || players.size() ==0) {
            loadPlayers(query);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(adapter.getItem(position) == null){
                    return;
                }

                // List rows are offset by one from players: row 1 is players[0].
                Participant participant = players.get(position - 1);

                if(participant == null){
                    return;
                }


                Player member = participant.getMember();

                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                searchIntent.putExtra("searchtype", SearchFragment.TYPE_MEMBER);
                // The member is serialised to JSON with Gson and sent with the TYPE_MEMBER search
                // type.
                searchIntent.putExtra("member", new Gson().toJson(member));
                startActivity(searchIntent);

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so scrolling and row clicks still
                // work after the keyboard is hidden.
                return false;
            }
        });

        return view;
    }





    public void loadPlayers(String query){
        // Stored first so a later state save keeps the text of the latest request.
        this.query = query;
        BaseActivity activity = (BaseActivity) getActivity();
        // The dialog is hidden in both callbacks, so it closes whether the request succeeds,
        // returns an error status or fails.
        LoadingDialog.INSTANCE.showProgress(activity.rootLayout, getActivity(), getString(R.string.wait_load_matchs));



        List<Participant> lastList = players;

        // Sends the age category, the page position, a fixed 0, the text and the league; on
        // Android, Retrofit delivers this callback on the main thread, so the adapter is updated
        // directly.
        ApiService.INSTANCE.getApi().getTopForCatageAndGender(ageCategory,  pageIndex, 0, query, ligue).enqueue(new Callback<PlayerList>() {
            @Override
            public void onResponse(Call<PlayerList> call, Response<PlayerList> response) {
                // A non-success status leaves the previous list shown.
                if(response.isSuccessful()){
                    players = response.body().players;
                    adapter.setPlayers(players);
                }

                LoadingDialog.INSTANCE.hideProgress();

            }

            @Override
            public void onFailure(Call<PlayerList> call, Throwable t) {
                LoadingDialog.INSTANCE.hideProgress();
            }
        });

    }

}

/*
 * Lists a club's players and loads them from the API in pages as the user scrolls. The association
 * and any player list come from newInstance or saved state (association as JSON, players through
 * the Session temporary-object store). If no players are held, onCreateView requests the first
 * page and builds a PlayerListAdapter2 over playerList.players when it answers. Scrolling to the
 * last row calls loadMorePlayers, which requests the next page with the current player count as
 * offset and appends it through the adapter, guarded by the loading flag and lastLoadedPosition.
 * Tapping a player opens its member view in SearchActivity.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.PlayerListAdapter2;
import inscription.badnet.iclick.com.badnetinscription.activity.search.SearchActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Association;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.fragments.club2.SearchFragment;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClubDetailsFragment extends KeyboardFragment{

    private ListView listView;
    private Association association;
    private PlayerListAdapter2 adapter;
    private PlayerList playerList;
    /**
     * True while a page request from loadMorePlayers is in flight; cleared in both callbacks so a
     * later scroll can request again.
     */
    private boolean loading;
    private RelativeLayout relativeLayout;
    /**
     * Total row count at which the last page request was made; it starts at 0, so an empty list
     * reporting 0 rows does not trigger a load.
     */
    private int lastLoadedPosition;


    /**
     * asso must be non-null because its name and numAsso are read in onCreateView; pl may be null,
     * in which case an empty PlayerList is created there.
     */
    public static ClubDetailsFragment newInstance(Association asso, PlayerList pl){
        ClubDetailsFragment eaf = new ClubDetailsFragment();
        eaf.association = asso;
        eaf.playerList = pl;
        return eaf;
    }


    /**
     * Each instance, including ones the system recreates, registers itself with the client bus
     * from the constructor.
     */
    public ClubDetailsFragment(){
        ClientHolder.INSTANCE.getClient().register(this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();

        outState.putString("asso", gson.toJson(this.association));
        // With no list nothing is saved, and onCreateView reads the missing key as -1 and keeps
        // its own list.
        if(this.playerList != null) {
            outState.putInt("playersid", Session.INSTANCE.putTempObject(this.playerList.players, this.getClass().toString()));
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tocter,container, false);

        this.listView = (ListView) v.findViewById(R.id.list_sportshall);
        this.relativeLayout = (RelativeLayout) v.findViewById(R.id.relative);
        Gson gson = new Gson();

        if(this.playerList == null){
            this.playerList = new PlayerList();
        }

        if(savedInstanceState != null){
            // Unlike the list, the association is always replaced from the Bundle when one is
            // given.
            association = gson.fromJson(savedInstanceState.getString("asso"), Association.class);
            if(savedInstanceState.getInt("playersid", -1) != -1){
                // The Session store hands back a plain object, hence the unchecked cast to the
                // participant list saved under the same class-name string.
                this.playerList = new PlayerList((List<Participant>) Session.INSTANCE.takeTempObject(
                        this.getClass().toString(), savedInstanceState.getInt("playersid")));
            }

        }
        // Only a null or empty list triggers a request; a list that already has players is shown
        // without contacting the server.
        if(this.playerList.players == null || this.playerList.players.size() == 0) {
            if(this.playerList.players == null) {
                this.playerList.players = new ArrayList<>();
            }

            String titleWait = getString(R.string.wait_load_club_players);
            titleWait = titleWait.replace("{VAR}", association.name);

            // The second argument is the offset, here the current size, 0.
            Call<PlayerList> call = ApiService.INSTANCE.getApi().getPlayersForClub(association.numAsso, this.playerList.players.size());

            LoadingDialog.INSTANCE.showProgress(this.relativeLayout, getContext(), titleWait);

            call.enqueue(new Callback<PlayerList>() {
                @Override
                public void onResponse(Call<PlayerList> call, Response<PlayerList> response) {
                    // If the fragment was detached before the answer arrives, all UI work is
                    // skipped.
                    if (getActivity() != null) {
                        if(response.isSuccessful()) {
                            // A failed response adds nothing, but the adapter is still created so
                            // the list has one.
                            playerList.players.addAll(response.body().players);
                        }

                        // The adapter is built over playerList.players itself, and loadMorePlayers
                        // takes its offset from that list's size, so paging depends on appended
                        // pages ending up in this list.
                        adapter = new PlayerListAdapter2(getActivity(), playerList.players, false, true);
                        listView.setAdapter(adapter);
                        LoadingDialog.INSTANCE.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<PlayerList> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        }
        else{
            adapter = new PlayerListAdapter2(getActivity(), this.playerList.players, false, true);
            listView.setAdapter(adapter);

        }

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A row without a player gives null here and the tap is ignored.
                Participant p = (Participant) adapter.getItem(i);
                if(p == null){
                    return;
                }
                // Inside SearchActivity the member is shown in place; from any other host a new
                // SearchActivity is started with the member type and the member as JSON.
                if(getActivity() instanceof SearchActivity){
                    ((SearchActivity)getActivity()).showMemberFragment(p);
                }
                else {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("searchtype", SearchFragment.TYPE_MEMBER);
                    intent.putExtra("member", new Gson().toJson(p.member));
                    getActivity().startActivity(intent);
                }

            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The arguments are first visible row, visible count and total rows; 10 + 8
                // against 18 total means the bottom is on screen. Comparing with
                // lastLoadedPosition stops repeated onScroll calls at the same total from firing
                // more requests; once a page is appended the total grows and the next bottom
                // triggers again.
                int lastItem = i + i1;
                if(lastItem == i2){
                    if(lastLoadedPosition != lastItem) {
                        lastLoadedPosition= lastItem;
                        loadMorePlayers();
                    }
                }
            }
        });

        return v;
    }

    /**
     * Returns at once while a request is pending, so overlapping scroll events cannot fetch the
     * same offset twice.
     */
    private void loadMorePlayers(){
        if(this.loading){
            return;
        }
        this.loading = true;

        String titleWait = getString(R.string.wait_load_club_players);
        titleWait = titleWait.replace("{VAR}", association.name);

        // The offset is the number of players already held, so each request continues after the
        // last loaded row.
        Call<PlayerList> call = ApiService.INSTANCE.getApi().getPlayersForClub(association.numAsso, this.playerList.players.size());

        LoadingDialog.INSTANCE.showProgress(this.relativeLayout, getContext(), titleWait);
        call.enqueue(new Callback<PlayerList>() {
            @Override
            public void onResponse(Call<PlayerList> call, Response<PlayerList> response) {
                if (getActivity() != null) {
                    if(response.isSuccessful()) {
                        // On failure nothing is appended, and since lastLoadedPosition already
                        // equals the current total, no new request is made until the total
                        // changes.
                        adapter.appendPlayers(response.body().players);
                    }
                    LoadingDialog.INSTANCE.hideProgress();
                }
                // Cleared even when the fragment is detached so the guard does not stay set.
                loading = false;
            }

            @Override
            public void onFailure(Call<PlayerList> call, Throwable t) {
                LoadingDialog.INSTANCE.hideProgress();
                loading = false;
            }
        });
    }

}

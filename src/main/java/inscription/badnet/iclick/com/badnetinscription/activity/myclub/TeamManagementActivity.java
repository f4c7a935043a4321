/*
 * Lets the user choose players for one team from the members of its club, shown with a dialog
 * theme. The team, the players already chosen and an optional member list arrive as JSON intent
 * extras. When no members are supplied, they are fetched for the team's club before the list
 * adapter is built. Text typed in the search field filters that adapter, and closing returns the
 * adapter's current selection as JSON under "wplayers". showError and hideError slide a message in
 * and out of view.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.myclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.TeamMembersAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.MemberList;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeamManagementActivity extends BaseActivity {


    private Team team;
    /**
     * Players chosen so far; its players list is handed to the adapter when the adapter is built
     * and is overwritten with the adapter's selection on close.
     */
    private PlayerList selectedPlayers;
    private TextInputLayout searchLayout;
    private ListView playerListView;
    private TeamMembersAdapter playersAdapter;
    private RelativeLayout rootLayout5;
    private TextView titleText;
    private TextView errorText;

    /**
     * Club members shown in the list; falls back to an empty MemberList when no extra is given.
     */
    private MemberList members;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the layout inflated below.
        setTheme(R.style.DrawDoubleDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_management);
        FontIcon close = (FontIcon)findViewById(R.id.icon_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Gson gson = new Gson();
                // While members are still loading there is no adapter, so the result is RESULT_OK
                // with no "wplayers" extra.
                if (playersAdapter!=null) {
                    selectedPlayers.players = playersAdapter.getSelectedPlayers();
                    intent.putExtra("wplayers", gson.toJson(selectedPlayers));
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        rootLayout5 = (RelativeLayout)findViewById(R.id.relative);
        playerListView = (ListView)findViewById(R.id.player_listview);
        titleText = (TextView)findViewById(R.id.title_team);
        errorText = (TextView)findViewById(R.id.error_tv);
        searchLayout = (TextInputLayout)findViewById(R.id.search);
        members = new MemberList();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent = getIntent();
        if (intent!=null){
            Gson gson = new Gson();
            selectedPlayers = gson.fromJson(intent.getStringExtra("players"), PlayerList.class);
            team = gson.fromJson(intent.getStringExtra("team"), Team.class);
            members = gson.fromJson(intent.getStringExtra("members"), MemberList.class);
        }

        // Missing extras fall back to empty holders so the adapter construction below never
        // receives a null PlayerList or MemberList.
        if (selectedPlayers==null){
            selectedPlayers = new PlayerList(new ArrayList<>());
        }
        if (members==null){
            members = new MemberList();
        }

        // A team is required for the title, the club lookup and the adapter, so without one the
        // activity ends at once with RESULT_CANCELED.
        if (team==null) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        titleText.setText(team.getLabel());

        // Supplied members are used as they are; only an absent or empty list triggers the fetch
        // by the team's numAsso.
        if (members.members==null || members.members.isEmpty()) {
            String loadingText = getString(R.string.wait_load_club_players).replace("{VAR}",team.name);
            LoadingDialog.INSTANCE.showProgress(rootLayout5, TeamManagementActivity.this, loadingText);
            ApiService.INSTANCE.getApi().getMembersForClub(team.numAsso).enqueue(new Callback<MemberList>() {
                @Override
                public void onResponse(Call<MemberList> call, Response<MemberList> response) {
                    if (response.isSuccessful()) {
                        // An empty MemberList may carry a null members list, so one is created
                        // before the response is appended.
                        if (members.members==null) {
                            members.members = new ArrayList<>();
                        }
                        members.members.addAll(response.body().members);
                    }
                    playersAdapter = new TeamMembersAdapter(TeamManagementActivity.this, members.members, selectedPlayers.players, team.id, rootLayout5);
                    playerListView.setAdapter(playersAdapter);
                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<MemberList> call, Throwable t) {
                    // The adapter is still built on failure so the list and the selection keep
                    // working with whatever members.members holds.
                    playersAdapter = new TeamMembersAdapter(TeamManagementActivity.this, members.members, selectedPlayers.players, team.id, rootLayout5);
                    playerListView.setAdapter(playersAdapter);
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        }else{
            playersAdapter = new TeamMembersAdapter(TeamManagementActivity.this, members.members, selectedPlayers.players, team.id, rootLayout5);
            playerListView.setAdapter(playersAdapter);
        }

        searchLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (playersAdapter!=null){
                    // Filtering uses the whole current field text; text typed before the adapter
                    // exists is not applied once the adapter appears.
                    playersAdapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void showError(String message){
        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_down);
        // The text is replaced even when the message is already visible, in which case no new
        // animation runs.
        errorText.setText(message);
        if (errorText.getVisibility()==View.VISIBLE){
            return;
        }
        errorText.startAnimation(slideDown);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility switches at the start of the animation so the slide-down can be seen.
                errorText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void hideError(){
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_up);
        // Only an INVISIBLE view counts as already hidden; the view becomes INVISIBLE at the end
        // of the slide-up so the motion stays visible.
        if (errorText.getVisibility()==View.INVISIBLE){
            return;
        }
        errorText.startAnimation(slideUp);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                errorText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


}

/*
 * Lets the user choose the player or players for one seeding, shown as a dialog-themed screen. The
 * seeding, its row position and the allowed players arrive as JSON extras. The seeding's current
 * players are added back to the list so they can be chosen again, and the list is filtered as the
 * search text changes. A single finishes after one tap; a double takes two, and the first tap sets
 * player1 and rebuilds the list for the second pick. The updated seeding and the unchanged
 * position are returned with RESULT_OK.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.myclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.PlayerListAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model.Seeding;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;

import java.util.List;

public class PlayerCompoActivity extends BaseActivity {

    /**
     * Changed in place by taps and sent back in full by confirm.
     */
    private Seeding pairCompo;
    private int position;
    private ListView listView;
    private TextView titleView;
    private TextInputLayout searchLayout;

    // Data
    private int requiredCount;
    /**
     * Counts taps. Example for a double, where requiredCount is 2: the first tap makes it 1, below
     * 2, so it sets player1; the second makes it 2, sets player2 and confirms.
     */
    private int selectedCount;
    private List<Participant> players;
    private PlayerListAdapter playerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the dialog theme applies when the window and views are
        // created.
        setTheme(R.style.DrawDoubleDialog);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_management);

        ((FontIcon) findViewById(R.id.icon_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
        listView = findViewById(R.id.player_listview);
        titleView = findViewById(R.id.title_team);
        searchLayout = findViewById(R.id.search);
        // Keeps the keyboard hidden on opening, even though a search field is present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent = getIntent();
        if (intent != null) {
            // Get current players
            Gson gson = new Gson();

            pairCompo = gson.fromJson(intent.getStringExtra("paircompo"), Seeding.class);
            position = intent.getIntExtra("position", -1);

            PlayerList playersList = gson.fromJson(intent.getStringExtra("wplayers"), PlayerList.class);
            if (playersList == null) {
                cancel();
                return;
            }

            players = playersList.players;
            // Lets the seeding's current players appear and be re-picked even when the list passed
            // in left them out; contains and add rely on Participant equality.
            if (pairCompo.player1 != null && !players.contains(pairCompo.player1)) {
                players.add(pairCompo.player1);
            }
            if (pairCompo.player2 != null && !players.contains(pairCompo.player2)) {
                players.add(pairCompo.player2);
            }

            if (pairCompo == null) {
                cancel();
                return;
            }

            if (pairCompo.discipline.isDouble) {
                requiredCount = 2;
            } else {
                requiredCount = 1;
            }

            titleView.setText(pairCompo.getLabel());
            if (pairCompo.discipline.isDouble) {
                titleView.setText(pairCompo.getLabel() + " - " + getString(R.string.match_player_1));
            }

            playerAdapter = new PlayerListAdapter(this, players, pairCompo);
            listView.setAdapter(playerAdapter);

            searchLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters on every keystroke using the full current text.
                    playerAdapter.filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    selectedCount++;
                    Participant player = (Participant) playerAdapter.getItem(i);

                    // Single
                    if (requiredCount == 1) {
                        // We just select one player
                        pairCompo.player1 = player;
                    }
                    // Double, first player
                    else if (selectedCount < requiredCount) {
                        pairCompo.player1 = player;
                        titleView.setText(pairCompo.getLabel() + " - " + getString(R.string.match_player_2));
                        // The second pick uses a new adapter built with the updated seeding and an
                        // extra true flag; later getItem calls refer to this adapter.
                        playerAdapter = new PlayerListAdapter(PlayerCompoActivity.this, players, pairCompo, true);
                        listView.setAdapter(playerAdapter);
                    }
                    // Double, second player
                    else {
                        pairCompo.player2 = player;
                    }

                    // For a single this holds on the first tap, so the screen finishes
                    // immediately.
                    if (selectedCount == requiredCount) {
                        confirm();
                    }
                }
            });

        } else {
            cancel();
        }
    }

    /**
     * Returns RESULT_CANCELED, which the caller ignores, leaving its row unchanged.
     */
    private void cancel() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Echoes the position received so the caller can replace the same row.
     */
    private void confirm() {
        Intent intent = new Intent();
        Gson gson = new Gson();
        intent.putExtra("paircompo", gson.toJson(pairCompo));
        intent.putExtra("position", position);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

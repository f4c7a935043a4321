/*
 * Lets the user pick, change or clear the partner for one registration draw, or add or remove that
 * draw, then reports the choice and closes. onCreate rebuilds the InscriptionDraw from the
 * "inscriptiondraw" JSON extra and wires the views. Every user action posts an EventFlag carrying
 * the draw to the shared client and then finishes. Typing in the search box is debounced through
 * handler and searchRunnable. search() then runs one member query at a time, guarded by
 * isSearching, and keeps the adapter-filtered results that the list's click handler reads back by
 * position.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.registration;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.PartnerAdapter;
import inscription.badnet.iclick.com.badnetinscription.fragments.event.EventListFragment;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionDraw;
import inscription.badnet.iclick.com.badnetinscription.model.MemberList;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;
import inscription.badnet.iclick.com.badnetinscription.utils.client.message.EventFlag;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DrawActivity extends BaseActivity {

    /**
     * Deserialized from the intent; its member field is overwritten by a list click before the
     * draw is posted back.
     */
    InscriptionDraw draw;

    private ListView partnerList;
    private PartnerAdapter adapter;
    /**
     * Kept from the last successful search and null until then. List position p maps to element p
     * - 1 because row 0 clears the partner.
     */
    private List<Player> searchResults;

    private Button changeDrawButton;
    private TextView partnerText;
    private TextView rankingText;
    private TextInputLayout searchLayout;
    private RelativeLayout mainLayout;

    /**
     * From the "canadddraw" extra, default true: picks the add or remove label and is negated into
     * the EventFlag the button sends.
     */
    private boolean canAddDraw;
    /**
     * From "isregistrationmodifiable", default false: when false, the button, search box and
     * results list are hidden, leaving a read-only view.
     */
    private boolean isModifiable;

    // Search vars
    private Handler handler;
    private Runnable searchRunnable;

    /**
     * True while a member request is in flight; search() returns early while it is set, so at most
     * one request runs at a time.
     */
    private boolean isSearching;
    /**
     * Text of the query last sent; compared with the search box on completion to decide whether to
     * search again.
     */
    private String lastQuery;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The dialog theme is applied before super.onCreate so the layout inflated below uses it.
        setTheme(R.style.DrawDoubleDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);

        Gson gson = new Gson();

        String drawstring = getIntent().getStringExtra("inscriptiondraw");
        canAddDraw = getIntent().getBooleanExtra("canadddraw", true);
        isModifiable = getIntent().getBooleanExtra("isregistrationmodifiable", false);

        draw = gson.fromJson(drawstring, InscriptionDraw.class);

        // A missing extra, or a draw without draw.discipline, makes this chain throw
        // NullPointerException; the activity then closes before any view is looked up.
        try {
            adapter = new PartnerAdapter(this, null, draw.draw.discipline.id);
        } catch (NullPointerException e) {
            finish();
            return;
        }

        mainLayout = findViewById(R.id.main_relative);

        changeDrawButton = findViewById(R.id.button_change_draw);
        partnerText = findViewById(R.id.partner);
        rankingText = findViewById(R.id.ranking);
        searchLayout = findViewById(R.id.search);
        partnerList = findViewById(R.id.partner_listview);


        lastQuery = "";

        FontIcon iconClose = findViewById(R.id.icon_close);
        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        partnerList.setAdapter(adapter);

        if(canAddDraw)
            changeDrawButton.setText(getString(R.string.inscription_add_draw));
        else
            changeDrawButton.setText(getString(R.string.inscription_remove_draw));

        if(!isModifiable){
            changeDrawButton.setVisibility(View.GONE);
            partnerList.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
        }


        // Plain label only when there is no partner and the draw can still be added; otherwise the
        // label and either the partner's name or the lowercased search prompt are styled
        // separately.
        if(draw.member == null && canAddDraw){
            partnerText.setText(getString(R.string.inscription_partner) + " : ");
        }else{

            String playerName = getString(R.string.inscription_partner) + " : ";
            String partner =
                    (draw.member != null) ? draw.member.displayName() : getString(R.string.inscription_search_partner).toLowerCase();

            int color = ContextCompat.getColor(this, R.color.fontBlueClear);
            int bgcolor = ContextCompat.getColor(this, R.color.blackHeader);
            int fontColor = ContextCompat.getColor(this, R.color.white);


            SpannableString spannableRegName = new SpannableString(playerName + partner);

            // Spans split at the label length: with a 10-character label and an 8-character name,
            // the label gets the fontBlueClear text over 0–10 and the name white text over 10–18,
            // both on the blackHeader background.
            spannableRegName.setSpan(new ForegroundColorSpan(color), 0, playerName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableRegName.setSpan(new BackgroundColorSpan(bgcolor), 0, playerName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            spannableRegName.setSpan(new ForegroundColorSpan(fontColor), playerName.length(), playerName.length() + partner.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableRegName.setSpan(new BackgroundColorSpan(bgcolor), playerName.length(), playerName.length() + partner.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            partnerText.setText(spannableRegName);

        }


        rankingText.setText(getString(R.string.global_ranking) +" : ");


        changeDrawButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The flag's boolean is the inverse of canAddDraw: false when adding, true when
                // removing.
                ClientHolder.INSTANCE.getClient().post(new EventFlag(draw, !canAddDraw));
                finish();

            }
        });



        partnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                // Row 0 clears the partner; later rows are offset by one, so tapping position 3
                // picks searchResults.get(2). Either way the draw is posted with a false flag, as
                // when adding.
                if(pos == 0){
                    draw.member = null;
                }else{
                    draw.member = searchResults.get(pos - 1);
                }

                ClientHolder.INSTANCE.getClient().post(new EventFlag(draw,false));
                finish();



            }
        });


        partnerList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchLayout.getEditText().getWindowToken(), 0);
                // Returning false lets the list keep handling scrolls and clicks after the
                // keyboard is hidden.
                return false;

            }
        });


        searchLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each change cancels the pending search and re-posts it, so search() runs only
                // once EventListFragment.DELAY_MS passes without another keystroke.
                if(searchRunnable != null)
                    handler.removeCallbacks(searchRunnable);

                handler.postDelayed(searchRunnable, EventListFragment.DELAY_MS);


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });




        // Created on the main thread, so the delayed search runs on the UI thread and can touch
        // views directly.
        handler = new Handler();
        searchRunnable = new Runnable() {

            @Override
            public void run() {
                search();
            }
        };



    }


    @Override
    protected void onDestroy() {
        // Drops a still-pending search so it cannot run after the activity is destroyed.
        if(handler != null && searchRunnable != null)
            handler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }


    /**
     * Sends the search box text as a member query and stores the filtered matches for the list's
     * click handler.
     */
    private void search(){

        String searchString = searchLayout.getEditText().getText().toString();

        // Fewer than 3 characters, or a request already running, skips the call. Text skipped
        // because of a running request is picked up by the completion handlers below.
        if(searchString.length() < 3 || isSearching)
            return;


        lastQuery = searchString;


        isSearching = true;

        // The wait message has its {VAR} placeholder replaced by the query text.
        LoadingDialog.INSTANCE.showProgress(mainLayout, getApplication(), getString(R.string.wait_load_event_registration_players).replace("{VAR}", searchString));


        ApiService.INSTANCE.getApi().getFedemembers(searchString,"0").enqueue(new Callback<MemberList>() {
            @Override
            public void onResponse(Call<MemberList> call, Response<MemberList> response) {

                // Only a successful response replaces searchResults; on an HTTP error the previous
                // results stay, so list positions still map to them.
                if(response.isSuccessful()){

                    searchResults = adapter.filterPartners(response.body().members);

                }

                isSearching = false;
                LoadingDialog.INSTANCE.hideProgress();

                // Text typed while the request was in flight is searched now that the busy flag is
                // cleared. A failure does the same.
                if(!lastQuery.equals(searchLayout.getEditText().getText().toString()))
                    search();

            }

            @Override
            public void onFailure(Call<MemberList> call, Throwable t) {
                isSearching = false;
                LoadingDialog.INSTANCE.hideProgress();
                if(!lastQuery.equals(searchLayout.getEditText().getText().toString()))
                    search();

            }
        });

    }

}

/*
 * Lets the signed-in member choose draws for one tournament, shows the current registration and
 * its status, and submits it, sometimes passing through a payment screen first. onCreate reads the
 * event from KeyValueStore and the registration from the intent JSON, or from Session temp objects
 * after recreation. It groups the event's draws into single, double and mixed tabs, and fetches
 * the server's registration when none was passed in. Draw fragments report toggles as EventFlag
 * posts; changeDrawStatus edits the CartEditor cart, refreshPrice asks the server for the new
 * price, and the header labels are redrawn. participants follows the cart being edited, while
 * originalParticipants keeps copies of the last loaded draws; the two are compared to decide
 * whether anything changed and whether a resend warning is shown.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.payment.PaymentActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.CartEditor;
import inscription.badnet.iclick.com.badnetinscription.fragments.EventDrawsFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Draw;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionData;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionDraw;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.InscriptionRef;
import inscription.badnet.iclick.com.badnetinscription.model2.ResultRef;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.IconTextView;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;
import inscription.badnet.iclick.com.badnetinscription.utils.SnackbarUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;
import inscription.badnet.iclick.com.badnetinscription.utils.client.message.EventFlag;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RegistrationActivity extends BaseActivity {

    /**
     * One list of draws per tab, in the same order as tabTitles, so a pager position indexes both.
     */
    private ArrayList<ArrayList<Draw>> drawLists;
    private ArrayList<String> tabTitles;
    private ViewPager pager;
    private RegistrationPagerAdapter pagerAdapter;

    /**
     * Number of non-empty draw groups, from 0 to 3, which the pager adapter returns as its page
     * count.
     */
    private int drawCount;
    private ArrayList<Draw> singleDraws;
    private ArrayList<Draw> mixedDraws;
    private ArrayList<Draw> doubleDraws;

    private Tournament event;
    private InscriptionData inscription;
    private CartEditor inscriptionController;

    /**
     * Draws of the registration being edited. After a price refresh or a restore this is the
     * cart's own list, so cart edits show up here too.
     */
    private List<InscriptionDraw> participants;
    /**
     * Separate copies of the draws as last loaded, used as the baseline by hasChanges and
     * hasSavedParticipants.
     */
    private List<InscriptionDraw> originalParticipants;
    private String comment;

    private Button validateButton;

    /**
     * True while a submission request is in flight, so sendInscription ignores repeated calls
     * until the callback clears it.
     */
    private boolean sending;

    /**
     * Live draw fragments keyed by pager position as a string. getItem and instantiateItem fill it
     * and destroyItem empties it, so changeDrawStatus can push the updated cart into each visible
     * page.
     */
    private HashMap<String, Fragment> fragmentsByPosition;
    private EditText commentInput;

    private TextView eventNameView;
    private TextView priceView;
    private IconTextView statusIcon;
    private TextView singleConvocLabel;
    private TextView doubleConvocLabel;
    private TextView mixedConvocLabel;
    private TextView singleInscriptionLabel;
    private TextView doubleInscriptionLabel;
    private TextView mixedInscriptionLabel;
    private RelativeLayout mainLayout;
    private RelativeLayout inscriptionLayout;

    /**
     * The objects are parked in Session's temp store under this class's name, and only the int
     * keys it returns go into the Bundle. onCreate treats -1 as a missing key when reading them
     * back. The cart is saved apart from inscription because it can hold edits that were never
     * sent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(inscriptionController != null)
            outState.putInt("inscriptioncontroller", Session.INSTANCE.putTempObject(inscriptionController.getCart(), getClass().toString()));
        outState.putInt("event", Session.INSTANCE.putTempObject(event, getClass().toString()));
        outState.putInt("inscription", Session.INSTANCE.putTempObject(inscription, getClass().toString()));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Registers with the ClientHolder client so that changeDrawStatus, annotated with Otto's
        // @Subscribe, receives EventFlag posts; onDestroy unregisters.
        ClientHolder.INSTANCE.getClient().register(this);

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        mainLayout = (RelativeLayout) findViewById(R.id.main_relative);
        inscriptionLayout = (RelativeLayout) findViewById(R.id.relative_inscription);
        // Hidden until a registration is available; the load callback or the local-data branch
        // below makes it visible.
        inscriptionLayout.setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The default title is blanked so that only the custom toolbar_title TextView shows
            // the heading.
            setTitle("");
            textView.setText(getString(R.string.inscription_title));
        }

        // Restore path: the event and registration come back from the temp store. The editor is
        // rebuilt from the saved cart when there is one, so unsent selections survive recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.getInt("event", -1) != -1)
                event = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("event"));
            if (savedInstanceState.getInt("inscription", -1) != -1)
                inscription = (InscriptionData) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("inscription"));
            if (savedInstanceState.getInt("inscriptioncontroller", -1) != -1)
                inscriptionController = new CartEditor((InscriptionData) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("inscriptioncontroller")));
            // Covers a state saved while the controller was still null (no cart key), or a stored
            // cart that came back null; the editor then wraps the restored registration.
            if(inscriptionController == null || inscriptionController.getCart() == null) {
                inscriptionController = new CartEditor(inscription);
            }
            // participants becomes the cart's list itself, while originalParticipants is the
            // registration's list, so hasChanges compares the edited cart with what was loaded.
            if (inscriptionController.getCart() != null)
                participants = inscriptionController.getCart().inscriptionDraws;

            if (inscription == null)
                originalParticipants = new ArrayList<>();
            else
                originalParticipants = inscription.inscriptionDraws;
        } else {
            // First launch: the event JSON comes from KeyValueStore under "event" and the
            // registration from the "registration" intent extra. Either can deserialize to null,
            // which the checks further down handle.
            Gson gson = new Gson();

            event = gson.fromJson((String) KeyValueStore.getInstance().get("event"), Tournament.class);
            inscription = gson.fromJson(getIntent().getStringExtra("registration"), InscriptionData.class);
        }

        // Keeps the keyboard hidden on entry so the comment field does not open it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                // With no focused view there is no window token to hide from, and the return
                // avoids dereferencing null.
                if (getCurrentFocus() == null)
                    return;

                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });

        // The licence and member id read later come from this user, so without one the screen
        // closes. finish() does not end onCreate, which is why the return follows.
        if (Session.INSTANCE.getUser() == null) {
            finish();
            return;
        }

        // Must run before the adapter is attached, because getCount and getPageTitle read
        // drawCount and tabTitles.
        initDraws();

        fragmentsByPosition = new HashMap<>();
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new RegistrationPagerAdapter(getSupportFragmentManager());
        eventNameView = (TextView) findViewById(R.id.event_name);
        priceView = (TextView) findViewById(R.id.price);
        commentInput = (EditText) findViewById(R.id.comment);
        validateButton = (Button) findViewById(R.id.button_validate);
        singleConvocLabel = (TextView) findViewById(R.id.single_convoc);
        doubleConvocLabel = (TextView) findViewById(R.id.double_convoc);
        mixedConvocLabel = (TextView) findViewById(R.id.mixed_convoc);
        singleInscriptionLabel = (TextView) findViewById(R.id.single_inscription);
        doubleInscriptionLabel = (TextView) findViewById(R.id.double_inscription);
        mixedInscriptionLabel = (TextView) findViewById(R.id.mixed_inscription);
        statusIcon = (IconTextView) findViewById(R.id.status);

        singleConvocLabel.setVisibility(View.GONE);
        doubleConvocLabel.setVisibility(View.GONE);
        mixedConvocLabel.setVisibility(View.GONE);
        singleInscriptionLabel.setVisibility(View.GONE);
        doubleInscriptionLabel.setVisibility(View.GONE);
        mixedInscriptionLabel.setVisibility(View.GONE);

        statusIcon.setTextColor(ContextCompat.getColor(this, R.color.orange));
        statusIcon.setTextSize(getResources().getDimension(R.dimen.size_little));

        // initDraws calls finish() for these same cases but only returns from itself. This return
        // is what stops onCreate before event.getCleanName() dereferences the event.
        if (event == null || event.draws == null || event.draws.size() == 0) {
            finish();
            return;
        }

        eventNameView.setText(event.getCleanName());

        if (event.draws.size() != 0)
            findViewById(R.id.no_draw).setVisibility(View.INVISIBLE);

        // Stays disabled until a registration is in hand; the load callback or the local branch
        // enables it.
        validateButton.setEnabled(false);

        // No registration was passed, so it is fetched by event id and member licence. The adapter
        // is attached only in onResponse, so the pages are built with the loaded draws.
        if(inscription == null) {
            LoadingDialog.INSTANCE.showProgressWithoutText(mainLayout, this);
            ApiService.INSTANCE.getApi().getInscriptionForEventAndLicence(event.id, Session.INSTANCE.getUser().member.licence)
                    .enqueue(new retrofit2.Callback<InscriptionRef>() {
                        @Override
                        public void onResponse(Call<InscriptionRef> call, retrofit2.Response<InscriptionRef> response) {
                            inscriptionLayout.setVisibility(View.VISIBLE);
                            validateButton.setEnabled(true);
                            onInscriptionLoaded(response);
                            pager.setAdapter(pagerAdapter);
                            tabLayout.setupWithViewPager(pager);
                        }

                        @Override
                        public void onFailure(Call<InscriptionRef> call, Throwable t) {
                            onInscriptionLoaded(null);
                            LoadingDialog.INSTANCE.hideProgress();
                        }
                    });
        } else {
            // First launch with a registration from the intent: onInscriptionLoaded(null) copies
            // its draws into participants and originalParticipants. On recreation the restored
            // cart is shown as it is.
            if(savedInstanceState == null)
                onInscriptionLoaded(null);
            else  {
                refreshFromController();
            }
            inscriptionLayout.setVisibility(View.VISIBLE);
            validateButton.setEnabled(true);
            pager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(pager);
        }

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long timeDate = new Date().getTime();
                // deadline is multiplied by 1000 before being compared with Date's milliseconds,
                // so it is read as seconds; for example a deadline of 100 becomes 100000 ms, and
                // any later current time greys the button out. The check is repeated at click time
                // because the screen can stay open past the deadline.
                if ((event.deadline * 1000L) < timeDate) {
                    validateButton.setEnabled(false);
                    validateButton.setAlpha(0.5f);
                    return;
                }

                confirmInscription(false);
            }
        });

        // The same check at startup, so an expired event opens with the button already disabled.
        long timeDate = new Date().getTime();
        if ((event.deadline * 1000L) < timeDate) {
            validateButton.setEnabled(false);
            validateButton.setAlpha(0.5f);
        }

        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so the click listener and normal
                // handling still run after the keyboard is hidden.
                return false;
            }
        });
    }

    /**
     * Resets all three summary labels to "<label> : <no>", with a blue label and a red value, and
     * hides the time labels. It then overwrites each label from the matching draws of the given
     * registration. When there are several draws of one kind, the last one in list order wins.
     */
    private void displayInscription(InscriptionData inscription) {
        int blueColor = ContextCompat.getColor(this, R.color.fontBlueClear);
        int whiteColor = ContextCompat.getColor(this, R.color.white);
        int redColor = ContextCompat.getColor(this, R.color.red);

        String singleLabel = getString(R.string.match_single) + " : ";
        String doubleLabel = getString(R.string.match_double) + " : ";
        String mixedLabel = getString(R.string.match_mixed) + " : ";

        String noMessage = getString(R.string.global_no);

        final SpannableString singleText = new SpannableString(singleLabel + noMessage);
        singleText.setSpan(new ForegroundColorSpan(blueColor), 0, singleLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        singleText.setSpan(new ForegroundColorSpan(redColor), singleLabel.length(), singleLabel.length() + noMessage.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        singleInscriptionLabel.setText(singleText);

        final SpannableString doubleText = new SpannableString(doubleLabel + noMessage);
        doubleText.setSpan(new ForegroundColorSpan(blueColor), 0, doubleLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        doubleText.setSpan(new ForegroundColorSpan(redColor), doubleLabel.length(), doubleLabel.length() + noMessage.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        doubleInscriptionLabel.setText(doubleText);

        final SpannableString mixedText = new SpannableString(mixedLabel + noMessage);
        mixedText.setSpan(new ForegroundColorSpan(blueColor), 0, mixedLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mixedText.setSpan(new ForegroundColorSpan(redColor), mixedLabel.length(), mixedLabel.length() + noMessage.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mixedInscriptionLabel.setText(mixedText);

        singleConvocLabel.setVisibility(View.GONE);
        doubleConvocLabel.setVisibility(View.GONE);
        mixedConvocLabel.setVisibility(View.GONE);
        singleInscriptionLabel.setVisibility(View.VISIBLE);
        doubleInscriptionLabel.setVisibility(View.VISIBLE);
        mixedInscriptionLabel.setVisibility(View.VISIBLE);

        // A null registration or draw list leaves the reset "no" texts showing.
        if (inscription == null || inscription.inscriptionDraws == null) {
            singleConvocLabel.setVisibility(View.GONE);
            doubleConvocLabel.setVisibility(View.GONE);
            mixedConvocLabel.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < inscription.inscriptionDraws.size(); i++) {
            InscriptionDraw draw = inscription.inscriptionDraws.get(i);
            int draw_type = draw.draw.discipline.id;
            SpannableString string = null;
            // The convocation text is built only when a place is set; otherwise the matching label
            // stays hidden.
            if (draw.place != null) {
                String hour = DateUtils.formatHourMinute(draw.date);
                string = AppUtils.buildConvocationText(draw.place, hour, DateUtils.formatDayMonth(draw.date), this);
            }

            // The single group covers the single men, single open and single women disciplines.
            if (draw_type == PaymentResultCodes.DISCIPLINE_SINGLE_MEN || draw_type == PaymentResultCodes.DISCIPLINE_SINGLE_OPEN || draw_type == PaymentResultCodes.DISCIPLINE_SINGLE_WOMEN) {
                String drawName = draw.draw.stamp.toUpperCase();
                SpannableString content2 = new SpannableString(singleLabel + drawName);
                content2.setSpan(new ForegroundColorSpan(blueColor), 0, singleLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                content2.setSpan(new ForegroundColorSpan(whiteColor), singleLabel.length(), singleLabel.length() + drawName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                singleInscriptionLabel.setText(content2);
                if (draw.place != null) {
                    singleConvocLabel.setVisibility(View.VISIBLE);
                    singleConvocLabel.setText(string);
                }
            } else if (draw_type == PaymentResultCodes.DISCIPLINE_DOUBLE_WOMEN || draw_type == PaymentResultCodes.DISCIPLINE_DOUBLE_MEN) {
                // drawName carries a trailing space. Without a partner, the value reads as the
                // draw name followed by the search-for-partner phrase; with one, it reads as the
                // draw name, the with-word and the partner's display name.
                String drawName = draw.draw.stamp.toUpperCase() + " ";
                String licenceName;
                if (draw.member == null) {
                    licenceName = getString(R.string.global_in).toLowerCase() + " "
                            + getString(R.string.inscription_search_partner).toLowerCase();
                } else {
                    drawName += getString(R.string.global_with).toLowerCase() + " ";
                    licenceName = draw.member.displayName();
                }

                SpannableString content2 = new SpannableString(doubleLabel + drawName + licenceName);
                content2.setSpan(new ForegroundColorSpan(blueColor), 0, doubleLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // The end offset minus 1 leaves drawName's trailing space uncoloured. With a
                // 9-character label and an 8-character drawName, white covers 9 to 16 exclusive,
                // the space at 16 stays plain, and the partner is blue from 17 to 17 plus its
                // length.
                content2.setSpan(new ForegroundColorSpan(whiteColor), doubleLabel.length(), doubleLabel.length() + drawName.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                content2.setSpan(new ForegroundColorSpan(blueColor), doubleLabel.length() + drawName.length(), doubleLabel.length() + drawName.length() + licenceName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                doubleInscriptionLabel.setText(content2);
                if (draw.place != null) {
                    doubleConvocLabel.setVisibility(View.VISIBLE);
                    doubleConvocLabel.setText(string);
                }
            } else {
                String drawName = draw.draw.stamp.toUpperCase() + " ";
                String licenceName;
                if (draw.member == null) {
                    licenceName = getString(R.string.global_in).toLowerCase() + " "
                            + getString(R.string.inscription_search_partner).toLowerCase();
                } else {
                    drawName += getString(R.string.global_with).toLowerCase() + " ";
                    licenceName = draw.member.displayName();
                }

                // Same layout as the double branch, written to the mixed label.
                SpannableString content2 = new SpannableString(mixedLabel + drawName + licenceName);
                content2.setSpan(new ForegroundColorSpan(blueColor), 0, mixedLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                content2.setSpan(new ForegroundColorSpan(whiteColor), mixedLabel.length(), mixedLabel.length() + drawName.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                content2.setSpan(new ForegroundColorSpan(blueColor), mixedLabel.length() + drawName.length(), mixedLabel.length() + drawName.length() + licenceName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mixedInscriptionLabel.setText(content2);
                if (draw.place != null) {
                    mixedConvocLabel.setVisibility(View.VISIBLE);
                    mixedConvocLabel.setText(string);
                }
            }
        }
    }

    /**
     * The validate button calls this with confirm false. Steps, in order: an unchanged
     * registration only shows a snackbar; one with saved draws gets a resend dialog; otherwise the
     * event's payment mode decides. confirm true skips the resend dialog and goes straight to the
     * payment choice.
     */
    private void confirmInscription(boolean confirm) {
        if (!hasChanges()) {
            LoadingDialog.INSTANCE.showInfoSnackbar(this, mainLayout, getString(R.string.event_inscription_modify_before));
            return;
        }

        if (hasSavedParticipants() && !confirm) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DrawDoubleDialog))
                    .setTitle(getString(R.string.event_inscription_send_again_title))
                    .setMessage(getString(R.string.event_inscription_send_again))
                    .setIcon(R.drawable.ic_warning)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The cast applies to price before paid is subtracted. For example,
                            // price 1500 and paid 1000 leave 500 > 0, so the recursive call offers
                            // payment again; 1500 and 1500 send directly.
                            if ((float) inscriptionController.getCart().price - inscriptionController.getCart().paid > 0)
                                confirmInscription(true);
                            else
                                sendInscription();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        } else {
            // With no online payment, or a zero-price cart, the registration is sent without any
            // dialog.
            if (event.onlinePayment == PaymentResultCodes.ONLINE_PAYMENT_NONE)
                sendInscription();
            else if(inscriptionController.getCart().price == 0)
                sendInscription();
            else if (event.onlinePayment == PaymentResultCodes.ONLINE_PAYMENT_REQUIRED) {
                // Required payment: the dialog offers only the pay-now button and no way to send
                // without paying, so dismissing it sends nothing.
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DrawDoubleDialog))
                        .setTitle(getString(R.string.event_pay_obligatory_dialog_title))
                        .setMessage(getString(R.string.event_pay_obligatory_dialog_description))
                        .setPositiveButton(getString(R.string.pai_inscription_now), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(RegistrationActivity.this, PaymentActivity.class);
                                Gson gson = new Gson();
                                KeyValueStore store = KeyValueStore.getInstance();
                                // PaymentActivity gets the event and the current cart as JSON
                                // through KeyValueStore under "event" and "inscription", not
                                // through intent extras. Its result comes back to onActivityResult
                                // under request code 104.
                                store.put("event", gson.toJson(event));
                                store.put("inscription", gson.toJson(inscriptionController.getCart()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivityForResult(intent, 104);
                            }
                        })
                        .show();
            }
            else {
                // Optional payment: the user can pay now, or send now and pay later.
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DrawDoubleDialog))
                        .setTitle(getString(R.string.event_pay_dialog_title))
                        .setMessage(getString(R.string.event_pay_dialog_description))
                        .setPositiveButton(getString(R.string.pai_inscription_now), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(RegistrationActivity.this, PaymentActivity.class);
                                Gson gson = new Gson();
                                KeyValueStore store = KeyValueStore.getInstance();
                                store.put("event", gson.toJson(event));
                                store.put("inscription", gson.toJson(inscriptionController.getCart()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivityForResult(intent, 104);
                            }
                        })
                        .setNegativeButton(getString(R.string.pai_inscription_later), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                sendInscription();
                            }
                        })
                        .show();
            }
        }

    }

    private void sendInscription() {
        if (sending)
            return;

        // The comment field is copied into the cart through setLabel before posting, so the
        // submission carries the typed text.
        inscriptionController.setLabel(commentInput.getText().toString());
        LoadingDialog.INSTANCE.showProgress(mainLayout, getApplicationContext(), getString(R.string.wait_inscription_in_process));
        sending = true;

        ApiService.INSTANCE.getApi().postMemberToEvent(event.id, inscriptionController.getCart())
                .enqueue(new retrofit2.Callback<InscriptionRef>() {
                    @Override
                    public void onResponse(Call<InscriptionRef> call, retrofit2.Response<InscriptionRef> response) {
                        sending = false;
                        // Only a successful reply marks the local event as waiting for the
                        // organiser, but Session.updateEvent receives the event either way.
                        if(response.isSuccessful())
                            event.isRegistered = PaymentResultCodes.STATUS_WAIT_ORGA;
                        Session.INSTANCE.updateEvent(event);
                        // Both success and error replies rebuild participants, the baseline and
                        // the editor from the server's answer; an error reply leads to a fresh
                        // blank registration.
                        onInscriptionLoaded(response);
                    }

                    @Override
                    public void onFailure(Call<InscriptionRef> call, Throwable t) {
                        // On failure the cart and the current selection are kept, so the user can
                        // try again.
                        LoadingDialog.INSTANCE.hideProgress();
                        sending = false;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 104 (payment) is handled. RESULT_OK closes this screen; any other result
        // leaves it open with the cart unchanged.
        if (requestCode == 104) {
            if(resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    @Subscribe
    public void changeDrawStatus(EventFlag flag) {
        // enabled true means the draw was selected and is being toggled off, so it is removed;
        // false adds it. The price refresh then runs, and each page gets the cart's list. Keys 0
        // to 2 cover the at most three tabs, missing entries are skipped, and a
        // NullPointerException from a fragment is swallowed.
        if (flag.enabled) {
            inscriptionController.removeItem(flag.inscriptionDraw);
        } else
            inscriptionController.addItem(flag.inscriptionDraw);

        refreshPrice();

        try {
            if (fragmentsByPosition.get(String.valueOf(0)) != null)
                ((EventDrawsFragment) fragmentsByPosition.get(String.valueOf(0))).setInscriptionDraws(inscriptionController.getCart().inscriptionDraws);
            if (fragmentsByPosition.get(String.valueOf(1)) != null)
                ((EventDrawsFragment) fragmentsByPosition.get(String.valueOf(1))).setInscriptionDraws(inscriptionController.getCart().inscriptionDraws);
            if (fragmentsByPosition.get(String.valueOf(2)) != null)
                ((EventDrawsFragment) fragmentsByPosition.get(String.valueOf(2))).setInscriptionDraws(inscriptionController.getCart().inscriptionDraws);
        } catch (NullPointerException ne) {}
    }

    private void refreshPrice() {

        // The server computes the price for the current cart. result.message is parsed as an int
        // and passed to setLimit; a non-numeric message leaves the limit unchanged, but the rest
        // still runs. participants is pointed at the cart's list again and the header is redrawn
        // from the cart. On failure or a non-success code the header keeps the old price.
        ApiService.INSTANCE.getApi().getInscriptionPrice(event.id, inscriptionController.getCart())
                .enqueue(new retrofit2.Callback<ResultRef>() {
                    @Override
                    public void onResponse(Call<ResultRef> call, retrofit2.Response<ResultRef> response) {
                        if(response.isSuccessful()) {
                            try {
                                inscriptionController.setLimit(Integer.parseInt(response.body().result.message));
                            } catch (NumberFormatException e) {

                            }
                            participants = inscriptionController.getCart().inscriptionDraws;
                            refreshFromController();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultRef> call, Throwable t) {}
                });
    }

    /**
     * A null response means the local inscription field is used. participants and
     * originalParticipants are replaced with new lists on every call.
     */
    private void onInscriptionLoaded(Response<InscriptionRef> response) {
        LoadingDialog.INSTANCE.hideProgress();
        participants = new ArrayList<>();
        originalParticipants = new ArrayList<>();

        if (response == null) {
            if (inscription != null) {
                comment = inscription.comment;
                if (comment == null)
                    comment = "";
                else {
                    commentInput.setText(comment);
                    commentInput.setSelection(comment.length());
                }
                for (int i = 0; inscription.inscriptionDraws != null && i < inscription.inscriptionDraws.size(); i++) {
                    // Each draw is copied separately into both lists, so later edits to
                    // participants or the cart do not change the baseline.
                    participants.add(inscription.inscriptionDraws.get(i).copy());
                    originalParticipants.add(inscription.inscriptionDraws.get(i).copy());
                }
            } else {
                // No local registration: a blank one is built for this user and this event.
                inscription = new InscriptionData();
                inscription.licence = Session.INSTANCE.getUser().member.licence;
                inscription.memberId = Session.INSTANCE.getUser().member.id;
                inscription.eventId = event.id;
            }
        } else {
            if (response.isSuccessful()) {
                inscription = response.body().inscription;
                if(inscription == null) {
                    inscription = new InscriptionData();
                    inscription.licence = Session.INSTANCE.getUser().member.licence;
                    inscription.memberId = Session.INSTANCE.getUser().member.id;
                    inscription.eventId = event.id;
                } else {
                    comment = inscription.comment;
                    if (comment == null)
                        commentInput.setText("");
                    else {
                        commentInput.setText(comment);
                        commentInput.setSelection(comment.length());
                    }
                    for (int i = 0; inscription.inscriptionDraws != null && i < inscription.inscriptionDraws.size(); i++) {
                        participants.add(inscription.inscriptionDraws.get(i).copy());
                        originalParticipants.add(inscription.inscriptionDraws.get(i).copy());
                    }
                }
            } else {
                // Among non-success codes, only the not-licensed code shows a message; every error
                // resets to a blank registration.
                if(response.code() == PaymentResultCodes.CODE_NOT_LICENSED)
                    SnackbarUtils.showSnackbar(getString(R.string.event_inscription_no_licencied), false, mainLayout, getApplication());
                inscription = new InscriptionData();
                inscription.licence = Session.INSTANCE.getUser().member.licence;
                inscription.memberId = Session.INSTANCE.getUser().member.id;
                inscription.eventId = event.id;
            }
        }

        if (comment == null)
            comment = "";

        // The editor is always rebuilt here, dropping any earlier cart; the pages get the new data
        // through notifyDataSetChanged in refreshFromInscription.
        inscriptionController = new CartEditor(inscription);
        refreshFromInscription();
    }

    /**
     * Sorts the event's draws into single, double and mixed groups for the member's gender and
     * builds the tabs. Tabs come in the order single, double, mixed, and empty groups are skipped:
     * with no single draws, doubles are at position 0, mixed at 1, and drawCount is 2.
     */
    private void initDraws() {
        if(event == null) {
            finish();
            return;
        }

        if (event.draws == null) {
            finish();
            return;
        }

        if (event.draws.size() == 0) {
            finish();
            return;
        }

        singleDraws = new ArrayList<>();
        mixedDraws = new ArrayList<>();
        doubleDraws = new ArrayList<>();
        drawLists = new ArrayList<>();
        tabTitles = new ArrayList<>();

        for (int i = 0; i < event.draws.size(); i++) {
            Draw draw = event.draws.get(i);

            // skip the draws that are reserved to the other gender
            if ((draw.discipline.id == PaymentResultCodes.DISCIPLINE_DOUBLE_WOMEN || draw.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_WOMEN)
                    && Session.INSTANCE.getUser().member.gender == PaymentResultCodes.GENDER_MALE)
                continue;
            // The mirror case: men-only single and double draws are hidden from female members.
            if ((draw.discipline.id == PaymentResultCodes.DISCIPLINE_DOUBLE_MEN || draw.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_MEN)
                    && Session.INSTANCE.getUser().member.gender == PaymentResultCodes.GENDER_FEMALE)
                continue;

            if (draw.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_OPEN || draw.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_WOMEN || draw.discipline.id == PaymentResultCodes.DISCIPLINE_SINGLE_MEN) {
                singleDraws.add(draw);
                continue;
            }

            if (draw.discipline.id == PaymentResultCodes.DISCIPLINE_DOUBLE_MEN || draw.discipline.id == PaymentResultCodes.DISCIPLINE_DOUBLE_WOMEN || draw.discipline.id == PaymentResultCodes.DISCIPLINE_DOUBLE_OPEN) {
                doubleDraws.add(draw);
                continue;
            }

            // Any discipline not listed in the single or double checks above is put in the mixed
            // group.
            mixedDraws.add(draw);
        }

        boolean singleDrawAvailable = singleDraws.size() != 0;
        boolean doubleDrawAvailable = doubleDraws.size() != 0;
        boolean mixedDrawAvailable = mixedDraws.size() != 0;

        if (singleDrawAvailable) {
            drawLists.add(singleDraws);
            tabTitles.add(getString(R.string.inscription_draw_single));
        }

        if (doubleDrawAvailable) {
            drawLists.add(doubleDraws);
            tabTitles.add(getString(R.string.inscription_draw_double));
        }

        if (mixedDrawAvailable) {
            drawLists.add(mixedDraws);
            tabTitles.add(getString(R.string.inscription_draw_mixed));
        }

        drawCount = (singleDrawAvailable ? 1 : 0) + (mixedDrawAvailable ? 1 : 0) + (doubleDrawAvailable ? 1 : 0);
    }

    /**
     * Redraws the header from the cart. price is in hundredths: 1250 shows "12.5 €" and 1200 shows
     * "12.0 €". updateStatus still reads the inscription field, not the cart.
     */
    private void refreshFromController() {
        InscriptionData inscription = inscriptionController.getCart();
        float price = inscription.price / 100.f;
        priceView.setText(price + " €");

        updateStatus();
        displayInscription(inscription);
    }

    /**
     * Uses the inscription field rather than the cart. Unlike refreshFromController, it also calls
     * notifyDataSetChanged() on the pager adapter.
     */
    private void refreshFromInscription() {
        float price = inscription.price / 100.f;
        priceView.setText(price + " €");

        updateStatus();
        displayInscription(inscription);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Starts from the not-sent text and shows a yellow warning when there are no saved draws; the
     * status checks below then override it. A status that matches none of the four keeps the
     * not-sent text and whichever icon was last set.
     */
    private void updateStatus() {
        String status = getString(R.string.inscription_status_not_send);

        if (!hasSavedParticipants()) {
            status = getString(R.string.inscription_status_not_send);
            statusIcon.setIconText(getString(R.string.ic_warning));
            statusIcon.setTextColor(ContextCompat.getColor(this, R.color.yellow));
        }

        if (inscription.status == PaymentResultCodes.STATUS_NOT_SENT) {
            status = getString(R.string.inscription_status_not_send);
            statusIcon.setIconText(getString(R.string.ic_warning));
            statusIcon.setTextColor(ContextCompat.getColor(this, R.color.yellow));
        } else if (inscription.status == PaymentResultCodes.STATUS_WAIT_CLUB) {
            status = getString(R.string.inscription_state_wait_club);
            statusIcon.setIconText(getString(R.string.ic_time));
            statusIcon.setTextColor(ContextCompat.getColor(this, R.color.orange));
        } else if (inscription.status == PaymentResultCodes.STATUS_WAIT_ORGA) {
            status = getString(R.string.inscription_state_wait_orga);
            statusIcon.setIconText(getString(R.string.ic_sablier));
            statusIcon.setTextColor(ContextCompat.getColor(this, R.color.orange));
        }
        else if (inscription.status == PaymentResultCodes.STATUS_VALIDATED) {
            // A validated registration whose draw list is now empty is shown with a red warning
            // instead of the green check.
            if (inscription.inscriptionDraws == null || inscription.inscriptionDraws.size() == 0) {
                status = getString(R.string.inscription_state_validated_but_deleted);
                statusIcon.setIconText(getString(R.string.ic_warning));
                statusIcon.setTextColor(ContextCompat.getColor(this, R.color.red));
            } else {
                status = getString(R.string.inscription_state_validated);
                statusIcon.setIconText(getString(R.string.ic_check));
                statusIcon.setTextColor(ContextCompat.getColor(this, R.color.green));
            }
        }

        statusIcon.setText(status);
    }

    private boolean hasChanges() {
        // The comment counts only when the loaded registration has a non-null comment, so text
        // typed on a registration without one is not seen as a change. Next, the sizes are
        // compared, and then each participant must equal some original by InscriptionDraw.equals.
        // Matching ignores how many times an item occurs: [a, a] against [a, b] reports no change.
        if (inscription != null && inscription.comment != null) {
            if (!commentInput.getText().toString().equals(inscription.comment))
                return true;
        }

        if (participants.size() != originalParticipants.size()) {
            return true;
        }

        for (int i = 0; i < participants.size(); i++) {
            boolean found = false;
            for (int e = 0; e < originalParticipants.size(); e++) {
                if (participants.get(i).equals(originalParticipants.get(e))) {
                    found = true;
                    break;
                }
            }

            if (!found)
                return true;
        }

        return false;
    }

    private boolean hasSavedParticipants() {
        // When the sizes are equal, participants is non-empty exactly when originalParticipants
        // is, so both branches return whether originalParticipants is non-empty. For example, 2
        // against 0 gives false, and 0 against 1 gives true.
        if(participants.size() != originalParticipants.size())
            return originalParticipants.size() != 0;
        return participants.size() != 0;
    }

    /**
     * Returns the field itself, so callers see later reassignments only by calling again, and they
     * share the list's contents.
     */
    public List<InscriptionDraw> getParticipants() {
        return participants;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears focus so the comment field does not hold it when the screen comes back.
        commentInput.clearFocus();
    }

    /**
     * One EventDrawsFragment per non-empty draw group, with pages indexed like drawLists and
     * tabTitles.
     */
    private class RegistrationPagerAdapter extends FragmentStatePagerAdapter {

        public RegistrationPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The selected draws come from the cart when an editor exists, otherwise from the
            // registration, otherwise from an empty list. Every page also gets event.nbrMaxDraw
            // and the event.
            EventDrawsFragment fragment;
            if(inscriptionController == null) {
                if(inscription == null)
                    fragment = EventDrawsFragment.newInstance(drawLists.get(position), new ArrayList<InscriptionDraw>(), event.nbrMaxDraw, event);
                else
                    fragment = EventDrawsFragment.newInstance(drawLists.get(position), inscription.inscriptionDraws, event.nbrMaxDraw, event);
            } else {
                fragment = EventDrawsFragment.newInstance(drawLists.get(position), inscriptionController.getCart().inscriptionDraws, event.nbrMaxDraw, event);
            }
            fragmentsByPosition.put(String.valueOf(position), fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EventDrawsFragment fragment = (EventDrawsFragment) super.instantiateItem(container, position);
            // This pushes the inscription field's draws, not the cart's. The map entry is written
            // again in case this instance was not created by getItem(int) above.
            fragment.setData(drawLists.get(position), inscription.inscriptionDraws, event.nbrMaxDraw, event);

            fragmentsByPosition.put(String.valueOf(position), fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Removing the entry stops changeDrawStatus from pushing data into a page that is no
            // longer attached.
            fragmentsByPosition.remove(String.valueOf(position));
        }

        @Override
        public int getCount() {
            // Matches the number of entries in drawLists and tabTitles set by initDraws.
            return drawCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregister(this) is ignored so destruction always completes.
        try {
            ClientHolder.INSTANCE.getClient().unregister(this);
        } catch (Exception e) {}
    }
}

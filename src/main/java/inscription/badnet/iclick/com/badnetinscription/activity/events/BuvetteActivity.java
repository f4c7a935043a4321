/*
 * Shows the user's buvette balance for one tournament and, when the server allows it, lets them
 * enter an amount to top it up through PaymentActivity. The tournament is recovered from the
 * session's temporary store after recreation, or from the JSON under "event" in KeyValueStore.
 * loadBalance fetches the Wallet for the event, and showBalance renders it and decides whether the
 * top-up button appears. onResume calls loadBalance again, so the amount is refreshed whenever the
 * screen comes back, including after a payment.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.events;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.payment.PaymentActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model.Wallet;
import inscription.badnet.iclick.com.badnetinscription.model2.BuvetteRef;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuvetteActivity extends BaseActivity {
    /**
     * Last Wallet received from the server; it is null until the first successful loadBalance, and
     * its toCredit field carries the requested amount into the payment screen.
     */
    private Wallet balance;
    private TextView balanceText;
    private Button rechargeButton;
    private TextInputLayout amountLayout;
    private Tournament event;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("event", Session.INSTANCE.putTempObject(this.event, getClass().toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buvette);
        setTitle("");
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(this.getString(R.string.event_buvette_title));
        rootLayout = findViewById(R.id.main_relative);
        rechargeButton = findViewById(R.id.button_send);
        amountLayout = findViewById(R.id.input_layout_txt);
        balanceText = findViewById(R.id.tv_solde);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Gson gson = new Gson();
        if(savedInstanceState != null) {
            if(savedInstanceState.getInt("event", -1) != -1) {
                this.event = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("event"));
            }
        } else {
            String eventRef = (String) KeyValueStore.getInstance().get("event");
            this.event = gson.fromJson(eventRef, Tournament.class);
        }
        if(this.event == null) {
            this.finish();
            return;
        }

        loadBalance();
        // The button stays hidden until a balance has arrived and showBalance has checked canPay.
        this.rechargeButton.setVisibility(View.GONE);
    }

    /**
     * Clears the amount field and requests the Wallet for this event. A successful reply replaces
     * balance and redraws it, an error status changes nothing on screen, and a network failure
     * shows the no-internet snackbar. Because onResume also calls this, a first launch issues one
     * request from onCreate and another from onResume.
     */
    private void loadBalance() {
        amountLayout.getEditText().setText("");
        ApiService.INSTANCE.getApi().getBuvetteForLicence(event.id).enqueue(new Callback<BuvetteRef>() {
            @Override
            public void onResponse(Call<BuvetteRef> call, Response<BuvetteRef> response) {
                if (response.isSuccessful()) {
                    BuvetteActivity.this.balance = response.body().buvette;
                    showBalance();
                }
            }

            @Override
            public void onFailure(Call<BuvetteRef> call, Throwable t) {
                LoadingDialog.INSTANCE.showErrorSnackbar(BuvetteActivity.this, rootLayout, getString(R.string.error_no_internet));
            }
        });
    }

    /**
     * Dividing by 100f gives a float that string concatenation prints in its shortest form, so
     * 1250 becomes "12.5€" and 1200 becomes "12.0€". The label part is drawn smaller and light
     * blue, and the amount is coloured by its sign.
     */
    private void showBalance() {
        // The balance is held in cents
        String balanceClear = String.valueOf(balance.balance / 100f + "€");
        String label = this.getString(R.string.event_buvette_solde);
        SpannableString spanRef = new SpannableString(label + " " + balanceClear);
        spanRef.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlueClear)), 0, label.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        int balanceColor = ContextCompat.getColor(this, R.color.fontBlue);
        // Zero keeps the neutral blue, while a positive amount is green and a negative one red.
        if(balance.balance > 0) {
            balanceColor = ContextCompat.getColor(this, R.color.green);
        } else if(balance.balance < 0) {
            balanceColor = ContextCompat.getColor(this, R.color.red);
        }
        // The span end adds one for the space between label and amount, so it reaches the end of
        // the text: a 5-character label with "12.5€" gives an 11-character string and a span from
        // 5 to 11.
        spanRef.setSpan(new ForegroundColorSpan(balanceColor), label.length(), label.length() + balanceClear.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanRef.setSpan(new RelativeSizeSpan(0.6f), 0, label.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.balanceText.setText(spanRef);

        if(balance.canPay) {
            this.rechargeButton.setVisibility(View.VISIBLE);
            // The listener is set again on every redraw, replacing the previous one, and it reads
            // the balance field at click time.
            rechargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String amount = amountLayout.getEditText().getText().toString();
                    try {
                        // Commas become dots, so "12,50" parses as 12.5; text that still does not
                        // parse lands in the catch below with the same error.
                        final float amountRef = Float.parseFloat(amount.replace(',', '.'));
                        // Amounts of 1 or less are refused, so 1 is rejected while 1.01 is
                        // accepted.
                        if (amountRef <= 1) {
                            LoadingDialog.INSTANCE.showErrorSnackbar(BuvetteActivity.this, rootLayout, (BuvetteActivity.this.getString(R.string.event_buvette_credit_error)));
                            return;
                        }
                        balance.toCredit = amountRef;
                        Intent innerIntent = new Intent(BuvetteActivity.this, PaymentActivity.class);
                        Gson gson = new Gson();
                        // The event is written back under "event", and the wallet, with toCredit
                        // set, travels as JSON in the "buvette" extra.
                        KeyValueStore.getInstance().put("event", gson.toJson(event));
                        innerIntent.putExtra("buvette", gson.toJson(balance));
                        // CLEAR_TOP with SINGLE_TOP reuses a PaymentActivity already in the task
                        // instead of stacking another one.
                        innerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(innerIntent);
                    } catch (NumberFormatException e) {
                        LoadingDialog.INSTANCE.showErrorSnackbar(BuvetteActivity.this, rootLayout, (BuvetteActivity.this.getString(R.string.event_buvette_credit_error)));
                        return;
                    }
                }
            });

        } else {
            this.rechargeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        loadBalance();
    }
}

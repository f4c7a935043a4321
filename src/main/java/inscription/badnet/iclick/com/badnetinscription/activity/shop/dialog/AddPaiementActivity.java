/*
 * Dialog-style screen that records or edits the payment of one order passed in as JSON under the
 * "vente" extra. onCreate decodes the order and fills the amount field. It ticks the radio
 * matching the stored payment code, or attaches an empty payment when there is none. Choosing gift
 * zeroes and locks the amount until gift is unticked. Save writes the chosen code, paid flag and
 * parsed amount into the order and posts it; on a successful response it hands the updated order
 * back under the same extra with RESULT_OK.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.Order;
import inscription.badnet.iclick.com.badnetinscription.model.Reference;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddPaiementActivity extends BaseActivity {

    //Views
    private RadioButton cashRadio;
    private RadioButton cardRadio;
    private RadioButton laterRadio;
    private RadioButton transferRadio;
    private RadioButton giftRadio;
    private RadioButton chequeRadio;
    private TextInputLayout priceLayout;
    private RelativeLayout layout;
    private Button saveButton;

    private Order vente;
    /**
     * Amount text captured when gift is ticked and written back into the field when gift is
     * unticked.
     */
    private String savedPrice; //Save price so we can restore it


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DrawDoubleDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_paiement);

        //Close listener
        ((FontIcon)findViewById(R.id.icon_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //Views
        layout = findViewById(R.id.relative);
        saveButton = findViewById(R.id.button_save);

        Gson gson = new Gson();

        //Check saved instance
        if(savedInstanceState != null) {
            // A recreated instance closes instead of restoring, so the dialog only works on the
            // order read from the launching intent.
            finish();
            return;
        }

        String itemJson = getIntent().getStringExtra("vente");
        if(itemJson != null)
            vente = gson.fromJson(itemJson, Order.class);

        // Covers both a missing extra and JSON that decodes to null; without an order there is
        // nothing to show, so the dialog closes.
        if(vente == null) {
            finish();
            return;
        }

        //Click on layout hide keyboard
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });

        //Init views
        chequeRadio = findViewById(R.id.mrgl_cheque);
        cashRadio = findViewById(R.id.mrgl_espece);
        giftRadio = findViewById(R.id.mrgl_gift);
        cardRadio = findViewById(R.id.mrgl_cb);
        transferRadio = findViewById(R.id.mrgl_virement);
        laterRadio = findViewById(R.id.mrgl_later);
        priceLayout = findViewById(R.id.pai_price);
        TextView title = findViewById(R.id.info);

        //Hide card
        cardRadio.setVisibility(View.GONE);

        //New payment
        if(vente.payment == null) {
            // No payment yet: an empty Reference is attached here so the save handler can set its
            // code without a null check.
            title.setText(getString(R.string.shop_ventes_add_paiement));
            vente.payment = new Reference();
            priceLayout.getEditText().setText(String.valueOf(vente.amount));
        }
        else {
            title.setText(getString(R.string.shop_ventes_update_paiement));

            // The stored code picks the radio, and an unrecognized code falls through to later.
            // Card, hidden by default, is shown only for orders already paid by card. In that case
            // every other option and the amount are disabled, so the card payment is saved back
            // unchanged.
            priceLayout.getEditText().setText(String.valueOf(vente.amount));

            //Check current payment method
            if(vente.payment.mrgl == PaymentResultCodes.MRGL_CHEQUE)
                chequeRadio.setChecked(true);
            else if(vente.payment.mrgl == PaymentResultCodes.MRGL_CASH)
                cashRadio.setChecked(true);
            else if(vente.payment.mrgl == PaymentResultCodes.MRGL_GIFT)
                giftRadio.setChecked(true);
            else if(vente.payment.mrgl == PaymentResultCodes.MRGL_LATER)
                laterRadio.setChecked(true);
            else if(vente.payment.mrgl == PaymentResultCodes.MRGL_TRANSFER)
                transferRadio.setChecked(true);
            else if(vente.payment.mrgl == PaymentResultCodes.MRGL_CARD) {
                cardRadio.setVisibility(View.VISIBLE);
                cardRadio.setChecked(true);
                transferRadio.setEnabled(false);
                cashRadio.setEnabled(false);
                giftRadio.setEnabled(false);
                chequeRadio.setEnabled(false);
                laterRadio.setEnabled(false);
                priceLayout.setEnabled(false);
            } else
                laterRadio.setChecked(true);
        }

        //Radio Listener
        giftRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Ticking gift stores the current amount, forces it to 0 and locks the field;
                // unticking restores the stored text and puts the cursor at its end. Example: with
                // 15 typed, ticking gift shows 0, and unticking it shows 15 again.
                if(isChecked) {
                    savedPrice = priceLayout.getEditText().getText().toString();
                    priceLayout.getEditText().setText("0");
                    priceLayout.getEditText().setEnabled(false);
                }
                else {
                    priceLayout.getEditText().setText(savedPrice);
                    priceLayout.getEditText().setEnabled(true);
                    priceLayout.getEditText().setSelection(priceLayout.getEditText().getText().toString().length());
                }
            }
        });

        // Places the cursor after the prefilled amount so typing appends to it.
        priceLayout.getEditText().setSelection(priceLayout.getEditText().getText().toString().length());

        //Save
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every option marks the order paid except later, which resets the flag to 0.
                vente.paidStatus = 1; //Paid
                int code;

                //Update MRGL
                if(chequeRadio.isChecked()) {
                    code = PaymentResultCodes.MRGL_CHEQUE;
                } else if(giftRadio.isChecked()) {
                    code = PaymentResultCodes.MRGL_GIFT;
                } else if(laterRadio.isChecked()) {
                    code = PaymentResultCodes.MRGL_LATER;
                    vente.paidStatus = 0;
                } else {
                    // When cheque, gift and later are not ticked, card, transfer and cash are
                    // tried in that order. Cash is therefore saved even when no radio is ticked at
                    // all.
                    if(cardRadio.isChecked()) {
                        code = PaymentResultCodes.MRGL_CARD;
                    }
                    else if(transferRadio.isChecked())
                        code = PaymentResultCodes.MRGL_TRANSFER;
                    else
                        code = PaymentResultCodes.MRGL_CASH;
                }


                // Written into the Reference attached or decoded in onCreate, which is why it can
                // be set directly.
                vente.payment.mrgl = code;

                //Update price
                try {
                    // Empty or unparseable text saves 0. A decimal comma, as in "12,5", is read
                    // as a decimal point.
                    vente.amount = Float.parseFloat(priceLayout.getEditText().getText().toString().replace(',', '.'));
                } catch (NumberFormatException e) {
                    vente.amount = 0f;
                }

                //Add paiement
                ApiService.INSTANCE.getApi().postShopPaiement(vente).enqueue(new Callback<Notice>() {
                    @Override
                    public void onResponse(Call<Notice> call, Response<Notice> response) {
                        // Only a successful response returns the order, serialized back to JSON
                        // with its new code, status and amount, and closes the dialog. An error
                        // response leaves the dialog open for another try.
                        if(response.isSuccessful()) {
                            Intent intent = new Intent();
                            intent.putExtra("vente", new Gson().toJson(vente));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        LoadingDialog.INSTANCE.hideProgress();
                    }

                    @Override
                    public void onFailure(Call<Notice> call, Throwable t) {
                        // A network failure only clears the progress indicator; the edits stay on
                        // the in-memory order and the dialog stays open.
                        LoadingDialog.INSTANCE.hideProgress();
                    }
                });
            }
        });
    }
}

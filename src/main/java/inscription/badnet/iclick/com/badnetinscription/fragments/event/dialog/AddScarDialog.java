/*
 * Dialog-styled activity that records a shop payment for an order passed in as JSON under "vente".
 * Pressing save posts the order. On success it attaches a payment reference whose mrgl comes from
 * the radio button, returns the order as JSON under the same key with RESULT_OK, and closes.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.event.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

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

public class AddScarDialog extends BaseActivity {

    private Order sale;
    private RelativeLayout rootLayout8;
    private RadioButton paymentRadio;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the layout inflates with
        // the dialog style.
        setTheme(R.style.DrawDoubleDialog);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_add_scar);

        FontIcon icon_close = (FontIcon) findViewById(R.id.icon_close);
        icon_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Resize mode lets the window shrink above the soft keyboard instead of being covered by
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        rootLayout8 = (RelativeLayout)findViewById(R.id.relative) ;
        saveButton = (Button)findViewById(R.id.button_save) ;
        paymentRadio = (RadioButton)findViewById(R.id.mrgl_espece) ;


        Gson gson = new Gson();

        // The dialog is not restored after being recreated
        if (savedInstanceState == null) {
            // Without this extra, sale stays null.
            String saleStr = getIntent().getStringExtra("vente");

            if (saleStr != null)
                sale = gson.fromJson(saleStr, Order.class);
        } else {
            // A recreated instance finishes at once without setting a result, so the caller gets
            // the default cancelled result.
            finish();
            return;
        }


        rootLayout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        }) ;


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radio state is read when save is pressed and captured for the callback.
                int code;
                if(paymentRadio.isChecked())
                    code = PaymentResultCodes.CODE_OPTION_SELECTED;
                else
                    code = PaymentResultCodes.CODE_OPTION_NOT_SELECTED;

                // The order is posted as it was loaded; the payment code is attached only to the
                // copy returned to the caller, after the server accepts the post.
                ApiService.INSTANCE.getApi().postShopPaiement(sale).enqueue(new Callback<Notice>() {
                    @Override
                    public void onResponse(Call<Notice> call, Response<Notice> response) {
                        if (response.isSuccessful()) {

                            Intent resultIntent = new Intent();
                            Gson gson = new Gson();

                            // A new Reference replaces any payment the order already carried.
                            sale.payment = new Reference();
                            sale.payment.mrgl = code;

                            resultIntent.putExtra("vente", gson.toJson(sale));

                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        }
                        // After an unsuccessful response the dialog stays open, so the user can
                        // press save again.
                        LoadingDialog.INSTANCE.hideProgress();
                    }

                    @Override
                    public void onFailure(Call<Notice> call, Throwable t) {
                        LoadingDialog.INSTANCE.hideProgress();
                    }
                });
            }
        });
    }

}

/*
 * Final step of adding a sale line: the user sets the quantity, total price and payment method,
 * and the result goes to AddVenteActivity.addToCart. The price field starts at the product's unit
 * price and is recomputed from the quantity as it is typed, except for gifts and for the IC and
 * training modes. Checking the gift option zeroes and locks the price, and unchecking it restores
 * the earlier value. In IC and training modes the gift option is forced on and every other payment
 * method is disabled.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.shop;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddVenteActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Product;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

public class VenteFinishFragment extends KeyboardFragment {

    /**
     * Source of the unit price used to prefill and recompute the total.
     */
    private Product item;
    /**
     * Sale mode from the factory. onCreateView and the quantity watcher both call equals on it, so
     * it must not be null.
     */
    private String mode;

    private RelativeLayout mainRelative;
    private TextInputLayout priceLayout;
    private TextInputLayout qtyLayout;
    private Button saveButton;

    private RadioButton cashRadio;
    private RadioButton chequeRadio;
    private RadioButton transferRadio;
    private RadioButton laterRadio;
    private RadioButton giftRadio;

    /**
     * Price text saved when gift gets checked and written back when it is unchecked. It is null
     * until gift has been checked once.
     */
    private String previousPrice;


    public static VenteFinishFragment newInstance(Product item, String mode) {
        VenteFinishFragment instance = new VenteFinishFragment();
        instance.item = item;
        instance.mode = mode;
        return instance;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View layout = inflater.inflate(R.layout.content_add_vente_finish, container, false);

        mainRelative = layout.findViewById(R.id.main_relative);
        saveButton = layout.findViewById(R.id.button_save);
        qtyLayout = layout.findViewById(R.id.item_qte);
        priceLayout = layout.findViewById(R.id.item_price);

        chequeRadio = layout.findViewById(R.id.mrgl_cheque);
        cashRadio = layout.findViewById(R.id.mrgl_espece);
        transferRadio = layout.findViewById(R.id.mrgl_virement);
        laterRadio = layout.findViewById(R.id.mrgl_later);
        giftRadio = layout.findViewById(R.id.mrgl_gift);

        // The field is prefilled with the unit price, and the cursor is placed after the last
        // character so that typing continues from the end.
        priceLayout.requestFocus();
        priceLayout.getEditText().setText(String.valueOf(item.price));
        priceLayout.getEditText().setSelection(priceLayout.getEditText().getText().toString().length());

        qtyLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Total price follows the quantity, except for training and IC sales and gifts
                if (s.length() != 0 && !giftRadio.isChecked() && !mode.equals(PaymentResultCodes.MODE_IC) && !mode.equals(PaymentResultCodes.MODE_TRAINING)) {
                    // The total is unit price times quantity: a unit price of 12 with quantity 3
                    // puts 36 in the field. An empty quantity leaves the price as it was.
                    priceLayout.getEditText().setText(String.valueOf(item.price * Integer.parseInt(s.toString())));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // This listener is registered before the mode check below. Forcing gift on there therefore
        // runs it, which saves the prefilled price and sets the field to 0.
        giftRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    previousPrice = priceLayout.getEditText().getText().toString();
                    priceLayout.getEditText().setText("0");
                    priceLayout.getEditText().setEnabled(false);
                } else {
                    priceLayout.getEditText().setText(previousPrice);
                    priceLayout.getEditText().setEnabled(true);
                }
            }
        });

        // IC and training sales are recorded as gifts: the price stays at 0, and of the five
        // payment options only gift stays enabled.
        if (mode.equals(PaymentResultCodes.MODE_IC) || mode.equals(PaymentResultCodes.MODE_TRAINING)) {
            priceLayout.setEnabled(false);
            giftRadio.setEnabled(true);
            giftRadio.setChecked(true);
            cashRadio.setEnabled(false);
            laterRadio.setEnabled(false);
            chequeRadio.setEnabled(false);
            transferRadio.setEnabled(false);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first checked option in the order cheque, later, gift, transfer decides the
                // code. If none of those is checked, the payment defaults to cash.
                int code = chequeRadio.isChecked() ? PaymentResultCodes.PAYMENT_CHEQUE : laterRadio.isChecked() ? PaymentResultCodes.PAYMENT_LATER
                        : giftRadio.isChecked() ? PaymentResultCodes.PAYMENT_GIFT : transferRadio.isChecked() ? PaymentResultCodes.PAYMENT_TRANSFER : PaymentResultCodes.PAYMENT_CASH;

                // Quantity and price are passed on as the raw field text, unparsed. The null check
                // skips the call once the fragment has no activity.
                if (((AddVenteActivity) getActivity()) != null) {
                    (((AddVenteActivity) getActivity())).addToCart(qtyLayout.getEditText().getText().toString(), code, priceLayout.getEditText().getText().toString());
                }
            }
        });

        return layout;
    }
}

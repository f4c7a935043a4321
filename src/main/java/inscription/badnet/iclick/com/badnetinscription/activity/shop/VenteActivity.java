/*
 * Shows one sale (an Order) and lets the user edit its comment and quantity, record a payment,
 * toggle delivery or delete it. The order arrives as JSON in the "vente" intent extra, or after
 * recreation is fetched back from Session temp storage by the int handle saved in
 * onSaveInstanceState. Every handler reads and mutates the same vente field. refreshViews redraws
 * all text from it and ends with updateStatusColors, which tints the paid and delivered buttons.
 * Validate and delete close the screen only on a successful response, while the delivery toggle
 * updates the colours first and rolls back on failure.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.gson.Gson;
import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.dialog.YesNoDialogFragment;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddPaiementActivity;
import inscription.badnet.iclick.com.badnetinscription.model.ItemSizes;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.Order;
import inscription.badnet.iclick.com.badnetinscription.model.Product;
import inscription.badnet.iclick.com.badnetinscription.model2.SaleRef;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ImageLoader;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentCallback;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VenteActivity extends BaseActivity {

  private Button deleteButton;
  private Button validateButton;
  private RelativeLayout mainLayout;

  public TextView nameText;
  public TextView priceText;
  public TextView userText;
  public TextView dateText;
  public View beginItemView;
  public ButtonIcoMoon deliveredButton;
  public ButtonIcoMoon paidButton;
  public ImageView imageView;
  public RelativeLayout layout;

  private TextInputLayout comentLayout;
  private TextInputLayout qteLayout;
  /**
   * The sale on screen. Handlers change its fields in place, and onActivityResult swaps in a new
   * instance, so views must be redrawn after any change.
   */
  private Order vente;


  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    if(this.vente != null) {
      // The Order is parked in Session under this class's name and only the returned int handle
      // goes into the Bundle. onCreate uses the same class-name key to take it back.
      savedInstanceState.putInt("vente", Session.INSTANCE.putTempObject(this.vente, this.getClass().toString()));
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Paiement
    if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
      vente = new Gson().fromJson(data.getStringExtra("vente"), Order.class);
      refreshViews();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vente);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    TextView textTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
    textTitle.setText(getString(R.string.shop_vente_title));

    deleteButton = (Button) findViewById(R.id.button_delete);
    validateButton = (Button) findViewById(R.id.button_validate);
    nameText = (TextView) findViewById(R.id.name);
    priceText = (TextView) findViewById(R.id.price);
    deliveredButton = (ButtonIcoMoon) findViewById(R.id.button_delivered);
    paidButton = (ButtonIcoMoon) findViewById(R.id.button_paid);
    userText = (TextView) findViewById(R.id.user);
    dateText = (TextView) findViewById(R.id.date);
    beginItemView = findViewById(R.id.begin_item);
    imageView = (ImageView) findViewById(R.id.image);
    layout = (RelativeLayout) findViewById(R.id.layout);
    comentLayout = (TextInputLayout) findViewById(R.id.til_coment);
    qteLayout = (TextInputLayout) findViewById(R.id.til_qte);

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // On a fresh start the order comes from the intent extra. After recreation the saved handle is
    // used instead and the extra is not read.
    final Gson gson = new Gson();

    if (savedInstanceState != null) {
      vente = (Order) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("vente"));
    } else {
      String venteStr = getIntent().getStringExtra("vente");
      if(venteStr != null) {
        vente = gson.fromJson(venteStr, Order.class);
      }
    }

    mainLayout = (RelativeLayout) findViewById(R.id.main_relative);
    mainLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideKeyboard();
      }
    });

    validateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The comment is copied into vente before the quantity is parsed, so it stays changed
        // locally even when parsing fails and nothing is sent.
        vente.comment = comentLayout.getEditText().getText().toString();
        try {
          // Input that is not a plain integer, such as "", "2.5" or "3a", ends the click with no
          // request. Leading zeros are accepted, so "007" becomes 7 and refreshViews shows "7".
          vente.quantity = Integer.parseInt(qteLayout.getEditText().getText().toString());
        } catch (NumberFormatException e) {
          return;
        }

        refreshViews();

        // Both callbacks hide the overlay. Only a successful response closes the screen, so on an
        // error the user keeps the edited values.
        LoadingDialog.INSTANCE.showProgress(mainLayout, getApplicationContext(), getString(R.string.wait_save));
        ApiService.INSTANCE.getApi().postVente(new SaleRef(vente)).enqueue(new Callback<Notice>() {
          @Override
          public void onResponse(Call<Notice> call, Response<Notice> response) {
            if (response.isSuccessful()) {
              finish();
            }
            LoadingDialog.INSTANCE.hideProgress();
          }

          @Override
          public void onFailure(Call<Notice> call, Throwable t) {
            LoadingDialog.INSTANCE.hideProgress();
          }
        });
      }
    });

    paidButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent i = new Intent(VenteActivity.this, AddPaiementActivity.class);
        String json = new Gson().toJson(vente);
        i.putExtra("vente", json);
        startActivityForResult(i, 101);
      }
    });

    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The delete request is sent only from the dialog's onSuccess callback, and onError is
        // empty. The activity finishes only when the server answers with success.
        YesNoDialogFragment acceptDialog = YesNoDialogFragment.newInstanceWithCallback(getString(R.string.shop_vente_delete), new PaymentCallback() {
          @Override
          public void onSuccess(String paymentResponse) {
            ApiService.INSTANCE.getApi().deleteVente(vente.id).enqueue(new Callback<Notice>() {
              @Override
              public void onResponse(Call<Notice> call, Response<Notice> response) {
                if (response.isSuccessful()) {
                  finish();
                }
                LoadingDialog.INSTANCE.hideProgress();
              }

              @Override
              public void onFailure(Call<Notice> call, Throwable t) {
                LoadingDialog.INSTANCE.hideProgress();
              }
            });
          }

          @Override
          public void onError(String error) { }
        }, false, true);
        acceptDialog.show(getFragmentManager(), "YesNoDialog");
      }
    });

    deliveredButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The old value is kept so both failure paths can restore it. The toggle maps 0 to 1 and
        // any other value to 0, so a status of 2 becomes 0.
        final int previous = vente.deliveryStatus;
        int status = vente.deliveryStatus == 0 ? 1 : 0;
        vente.deliveryStatus = status;
        updateStatusColors();

        // The current paidStatus is sent unchanged together with the new delivery status, after
        // the colours have already switched.
        ApiService.INSTANCE.getApi().postVenteStatus(vente.id, vente.paidStatus, status).enqueue(new Callback<Notice>() {
          @Override
          public void onResponse(Call<Notice> call, Response<Notice> response) {
            if (!response.isSuccessful()) {
              vente.deliveryStatus = previous;
              updateStatusColors();
            }
            LoadingDialog.INSTANCE.hideProgress();
          }

          @Override
          public void onFailure(Call<Notice> call, Throwable t) {
            vente.deliveryStatus = previous;
            updateStatusColors();
            LoadingDialog.INSTANCE.hideProgress();
          }
        });
      }
    });

    // The photo is loaded once here and not in refreshViews, so an order replaced by a payment
    // result keeps the image shown at creation.
    new ImageLoader(imageView, R.drawable.none_6, vente.item.getPhoto(), false);
    refreshViews();
  }

  /**
   * Delivery is red for 0 and green otherwise. Payment is grey when the mode is gift, else red for
   * paidStatus 0 and green otherwise, so a gift overrides paidStatus.
   */
  private void updateStatusColors() {
    boolean isGiftMrgl = vente.payment != null && vente.payment.mrgl == PaymentResultCodes.MRGL_GIFT;

    // Lollipop and later tint the background through ViewCompat. Older versions multiply a colour
    // filter onto the background drawable, making the same red, green or grey choice.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if(vente.deliveryStatus == 0) {
        ViewCompat.setBackgroundTintList(deliveredButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red)));
      } else {
        ViewCompat.setBackgroundTintList(deliveredButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.green)));
      }
      if(isGiftMrgl) {
        ViewCompat.setBackgroundTintList(paidButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.greyEventNumber)));
      } else if(vente.paidStatus == 0) {
        ViewCompat.setBackgroundTintList(paidButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red)));
      } else {
        ViewCompat.setBackgroundTintList(paidButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.green)));
      }
    } else {
      if(vente.deliveryStatus == 0) {
        deliveredButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.MULTIPLY);
      } else {
        deliveredButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.MULTIPLY);
      }
      if(isGiftMrgl) {
        paidButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.greyEventNumber), PorterDuff.Mode.MULTIPLY);
      } else if(vente.paidStatus == 0) {
        paidButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.MULTIPLY);
      } else {
        paidButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.MULTIPLY);
      }
    }
  }

  /**
   * Redraws every text field from vente and reapplies the button colours. It runs at creation,
   * after a payment result and before a save, and needs vente and vente.item to be non-null.
   */
  private void refreshViews() {
    Product product = vente.item;

    // A null comment leaves the field's existing text rather than clearing it.
    if (vente.comment != null) {
      comentLayout.getEditText().setText(vente.comment);
    }
    qteLayout.getEditText().setText(String.valueOf(vente.quantity));
    // Puts the cursor after the last digit, e.g. quantity 12 gives selection 2.
    qteLayout.getEditText().setSelection(String.valueOf(vente.quantity).length());

    // The destination appears only when the sport hall has an id, and the time window only when
    // deliveryStart is set. INVISIBLE keeps the row's space.
    if(vente.sporthall != null && vente.sporthall.id != null) {
      String destStr = "";
      if(vente.deliveryStart != null) {
        destStr = " le " + vente.getDeliveryDayName() + " entre " + vente.deliveryStart + " et " + vente.deliveryEnd;
      }
      if(vente.deliveryStatus == 0) {
        dateText.setText(getString(R.string.shop_to_deliver) + " " + vente.sporthall.name + destStr);
      } else {
        dateText.setText(getString(R.string.shop_deliver_to) + " " + vente.sporthall.name + destStr);
      }
      dateText.setVisibility(View.VISIBLE);
    } else {
      dateText.setVisibility(View.INVISIBLE);
    }
    // The paid button is re-enabled on every redraw, so a switch away from gift restores it. Only
    // the gift branch below disables it.
    paidButton.setEnabled(true);
    paidButton.setAlpha(1.0f);
    if(vente.payment != null) {
      // Cash reads "en ..." and the other modes read "par ...". Any mode other than cash, cheque
      // or transfer takes the card wording, including gift, which then shows its own price text
      // instead.
      String payment = "par ";
      if(vente.payment.mrgl == PaymentResultCodes.MRGL_CASH) {
        payment = "en " + getString(R.string.shop_mrgl_espece);
      } else if(vente.payment.mrgl == PaymentResultCodes.MRGL_CHEQUE) {
        payment += getString(R.string.shop_mrgl_cheque);
      } else if(vente.payment.mrgl == PaymentResultCodes.MRGL_TRANSFER) {
        payment += getString(R.string.shop_mrgl_virement);
      } else {
        payment += getString(R.string.shop_mrgl_cb);
      }
      if(vente.payment.mrgl == PaymentResultCodes.MRGL_GIFT) {
        paidButton.setEnabled(false);
        paidButton.setAlpha(0.7f);
        priceText.setText(getString(R.string.shop_mrgl_gift));
      } else {
        priceText.setText(vente.amount + " €" + " " + payment);
      }
    } else {
      priceText.setText(vente.amount + " €");
    }

    ItemSizes sizes = null;
    if(vente.size != null) {
      sizes = new ItemSizes(vente.size);
    }

    // The quantity is shown only above 1. For example, 3 items with sizes give "name (3, sizes)",
    // and 1 item with no size gives just the name.
    if(vente.quantity > 1) {
      if(sizes != null) {
        nameText.setText(product.name + " (" + vente.quantity + ", " + sizes.toString() + ")");
      } else {
        nameText.setText(product.name + " (" + vente.quantity + ")");
      }
    } else {
      if(sizes != null) {
        nameText.setText(product.name + " (" + sizes.toString() + ")");
      } else {
        nameText.setText(product.name);
      }
    }

    beginItemView.setBackgroundColor(ContextCompat.getColor(this, R.color.cartBlueEven));

    updateStatusColors();

    if (vente.member != null) {
      userText.setText(vente.member.displayName() + " le " + DateUtils.formatDayMonth(vente.date));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar up arrow acts like the back button.
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}

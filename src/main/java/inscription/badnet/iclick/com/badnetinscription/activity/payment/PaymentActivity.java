/*
 * Checks out one of four purchases by bank card: a shop sale order, a buvette wallet credit, the
 * unpaid part of an event registration, or an association shop cart held in Session. onCreate
 * picks the mode from whichever order object is present, in that priority, fills the price labels,
 * fetches fees and loads saved cards. validatePayment either uses the chosen saved card or fetches
 * a card registration for PaymentTask, then calls the matching process method, which posts the
 * order. A returned secure-mode URL opens the WebView, whose JavaScript bridge reports the
 * outcome; otherwise a dialog confirms and the activity finishes with RESULT_OK.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.dialog.YesNoDialogFragment;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.model.Card;
import inscription.badnet.iclick.com.badnetinscription.model.Cart;
import inscription.badnet.iclick.com.badnetinscription.model.CardRegistration;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionData;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionDraw;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.Order;
import inscription.badnet.iclick.com.badnetinscription.model.SecureRedirect;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model.Wallet;
import inscription.badnet.iclick.com.badnetinscription.model2.SporthallList;
import inscription.badnet.iclick.com.badnetinscription.model.SportHall;
import inscription.badnet.iclick.com.badnetinscription.model.Schedule;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.network.PaymentJsBridge;
import inscription.badnet.iclick.com.badnetinscription.network.PaymentTask;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentCallback;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds one purchase mode at a time: whichever of saleCart, buvetteOrder, inscriptionOrder or
 * shopItem is set decides the labels, the visible buttons and the endpoint that receives the
 * order. The pay click disables the buttons, and each failure path of the payment flow turns pay
 * and add-card back on so the user can retry.
 */
public class PaymentActivity extends BaseActivity {

    /**
     * Saved cards from the server. Null means not loaded yet, which makes onCreate fetch them; an
     * empty list shows the new-card form instead of the card list.
     */
    private List<Card> userCards;
    /**
     * Sport halls with their time slots for the shop mode. Null triggers a fetch in onCreate; an
     * empty list hides the slot picker.
     */
    private List<SportHall> shopSchedules;

    /**
     * Id of the chosen saved card, copied back as text from the checked radio button id. Null
     * means the typed card is used, which makes validatePayment fetch a card registration before
     * paying.
     */
    private String selectedPaymentId;
    private CheckBox rememberCheck;
    private RadioGroup cardGroup;
    private RadioGroup scheduleGroup;
    private Button addCardButton;
    private Button payButton;
    private Button validateButton;
    private TextInputLayout cardNumberLayout;
    private TextInputLayout cryptoLayout;
    private TextInputLayout expiryLayout;
    private WebView threeDsWebView;
    /**
     * Amount in cents behind the displayed totals. The registration branch sets it from the
     * remainder; the other modes derive it from the display string after the mode branch, e.g.
     * "12.5" gives 1250.
     */
    private float totalAmount = 0;
    /**
     * Sale order from the vente extra. When non-null it selects the sale mode, which takes
     * priority over every other mode.
     */
    private Order saleCart;
    /**
     * Registration to pay, read from KeyValueStore. onCreate overwrites its price with the
     * remainder when something is left to pay.
     */
    private InscriptionData inscriptionOrder;
    /**
     * Wallet credit from the buvette extra. Its toCredit is shown as is next to a euro sign, then
     * scaled to cents in processBuvettePayment.
     */
    private Wallet buvetteOrder;
    private TextView cartPriceText;
    private TextView cardsLabel;
    private TextView cartCountText;
    private TextView scheduleLabel;
    private TextView priceText;
    /**
     * Association shop descriptor. Its asso.id keys the Session cart, the schedule request and the
     * fee request; the shop mode is used only when no other order object is set.
     */
    private AssociationItems shopItem;
    private RelativeLayout inscriptionLayout;
    private TextView singleText;
    private TextView doubleText;
    private TextView mixedText;
    /**
     * Event read from KeyValueStore; its id is copied onto the buvette order before it is posted.
     */
    private Tournament eventEntry;
    /**
     * Set once toCredit has been scaled, so a retried buvette payment after a failure does not
     * scale it again; e.g. 20 becomes 2000 on the first tap and stays 2000 on the second.
     */
    private boolean buvetteCreditInCents;

    /**
     * Stores each loaded list and order as a Session temp object keyed by this class name and puts
     * only the returned integer handle in the Bundle. onCreate reads a missing handle as -1 and
     * leaves that field null. Empty lists are not stored, so they are fetched again after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // keep loaded data across recreation
        if (userCards != null && userCards.size() > 0)
            outState.putInt("cards", Session.INSTANCE.putTempObject(userCards, getClass().toString()));

        if (shopSchedules != null && shopSchedules.size() > 0)
            outState.putInt("sporthalls", Session.INSTANCE.putTempObject(shopSchedules, getClass().toString()));

        if (eventEntry != null) {
            Gson gson = new Gson();
            outState.putInt("event", Session.INSTANCE.putTempObject(eventEntry, getClass().toString()));
            outState.putInt("inscription", Session.INSTANCE.putTempObject(inscriptionOrder, getClass().toString()));
        }

        if (shopItem != null)
            outState.putInt("shop", Session.INSTANCE.putTempObject(shopItem, getClass().toString()));

        if (buvetteOrder != null)
            outState.putInt("buvette", Session.INSTANCE.putTempObject(buvetteOrder, getClass().toString()));

        if (saleCart != null)
            outState.putInt("vente", Session.INSTANCE.putTempObject(saleCart, getClass().toString()));

        // The total is kept only for a registration because onCreate has already replaced the
        // order's price with the remainder. Recomputing price minus paid after a restore would
        // subtract paid twice: 2500 owed and 1000 paid give 1500 the first time and 500 the
        // second.
        if (inscriptionOrder != null)
            outState.putFloat("total", totalAmount);
    }

    /**
     * Builds the screen in a fixed order: bind views, stop if there is no user, restore or read
     * the order objects, style the screen for the mode, request fees, load cards, then attach
     * listeners. The fee request reads price and totalAmount set by the mode branch, so it has to
     * stay after that branch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        final TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        rootLayout = findViewById(R.id.main_relative);
        cartPriceText = findViewById(R.id.cart_price);
        cardsLabel = findViewById(R.id.tv_cards);
        cartCountText = findViewById(R.id.cart_nb_items);
        scheduleLabel = findViewById(R.id.tv_creneau);
        payButton = findViewById(R.id.button_validate_pay);
        validateButton = (Button) findViewById(R.id.button_validate);
        addCardButton = findViewById(R.id.button_add_card);
        cardNumberLayout = findViewById(R.id.edit_card_number);
        expiryLayout = findViewById(R.id.edit_card_expiration);
        cryptoLayout = findViewById(R.id.edit_card_crypto);
        threeDsWebView = findViewById(R.id.d3s_view);
        rememberCheck = findViewById(R.id.remember_card);
        scheduleGroup = findViewById(R.id.radio_schedules);
        cardGroup = findViewById(R.id.radio_cards);
        priceText = findViewById(R.id.price);
        inscriptionLayout = findViewById(R.id.relative_inscription);
        singleText = findViewById(R.id.single_inscription);
        doubleText = findViewById(R.id.double_inscription);
        mixedText = findViewById(R.id.mixed_inscription);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // invalid session
        if (Session.INSTANCE.getUser() == null) {
            finish();
            return;
        }

        // retrieve objects from saved state
        if (savedInstanceState != null) {

            // Each key holds a handle written by onSaveInstanceState; -1 is the default for a key
            // never written. On this path the intent and KeyValueStore are not read again, which
            // matters because the registration was already removed from the store on the first
            // creation.
            if (savedInstanceState.getInt("cards", -1) != -1)
                userCards = (List<Card>) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("cards"));

            if (savedInstanceState.getInt("sporthalls", -1) != -1)
                shopSchedules = (List<SportHall>) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("sporthalls"));

            if (savedInstanceState.getInt("event", -1) != -1) {
                eventEntry = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("event"));
            }

            if (savedInstanceState.getInt("inscription", -1) != -1) {
                inscriptionOrder = (InscriptionData) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("inscription"));
            }

            if (savedInstanceState.getInt("shop", -1) != -1) {
                shopItem = (AssociationItems) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("shop"));
            }

            if (savedInstanceState.getInt("buvette", -1) != -1) {
                buvetteOrder = (Wallet) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("buvette"));
            }

            if (savedInstanceState.getInt("vente", -1) != -1) {
                saleCart = (Order) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("vente"));
            }
        }

        // retrieve objects from caller intent data
        else {

            // Sale, shop and buvette orders come as JSON intent extras, while the event and the
            // registration come from the shared KeyValueStore.
            final Gson gson = new Gson();

            final String saleCartRaw = getIntent().getStringExtra("vente");
            if (saleCartRaw != null) {
                saleCart = gson.fromJson(saleCartRaw, Order.class);
            }

            // The event entry is left in the store, unlike the registration read next.
            final String event = (String) KeyValueStore.getInstance().get("event");
            if (event != null) {
                eventEntry = gson.fromJson(event, Tournament.class);
            }

            final String insc = (String) KeyValueStore.getInstance().get("inscription");
            // Taken once, so that a later buvette or shop payment is not paid as this registration.
            KeyValueStore.getInstance().put("inscription", null);
            if (insc != null) {
                inscriptionOrder = gson.fromJson(insc, InscriptionData.class);
            }

            final String shopConv = getIntent().getStringExtra("shop");
            if (shopConv != null) {
                shopItem = gson.fromJson(shopConv, AssociationItems.class);
            }

            final String buvettePayload = getIntent().getStringExtra("buvette");
            if (buvettePayload != null) {
                buvetteOrder = gson.fromJson(buvettePayload, Wallet.class);
            }
        }

        /* handle shop specific, payment of buvette/event/shop view styles */
        // SHOP CART
        String price;
        // The branches are tried in this order, so if several order objects are present the sale
        // wins, then buvette, then registration, with the shop cart only as the fallback.
        if (saleCart != null) {
            tvTitle.setText(getString(R.string.shop_item_cart_finalise));

            payButton.setText(getString(R.string.shop_item_cart_pay_only));
            inscriptionLayout.setVisibility(View.GONE);
            scheduleGroup.setVisibility(View.GONE);
            scheduleLabel.setVisibility(View.GONE);

            // price is the amount text without the euro sign. The digits get the strong colour,
            // the two-character suffix " €" the light colour at 60% size; e.g. for "12.5 €" the
            // spans cover 0 to 4 and 4 to 6.
            price = String.valueOf(saleCart.amount);
            SpannableString spannableString = new SpannableString(price + " €");
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlue)), 0, price.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlueClear)), price.length(), price.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.6f), price.length(), price.length() + " ".length() + "€".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            cartPriceText.setText(spannableString);

            // The item count always uses the plural label here; its light, smaller span covers the
            // space plus the label.
            String itemsNb = String.valueOf(saleCart.quantity);
            String items = getString(R.string.shop_item_cart_number_items);
            SpannableString sp = new SpannableString(itemsNb + " " + items);
            sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlue)), 0, itemsNb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlueClear)), itemsNb.length(), itemsNb.length() + items.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sp.setSpan(new RelativeSizeSpan(0.6f), itemsNb.length(), itemsNb.length() + items.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            cartCountText.setText(sp);

            // The sale mode offers payment only, so the alternative text and the validate button
            // are hidden.
            findViewById(R.id.tv_or).setVisibility(View.GONE);
            validateButton.setVisibility(View.GONE);
        }

        // BUVETTE
        else if (buvetteOrder != null) {

            tvTitle.setText(getString(R.string.event_buvette_pay));

            payButton.setText(getString(R.string.shop_item_cart_pay_only));
            inscriptionLayout.setVisibility(View.GONE);
            scheduleGroup.setVisibility(View.GONE);
            scheduleLabel.setVisibility(View.GONE);

            price = String.valueOf(buvetteOrder.toCredit);
            SpannableString spannableString = new SpannableString(price + " €");
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlue)), 0, price.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlueClear)), price.length(), price.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.6f), price.length(), price.length() + " ".length() + "€".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            cartPriceText.setText(spannableString);

            // A wallet credit has an amount but no item count, so the count label is hidden.
            cartCountText.setVisibility(View.GONE);

            findViewById(R.id.tv_or).setVisibility(View.GONE);
            validateButton.setVisibility(View.GONE);
        }

        // EVENT INSCRIPTION
        else if (inscriptionOrder != null) {

            tvTitle.setText(getString(R.string.event_pay_registration));

            payButton.setText(getString(R.string.event_pay_cta));
            findViewById(R.id.tv_or).setVisibility(View.GONE);
            validateButton.setVisibility(View.GONE);
            scheduleGroup.setVisibility(View.GONE);
            scheduleLabel.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the layout spacing. The fee callback still writes
            // the total with fees into cartPriceText, but it stays hidden in this mode; priceText
            // shows the amount instead.
            cartPriceText.setVisibility(View.INVISIBLE);
            cartCountText.setVisibility(View.INVISIBLE);

            // price and paid are in cents. With 2500 owed and 1000 paid, the remainder is
            // 1500, shown below as "15.0". When something is left to pay, price is replaced by
            // the remainder so the posted order carries it. A remainder of zero or less leaves
            // price as it was.
            if (savedInstanceState != null && savedInstanceState.containsKey("total"))
                totalAmount = savedInstanceState.getFloat("total");
            else
                totalAmount = (float) inscriptionOrder.price - inscriptionOrder.paid;
            if (totalAmount > 0)
                inscriptionOrder.price = (int) totalAmount;

            // This euro string is what the fee request sends for a registration.
            price = String.valueOf(totalAmount / 100f);
            updatePriceSummary();
        }

        // SHOP
        else {

            tvTitle.setText(getString(R.string.shop_item_cart_finalise));

            inscriptionLayout.setVisibility(View.GONE);

            // This branch dereferences shopItem, so a caller that passes no sale, buvette or
            // registration must pass the shop extra. The cart is looked up in Session by
            // association id and supplies the total and the item count.
            final Cart cart = Session.INSTANCE.getCartItem(shopItem.asso.id);

            price = String.valueOf(cart.totalPrice());
            SpannableString spannableString = new SpannableString(price + " €");
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlue)), 0, price.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlueClear)), price.length(), price.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.6f), price.length(), price.length() + " ".length() + "€".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            cartPriceText.setText(spannableString);

            String itemsNb = String.valueOf(cart.totalQuantity());
            String items = getString(R.string.shop_item_cart_number_items);
            // Exactly one item takes the singular label; zero or more keep the plural.
            if (cart.totalQuantity() == 1) {
                items = getString(R.string.shop_item_cart_number_item);
            }
            SpannableString sp = new SpannableString(itemsNb + " " + items);
            sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlue)), 0, itemsNb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fontBlueClear)), itemsNb.length(), itemsNb.length() + items.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sp.setSpan(new RelativeSizeSpan(0.6f), itemsNb.length(), itemsNb.length() + items.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            cartCountText.setText(sp);

            // load and render schedules for shop
            if (shopSchedules == null) {
                // Schedules are fetched only when not restored. The listener is attached after
                // renderSchedules, so the preselected first slot is written straight to the cart,
                // and later checks copy the radio id, which is the parsed schedule id, back as
                // text into slotId.
                ApiService.INSTANCE.getApi().getShopSchedules(shopItem.asso.id).enqueue(new Callback<SporthallList>() {
                    @Override
                    public void onResponse(Call<SporthallList> call, Response<SporthallList> response) {
                        if (response.isSuccessful()) {
                            shopSchedules = response.body().sporthalls;
                            renderSchedules();
                            scheduleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    Session.INSTANCE.getCartItem(shopItem.asso.id).slotId = String.valueOf(checkedId);
                                }
                            });
                        }
                        // The progress overlay is hidden on both outcomes; an unsuccessful answer
                        // leaves shopSchedules null and renders no slots.
                        LoadingDialog.INSTANCE.hideProgress();
                    }

                    @Override
                    public void onFailure(Call<SporthallList> call, Throwable t) {
                        LoadingDialog.INSTANCE.hideProgress();
                    }
                });
            } else {
                renderSchedules();
                scheduleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        Session.INSTANCE.getCartItem(shopItem.asso.id).slotId = String.valueOf(checkedId);
                    }
                });
            }

            // online payment only, no reservation choice
            if (shopItem.asso.paymentObligatory) {
                findViewById(R.id.tv_or).setVisibility(View.GONE);
                validateButton.setVisibility(View.GONE);
            }
        }

        // fees display for this total
        final String eventId = inscriptionOrder != null ? inscriptionOrder.eventId : null;
        // Only the registration branch sets totalAmount beforehand, so the other modes derive
        // cents from the display string. A registration with nothing left keeps 0, and "0.0" also
        // yields 0.
        if (totalAmount == 0)
            totalAmount = (int) (Float.parseFloat(price) * 100);
        final String shopConv = shopItem != null ? shopItem.asso.id : null;
        ApiService.INSTANCE.getApi().getFeesForAmount(price, eventId, shopConv,
                buvetteOrder != null).enqueue(new Callback<Notice>() {
            @Override
            public void onResponse(Call<Notice> call, Response<Notice> response) {
                if (response.isSuccessful()) {
                    // The fee arrives as decimal text in message; zero hides the fee note while
                    // keeping its space. The shown total adds it to the cents total converted to
                    // euros, e.g. 1500 cents and "0.5" display 15.5 €.
                    if (Float.parseFloat(response.body().message) == 0) {
                        findViewById(R.id.tv_fees).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.tv_fees).setVisibility(View.VISIBLE);
                    }

                    ((TextView) findViewById(R.id.tv_fees)).setText("(" + response.body().message + "€ " + getString(R.string.pai_fees) + ")");
                    priceText.setText(totalAmount / 100f + Float.parseFloat(response.body().message) + " €");
                    final String price = String.valueOf(totalAmount / 100f + Float.parseFloat(response.body().message));
                    SpannableString spannableString = new SpannableString(price.toString() + " €");
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.fontBlue)), 0, price.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.fontBlueClear)), price.length(), price.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new RelativeSizeSpan(0.6f), price.length(), price.length() + " ".length() + "€".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    cartPriceText.setText(spannableString);
                }
            }

            // On failure the labels keep what the mode branch wrote, with no fee shown.
            @Override
            public void onFailure(Call<Notice> call, Throwable t) {

            }
        });

        // The card form starts hidden and pay disabled; renderCards later shows either the saved
        // cards with pay enabled, or the empty form, where only validateForm enables pay.
        cardNumberLayout.setVisibility(View.GONE);
        cryptoLayout.setVisibility(View.GONE);
        expiryLayout.setVisibility(View.GONE);
        rememberCheck.setVisibility(View.GONE);
        addCardButton.setVisibility(View.GONE);

        disablePayButton();

        /* load and render user cards */
        if (userCards == null) {
            LoadingDialog.INSTANCE.showProgress(rootLayout, this, getString(R.string.pai_cards_wait));
            ApiService.INSTANCE.getApi().getUserCards().enqueue(new Callback<List<Card>>() {
                @Override
                public void onResponse(Call<List<Card>> call, Response<List<Card>> response) {
                    if (response.isSuccessful()) {
                        userCards = response.body();
                        renderCards();
                        cardGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                selectedPaymentId = String.valueOf(checkedId);
                            }
                        });
                    } else {
                        // Without a card list the form stays hidden and pay stays disabled, so
                        // only the snackbar is left for the user.
                        LoadingDialog.INSTANCE.showErrorSnackbar(PaymentActivity.this, rootLayout, getString(R.string.error_server));
                    }
                    LoadingDialog.INSTANCE.hideProgress();
                }

                @Override
                public void onFailure(Call<List<Card>> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                    LoadingDialog.INSTANCE.showErrorSnackbar(PaymentActivity.this, rootLayout, getString(R.string.error_server));
                }
            });
        } else {
            renderCards();
            cardGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    selectedPaymentId = String.valueOf(checkedId);
                }
            });
        }
        // Switches to the typed-card form, which also clears the saved-card choice.
        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCardForm();
            }
        });

        // Reserves the shop cart without paying: posts the Session cart draft, and on success
        // records the cart with addToCart and finishes with RESULT_OK when the dialog reports
        // success. Only the shop mode shows this button, and only when payment is not mandatory.
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.INSTANCE.showProgress(rootLayout, PaymentActivity.this, getString(R.string.shop_command_process));
                ApiService.INSTANCE.getApi().postCart(Session.INSTANCE.getCartItem(shopItem.asso.id).toPurchaseDraft())
                        .enqueue(new Callback<SecureRedirect>() {
                            @Override
                            public void onResponse(Call<SecureRedirect> call, Response<SecureRedirect> response) {
                                if (response.isSuccessful()) {
                                    Session.INSTANCE.addToCart(shopItem.asso.id);
                                    showActionDialog(getString(R.string.shop_command_done), new PaymentCallback() {
                                        @Override
                                        public void onSuccess(String message) {
                                            finishWithResult();
                                        }

                                        @Override
                                        public void onError(String message) {

                                        }
                                    }, true);
                                }
                                LoadingDialog.INSTANCE.hideProgress();
                            }

                            @Override
                            public void onFailure(Call<SecureRedirect> call, Throwable t) {
                                LoadingDialog.INSTANCE.hideProgress();
                            }
                        });
            }
        });
        // All three buttons are disabled before the request so a second tap cannot post the order
        // twice; the failure paths of the flow turn pay and add-card back on.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCardButton.setEnabled(false);
                payButton.setEnabled(false);
                validateButton.setEnabled(false);
                validatePayment();
            }
        });

        /* handle 3DS screen */
        setupWebView();

        /* handle form events */
        expiryLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    cryptoLayout.requestFocus();
                    return true;
                }
                return false;
            }
        });
        // Keeps the expiry as MM/YY. The arguments are start, before and count, and their sum
        // tells typing from deleting: typing the second digit (1+0+1=2) appends the slash,
        // deleting the digit after it (3+1+0=4) drops the slash too, a third character without
        // slash gets one inserted, e.g. "123" becomes "12/3", and a sixth typed character
        // (5+0+1=6) is cut off.
        TextWatcher expiryWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String content = expiryLayout.getEditText().getText().toString();
                if (content.length() == 2 && i + i2 + i1 == 2) {
                    // setText calls this watcher again, but the rewritten text matches no
                    // rewriting case: "12/" gives 0+2+3=5 and already has its slash, so the nested
                    // call only moves the cursor and validates.
                    expiryLayout.getEditText().setText(content + "/");
                } else if (content.length() == 3 && i + i2 + i1 == 4) {
                    expiryLayout.getEditText().setText(content.substring(0, 2));
                } else if (content.length() == 3 && content.charAt(2) != '/') {
                    expiryLayout.getEditText().setText(content.substring(0, 2) + "/" + content.charAt(2));
                } else if (content.length() == 6 && (i + i1 + i2 != 12)) {
                    expiryLayout.getEditText().setText(content.substring(0, 5));
                }
                // setText resets the cursor, so it is moved back to the end after every change;
                // validateForm then updates the pay button.
                expiryLayout.getEditText().setSelection(expiryLayout.getEditText().getText().toString().length());
                validateForm();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        expiryLayout.getEditText().addTextChangedListener(expiryWatcher);

        TextWatcher cryptoWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String content = cryptoLayout.getEditText().getText().toString();
                // A fourth character is removed so the code stays at three, the length
                // validateForm requires.
                if (content.length() == 4) {
                    cryptoLayout.getEditText().setText(content.substring(0, 3));
                }
                cryptoLayout.getEditText().setSelection(cryptoLayout.getEditText().getText().toString().length());
                validateForm();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        cryptoLayout.getEditText().addTextChangedListener(cryptoWatcher);

        TextWatcher cardNumberWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The card number is not reformatted; only the length test in validateForm
                // applies.
                validateForm();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        cardNumberLayout.getEditText().addTextChangedListener(cardNumberWatcher);
    }

    /**
     * Enables pay only when the expiry has exactly five characters, as in "12/34", the code
     * exactly three, and the card number between 9 and 19 characters inclusive; any other
     * combination disables it and returns false.
     */
    private boolean validateForm() {
        if (expiryLayout.getEditText().getText().toString().length() == 5)
            if (cryptoLayout.getEditText().getText().toString().length() == 3)
                if (cardNumberLayout.getEditText().getText().toString().length() >= 9 && cardNumberLayout.getEditText().getText().toString().length() <= 19) {
                    enablePayButton();
                    return true;
                }
        disablePayButton();
        return false;
    }

    private void enablePayButton() {
        payButton.setAlpha(1f);
        payButton.setEnabled(true);
    }

    /**
     * The disabled state is also shown by 70% opacity; enablePayButton restores full opacity.
     */
    private void disablePayButton() {
        payButton.setAlpha(0.7f);
        payButton.setEnabled(false);
    }

    /**
     * JavaScript is needed for the secure-mode page and its bridge. Returning false from
     * shouldOverrideUrlLoading keeps every redirect inside this WebView rather than handing it to
     * another app.
     */
    private void setupWebView() {
        threeDsWebView.getSettings().setJavaScriptEnabled(true);
        threeDsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        threeDsWebView.setVisibility(View.GONE);

        // The page reports the outcome through the object exposed as WebPayInterface. Android
        // calls bridge methods off the main thread, hence runOnUiThread before touching any view.
        threeDsWebView.addJavascriptInterface(new PaymentJsBridge(new PaymentCallback() {
            @Override
            public void onSuccess(String message) {
                PaymentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        threeDsWebView.setVisibility(View.GONE);

                        // The shop cart is recorded here because the shop process methods call
                        // addToCart only on the direct-success path, not when they hand off to the
                        // secure page.
                        if (shopItem != null)
                            Session.INSTANCE.addToCart(shopItem.asso.id);

                        showActionDialog(getString(R.string.pai_success), new PaymentCallback() {
                            @Override
                            public void onSuccess(String message) {
                                finishWithResult();
                            }

                            @Override
                            public void onError(String message) {

                            }
                        }, true);
                    }
                });
            }

            @Override
            public void onError(final String error) {
                PaymentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onPaymentFailed restores the card list and buttons before the error
                        // dialog opens.
                        onPaymentFailed();
                        showErrorDialog(error, false);
                    }
                });
            }
        }), "WebPayInterface");
    }

    /**
     * Flattens halls and their slots into one radio list labelled with hall name, day and opening
     * hours. The first slot of the first hall is checked and written to the cart; if that hall has
     * no slots, nothing is preselected. Schedule ids must be numeric text, since they are parsed
     * into radio ids.
     */
    private void renderSchedules() {

        if (shopSchedules == null || shopSchedules.size() == 0) {
            scheduleGroup.setVisibility(View.GONE);
            scheduleLabel.setVisibility(View.GONE);
            return;
        }

        // Cleared first because onPaymentFailed renders the list a second time.
        scheduleGroup.removeAllViews();
        for (int i = 0; i < shopSchedules.size(); ++i) {
            SportHall sportH = shopSchedules.get(i);
            for (int y = 0; y < sportH.schedules.size(); y++) {
                Schedule schedule = sportH.schedules.get(y);
                RadioButton radioButton = new RadioButton(this);
                if (i == 0 && y == 0) {
                    radioButton.setChecked(true);
                    Session.INSTANCE.getCartItem(shopItem.asso.id).slotId = schedule.id;
                }
                radioButton.setText(sportH.name + " " + schedule.getDayName() + " " + schedule.getOpenTime() + "-" + schedule.getCloseTime());
                radioButton.setId(Integer.parseInt(schedule.id));
                scheduleGroup.addView(radioButton);
            }
        }
    }

    /**
     * Swaps the saved-card list for the empty form. Clearing selectedPaymentId makes
     * validatePayment take the typed-card path, and pay stays disabled until validateForm passes.
     */
    private void showCardForm() {
        disablePayButton();
        cardNumberLayout.setVisibility(View.VISIBLE);
        cryptoLayout.setVisibility(View.VISIBLE);
        expiryLayout.setVisibility(View.VISIBLE);
        rememberCheck.setVisibility(View.VISIBLE);
        cardGroup.setVisibility(View.GONE);
        cardsLabel.setVisibility(View.GONE);
        addCardButton.setVisibility(View.GONE);

        selectedPaymentId = null;
    }

    /**
     * With no cards only the form is shown. With cards the list replaces the form, pay is enabled
     * and the first card is preselected, so a payment can go through without touching the list.
     * Card ids must be numeric text since they become radio ids.
     */
    private void renderCards() {
        if (userCards == null || userCards.size() == 0) {
            cardGroup.setVisibility(View.GONE);
            cardsLabel.setVisibility(View.GONE);

            cardNumberLayout.setVisibility(View.VISIBLE);
            cryptoLayout.setVisibility(View.VISIBLE);
            expiryLayout.setVisibility(View.VISIBLE);
            rememberCheck.setVisibility(View.VISIBLE);

        } else {

            enablePayButton();
            hideKeyboard();

            cardGroup.setVisibility(View.VISIBLE);
            cardsLabel.setVisibility(View.VISIBLE);
            addCardButton.setVisibility(View.VISIBLE);

            cardNumberLayout.setVisibility(View.GONE);
            cryptoLayout.setVisibility(View.GONE);
            expiryLayout.setVisibility(View.GONE);
            rememberCheck.setVisibility(View.GONE);

            // removeAllViews keeps a second call from onPaymentFailed from duplicating the list;
            // that call also reselects the first card, so a failure after choosing a new card
            // returns to the saved list.
            cardGroup.removeAllViews();

            for (int i = 0; i < userCards.size(); ++i) {
                Card card = userCards.get(i);
                RadioButton radioButton = new RadioButton(this);
                if (i == 0) {
                    radioButton.setChecked(true);
                    selectedPaymentId = card.id;
                }
                radioButton.setText(card.cardProvider + " " + card.alias + " " + card.expirationDate);
                radioButton.setId(Integer.parseInt(card.id));
                cardGroup.addView(radioButton);
            }
        }
    }

    /* payment process */
    private void validatePayment() {
        // Routes by selectedPaymentId: a saved card goes straight to the mode's process method
        // with a null registration, while a typed card first needs a card registration from the
        // server. Modes are tested as sale, registration, buvette, then shop.
        LoadingDialog.INSTANCE.showProgress(rootLayout, this, getString(R.string.pai_wait_validation));

        if (selectedPaymentId != null) {
            if (saleCart != null) {
                processCardPayment(null);
            } else if (inscriptionOrder != null) {
                processInscriptionPayment(null);
            } else if (buvetteOrder != null) {
                processBuvettePayment(null);
            } else {
                processShopPayment(null);
            }
        } else {
            // The registration is passed on so PaymentTask can submit the typed card; an
            // unsuccessful answer or a network failure only re-enables the buttons and hides the
            // progress, with no message shown.
            ApiService.INSTANCE.getApi().getCardRegistration().enqueue(new Callback<CardRegistration>() {
                @Override
                public void onResponse(Call<CardRegistration> call, Response<CardRegistration> response) {
                    if (response.isSuccessful()) {
                        if (saleCart != null) {
                            processCardPayment(response.body());
                        } else if (inscriptionOrder != null) {
                            processInscriptionPayment(response.body());
                        } else if (buvetteOrder != null) {
                            processBuvettePayment(response.body());
                        } else {
                            processShopPayment(response.body());
                        }
                    } else {
                        addCardButton.setEnabled(true);
                        payButton.setEnabled(true);
                        validateButton.setEnabled(true);
                        LoadingDialog.INSTANCE.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<CardRegistration> call, Throwable t) {
                    addCardButton.setEnabled(true);
                    payButton.setEnabled(true);
                    validateButton.setEnabled(true);
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        }
    }

    /**
     * Pays a sale order. With a registration, PaymentTask submits the typed card and returns card
     * data as its success message, which goes into a one-item Cart built from the sale along with
     * the registration id and the remember choice. Without one, the saved card id is sent and
     * rememberCard is forced true. Both paths end on the secure page, a success dialog, or the
     * server's error notice.
     */
    private void processCardPayment(final CardRegistration registration) {
        if (registration != null) {
            new PaymentTask(registration,
                    cardNumberLayout.getEditText().getText().toString(), expiryLayout.getEditText().getText().toString(),
                    cryptoLayout.getEditText().getText().toString(), new PaymentCallback() {
                @Override
                public void onSuccess(String message) {

                    Cart cart = new Cart();
                    saleCart.item.qte = saleCart.quantity;
                    cart.addItem(saleCart.item);
                    cart.saleId = saleCart.id;
                    cart.mergeId = PaymentResultCodes.PAYMENT_MODE_CARD;
                    cart.cardData = message;
                    cart.regCardId = registration.id;
                    cart.rememberCard = rememberCheck.isChecked();
                    cart.cardId = selectedPaymentId;

                    ApiService.INSTANCE.getApi().postCart(cart.toPurchaseDraft())
                            .enqueue(new Callback<SecureRedirect>() {
                                @Override
                                public void onResponse(Call<SecureRedirect> call, Response<SecureRedirect> response) {
                                    LoadingDialog.INSTANCE.hideProgress();
                                    if (response.isSuccessful()) {
                                        // A non-null secure-mode URL means the payment continues
                                        // on that page, and the final outcome then comes through
                                        // the WebView bridge instead of this callback.
                                        if (response.body().secureModeRedirectUrl != null) {
                                            showThreeDs(response.body().secureModeRedirectUrl);
                                        } else {
                                            showActionDialog(getString(R.string.pai_success), new PaymentCallback() {
                                                @Override
                                                public void onSuccess(String message) {
                                                    finishAfterPurchase();
                                                }

                                                @Override
                                                public void onError(String message) {

                                                }
                                            }, true);
                                        }
                                    } else {
                                        // Error bodies are read as a Notice whose message is shown
                                        // as is.
                                        final Notice notice = new Gson().fromJson(response.errorBody().charStream(), Notice.class);
                                        showErrorDialog(notice.message, false);
                                        addCardButton.setEnabled(true);
                                        payButton.setEnabled(true);
                                        validateButton.setEnabled(true);
                                    }
                                }

                                @Override
                                public void onFailure(Call<SecureRedirect> call, Throwable t) {
                                    LoadingDialog.INSTANCE.hideProgress();
                                    addCardButton.setEnabled(true);
                                    payButton.setEnabled(true);
                                    validateButton.setEnabled(true);
                                }
                            });
                }

                @Override
                public void onError(String message) {
                    LoadingDialog.INSTANCE.hideProgress();

                    // PaymentTask's error message may be a numeric code: five known codes map to
                    // specific messages, any other number shows no dialog, and non-numeric text is
                    // shown directly. The buttons are re-enabled in every case.
                    try {
                        final int code = Integer.parseInt(message);
                        if (code == 2624) {
                            showErrorDialog(getString(R.string.pai_old_card), false);
                        } else if (code == 2625) {
                            showErrorDialog(getString(R.string.pai_card_num_invalid), false);
                        } else if (code == 2626) {
                            showErrorDialog(getString(R.string.pai_date_invalid), false);
                        } else if (code == 2627) {
                            showErrorDialog(getString(R.string.pai_code_invalid), false);
                        } else if (code == 2628) {
                            showErrorDialog(getString(R.string.pai_transaction_fail), false);
                        }
                    } catch (NumberFormatException e) {
                        showErrorDialog(message, false);
                    }

                    addCardButton.setEnabled(true);
                    payButton.setEnabled(true);
                    validateButton.setEnabled(true);
                }
            }).execute();
        } else {

            Cart cart = new Cart();
            cart.addItem(saleCart.item);
            saleCart.item.qte = saleCart.quantity;
            cart.saleId = saleCart.id;
            cart.mergeId = PaymentResultCodes.PAYMENT_MODE_CARD;
            cart.cardId = selectedPaymentId;
            cart.rememberCard = true;

            ApiService.INSTANCE.getApi().postCart(cart.toPurchaseDraft())
                    .enqueue(new Callback<SecureRedirect>() {
                        @Override
                        public void onResponse(Call<SecureRedirect> call, Response<SecureRedirect> response) {
                            LoadingDialog.INSTANCE.hideProgress();
                            if (response.isSuccessful()) {
                                if (response.body().secureModeRedirectUrl != null) {
                                    showThreeDs(response.body().secureModeRedirectUrl);
                                } else {
                                    showActionDialog(getString(R.string.pai_success), new PaymentCallback() {
                                        @Override
                                        public void onSuccess(String message) {
                                            finishAfterPurchase();
                                        }

                                        @Override
                                        public void onError(String message) {

                                        }
                                    }, true);
                                }
                            } else {
                                final Notice notice = new Gson().fromJson(response.errorBody().charStream(), Notice.class);
                                showErrorDialog(notice.message, false);
                                addCardButton.setEnabled(true);
                                payButton.setEnabled(true);
                                validateButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<SecureRedirect> call, Throwable t) {
                            addCardButton.setEnabled(true);
                            payButton.setEnabled(true);
                            validateButton.setEnabled(true);
                            LoadingDialog.INSTANCE.hideProgress();
                        }
                    });
        }
    }

    /**
     * Same two paths as the sale payment, but the Wallet itself is posted carrying the card fields
     * and the event id. The validate button is hidden in this mode, so only add-card and pay are
     * re-enabled on failure.
     */
    private void processBuvettePayment(final CardRegistration registration) {

        // toCredit is multiplied by 100, once, on the order object itself before it is posted. The
        // price shown in onCreate was read from it before this step.
        if (!buvetteCreditInCents) {
            buvetteOrder.toCredit = (buvetteOrder.toCredit * 100);
            buvetteCreditInCents = true;
        }

        if (registration != null) {
            new PaymentTask(registration,
                    cardNumberLayout.getEditText().getText().toString(), expiryLayout.getEditText().getText().toString(),
                    cryptoLayout.getEditText().getText().toString(), new PaymentCallback() {
                @Override
                public void onSuccess(String message) {

                    buvetteOrder.cardData = message;
                    buvetteOrder.regCardId = registration.id;
                    buvetteOrder.rememberCard = rememberCheck.isChecked();
                    buvetteOrder.cardId = selectedPaymentId;
                    // eventEntry comes from KeyValueStore, not from the buvette extra, and must be
                    // present for this assignment.
                    buvetteOrder.eventId = eventEntry.id;

                    ApiService.INSTANCE.getApi().postBuvettePaiement(buvetteOrder)
                            .enqueue(new Callback<SecureRedirect>() {
                                @Override
                                public void onResponse(Call<SecureRedirect> call, Response<SecureRedirect> response) {
                                    LoadingDialog.INSTANCE.hideProgress();
                                    if (response.isSuccessful()) {
                                        if (response.body().secureModeRedirectUrl != null) {
                                            showThreeDs(response.body().secureModeRedirectUrl);
                                        } else {
                                            showActionDialog(getString(R.string.pai_success), new PaymentCallback() {
                                                @Override
                                                public void onSuccess(String message) {
                                                    finishWithResult();
                                                }

                                                @Override
                                                public void onError(String message) {

                                                }
                                            }, true);
                                        }
                                    } else {
                                        final Notice notice = new Gson().fromJson(response.errorBody().charStream(), Notice.class);
                                        showErrorDialog(notice.message, false);
                                        addCardButton.setEnabled(true);
                                        payButton.setEnabled(true);
                                    }
                                }

                                @Override
                                public void onFailure(Call<SecureRedirect> call, Throwable t) {
                                    LoadingDialog.INSTANCE.hideProgress();
                                    addCardButton.setEnabled(true);
                                    payButton.setEnabled(true);
                                }
                            });
                }

                @Override
                public void onError(String message) {
                    LoadingDialog.INSTANCE.hideProgress();

                    try {
                        final int code = Integer.parseInt(message);
                        if (code == 2624) {
                            showErrorDialog(getString(R.string.pai_old_card), false);
                        } else if (code == 2625) {
                            showErrorDialog(getString(R.string.pai_card_num_invalid), false);
                        } else if (code == 2626) {
                            showErrorDialog(getString(R.string.pai_date_invalid), false);
                        } else if (code == 2627) {
                            showErrorDialog(getString(R.string.pai_code_invalid), false);
                        } else if (code == 2628) {
                            showErrorDialog(getString(R.string.pai_transaction_fail), false);
                        }
                    } catch (NumberFormatException e) {
                        showErrorDialog(message, false);
                    }

                    addCardButton.setEnabled(true);
                    payButton.setEnabled(true);
                }
            }).execute();
        } else {

            // The saved-card path sets no card data or registration id, only the chosen card and a
            // forced remember flag.
            buvetteOrder.cardId = selectedPaymentId;
            buvetteOrder.rememberCard = true;
            buvetteOrder.eventId = eventEntry.id;

            ApiService.INSTANCE.getApi().postBuvettePaiement(buvetteOrder)
                    .enqueue(new Callback<SecureRedirect>() {
                        @Override
                        public void onResponse(Call<SecureRedirect> call, Response<SecureRedirect> response) {
                            LoadingDialog.INSTANCE.hideProgress();
                            if (response.isSuccessful()) {
                                if (response.body().secureModeRedirectUrl != null) {
                                    showThreeDs(response.body().secureModeRedirectUrl);
                                } else {
                                    showActionDialog(getString(R.string.pai_success), new PaymentCallback() {
                                        @Override
                                        public void onSuccess(String message) {
                                            finishWithResult();
                                        }

                                        @Override
                                        public void onError(String message) {

                                        }
                                    }, true);
                                }
                            } else {
                                final Notice notice = new Gson().fromJson(response.errorBody().charStream(), Notice.class);
                                showErrorDialog(notice.message, false);
                                addCardButton.setEnabled(true);
                                payButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<SecureRedirect> call, Throwable t) {
                            addCardButton.setEnabled(true);
                            payButton.setEnabled(true);
                            LoadingDialog.INSTANCE.hideProgress();
                        }
                    });
        }
    }

    /**
     * Writes the card fields onto the Session cart for this association in place and posts its
     * draft, so the slot chosen in renderSchedules travels with the order. A direct success
     * records the cart with addToCart; a secure-page success does so in the bridge callback.
     */
    private void processShopPayment(final CardRegistration registration) {

        if (registration != null) {
            new PaymentTask(registration,
                    cardNumberLayout.getEditText().getText().toString(), expiryLayout.getEditText().getText().toString(),
                    cryptoLayout.getEditText().getText().toString(), new PaymentCallback() {
                @Override
                public void onSuccess(String message) {


                    Cart cart = Session.INSTANCE.getCartItem(shopItem.asso.id);
                    cart.mergeId = PaymentResultCodes.PAYMENT_MODE_CARD;
                    cart.cardData = message;
                    cart.regCardId = registration.id;
                    cart.rememberCard = rememberCheck.isChecked();
                    cart.cardId = selectedPaymentId;

                    ApiService.INSTANCE.getApi().postCart(Session.INSTANCE.getCartItem(shopItem.asso.id).toPurchaseDraft())
                            .enqueue(new Callback<SecureRedirect>() {
                                @Override
                                public void onResponse(Call<SecureRedirect> call, Response<SecureRedirect> response) {
                                    LoadingDialog.INSTANCE.hideProgress();
                                    if (response.isSuccessful()) {
                                        if (response.body().secureModeRedirectUrl != null) {
                                            showThreeDs(response.body().secureModeRedirectUrl);
                                        } else {
                                            Session.INSTANCE.addToCart(shopItem.asso.id);
                                            showActionDialog(getString(R.string.pai_success), new PaymentCallback() {
                                                @Override
                                                public void onSuccess(String message) {
                                                    finishWithResult();
                                                }

                                                @Override
                                                public void onError(String message) {

                                                }
                                            }, true);
                                        }
                                    } else {
                                        final Notice notice = new Gson().fromJson(response.errorBody().charStream(), Notice.class);
                                        showErrorDialog(notice.message, false);
                                        addCardButton.setEnabled(true);
                                        payButton.setEnabled(true);
                                        validateButton.setEnabled(true);
                                    }
                                }

                                @Override
                                public void onFailure(Call<SecureRedirect> call, Throwable t) {
                                    LoadingDialog.INSTANCE.hideProgress();
                                    addCardButton.setEnabled(true);
                                    payButton.setEnabled(true);
                                    validateButton.setEnabled(true);
                                }
                            });
                }

                @Override
                public void onError(String message) {
                    LoadingDialog.INSTANCE.hideProgress();
                    try {
                        final int code = Integer.parseInt(message);
                        if (code == 2624) {
                            showErrorDialog(getString(R.string.pai_old_card), false);
                        } else if (code == 2625) {
                            showErrorDialog(getString(R.string.pai_card_num_invalid), false);
                        } else if (code == 2626) {
                            showErrorDialog(getString(R.string.pai_date_invalid), false);
                        } else if (code == 2627) {
                            showErrorDialog(getString(R.string.pai_code_invalid), false);
                        } else if (code == 2628) {
                            showErrorDialog(getString(R.string.pai_transaction_fail), false);
                        }
                    } catch (NumberFormatException e) {
                        showErrorDialog(message, false);
                    }
                    addCardButton.setEnabled(true);
                    payButton.setEnabled(true);
                    validateButton.setEnabled(true);
                }
            }).execute();
        } else {

            // Saved-card path: the chosen card id is set on the same Session cart and rememberCard
            // is forced true.
            Cart cart = Session.INSTANCE.getCartItem(shopItem.asso.id);
            cart.mergeId = PaymentResultCodes.PAYMENT_MODE_CARD;
            cart.cardId = selectedPaymentId;
            cart.rememberCard = true;

            ApiService.INSTANCE.getApi().postCart(Session.INSTANCE.getCartItem(shopItem.asso.id).toPurchaseDraft())
                    .enqueue(new Callback<SecureRedirect>() {
                        @Override
                        public void onResponse(Call<SecureRedirect> call, Response<SecureRedirect> response) {
                            LoadingDialog.INSTANCE.hideProgress();
                            if (response.isSuccessful()) {
                                if (response.body().secureModeRedirectUrl != null) {
                                    showThreeDs(response.body().secureModeRedirectUrl);
                                } else {
                                    Session.INSTANCE.addToCart(shopItem.asso.id);
                                    showActionDialog(getString(R.string.pai_success), new PaymentCallback() {
                                        @Override
                                        public void onSuccess(String message) {
                                            finishWithResult();
                                        }

                                        @Override
                                        public void onError(String message) {

                                        }
                                    }, true);
                                }

                            } else {
                                final Notice notice = new Gson().fromJson(response.errorBody().charStream(), Notice.class);
                                showErrorDialog(notice.message, false);
                                addCardButton.setEnabled(true);
                                payButton.setEnabled(true);
                                validateButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<SecureRedirect> call, Throwable t) {
                            addCardButton.setEnabled(true);
                            payButton.setEnabled(true);
                            validateButton.setEnabled(true);
                            LoadingDialog.INSTANCE.hideProgress();
                        }
                    });
        }
    }

    /**
     * Posts the registration, whose price already holds the remainder. A typed card clears cardId
     * so only the new card data is used; a saved card sets cardId and forces rememberCard. Success
     * finishes through finishAfterPurchase.
     */
    private void processInscriptionPayment(final CardRegistration registration) {

        if (registration != null) {
            new PaymentTask(registration,
                    cardNumberLayout.getEditText().getText().toString(), expiryLayout.getEditText().getText().toString(),
                    cryptoLayout.getEditText().getText().toString(), new PaymentCallback() {
                @Override
                public void onSuccess(String message) {

                    inscriptionOrder.cardData = message;
                    inscriptionOrder.regCardId = registration.id;
                    inscriptionOrder.rememberCard = rememberCheck.isChecked();
                    inscriptionOrder.cardId = null;

                    ApiService.INSTANCE.getApi().postInscriptionPayment(inscriptionOrder)
                            .enqueue(new Callback<SecureRedirect>() {
                                @Override
                                public void onResponse(Call<SecureRedirect> call, Response<SecureRedirect> response) {
                                    LoadingDialog.INSTANCE.hideProgress();
                                    if (response.isSuccessful()) {
                                        if (response.body().secureModeRedirectUrl != null) {
                                            showThreeDs(response.body().secureModeRedirectUrl);
                                        } else {
                                            showActionDialog(getString(R.string.pai_inscription_success), new PaymentCallback() {
                                                @Override
                                                public void onSuccess(String message) {
                                                    finishAfterPurchase();
                                                }

                                                @Override
                                                public void onError(String message) {

                                                }
                                            }, true);
                                        }
                                    } else {

                                        // handle illegal state
                                        try {
                                            final Notice notice = new Gson().fromJson(response.errorBody().charStream(), Notice.class);
                                            showErrorDialog(notice.message, false);
                                            addCardButton.setEnabled(true);
                                            payButton.setEnabled(true);
                                            validateButton.setEnabled(true);
                                        } catch (IllegalStateException e) {
                                            // Fixed message used when reading the error body
                                            // throws IllegalStateException; the buttons are
                                            // re-enabled either way.
                                            showErrorDialog("Erreur interne, veuillez réessayer", false);
                                            addCardButton.setEnabled(true);
                                            payButton.setEnabled(true);
                                            validateButton.setEnabled(true);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<SecureRedirect> call, Throwable t) {
                                    LoadingDialog.INSTANCE.hideProgress();
                                    addCardButton.setEnabled(true);
                                    payButton.setEnabled(true);
                                    validateButton.setEnabled(true);
                                }
                            });
                }

                @Override
                public void onError(String message) {
                    LoadingDialog.INSTANCE.hideProgress();

                    try {
                        final int code = Integer.parseInt(message);
                        if (code == 2624) {
                            showErrorDialog(getString(R.string.pai_old_card), false);
                        } else if (code == 2625) {
                            showErrorDialog(getString(R.string.pai_card_num_invalid), false);
                        } else if (code == 2626) {
                            showErrorDialog(getString(R.string.pai_date_invalid), false);
                        } else if (code == 2627) {
                            showErrorDialog(getString(R.string.pai_code_invalid), false);
                        } else if (code == 2628) {
                            showErrorDialog(getString(R.string.pai_transaction_fail), false);
                        }
                    } catch (NumberFormatException e) {
                        showErrorDialog(message, false);
                    }

                    addCardButton.setEnabled(true);
                    payButton.setEnabled(true);
                    validateButton.setEnabled(true);
                }
            }).execute();
        } else {
            inscriptionOrder.cardId = selectedPaymentId;
            inscriptionOrder.rememberCard = true;

            ApiService.INSTANCE.getApi().postInscriptionPayment(inscriptionOrder)
                    .enqueue(new Callback<SecureRedirect>() {
                        @Override
                        public void onResponse(Call<SecureRedirect> call, Response<SecureRedirect> response) {
                            LoadingDialog.INSTANCE.hideProgress();
                            if (response.isSuccessful()) {
                                if (response.body().secureModeRedirectUrl != null) {
                                    showThreeDs(response.body().secureModeRedirectUrl);
                                } else {
                                    showActionDialog(getString(R.string.pai_inscription_success), new PaymentCallback() {
                                        @Override
                                        public void onSuccess(String message) {
                                            finishAfterPurchase();
                                        }

                                        @Override
                                        public void onError(String message) {

                                        }
                                    }, true);
                                }
                            } else {

                                // illegal state
                                try {
                                    final Notice notice = new Gson().fromJson(response.errorBody().charStream(), Notice.class);
                                    showErrorDialog(notice.message, false);
                                    addCardButton.setEnabled(true);
                                    payButton.setEnabled(true);
                                    validateButton.setEnabled(true);
                                } catch (IllegalStateException e) {
                                    showErrorDialog("Erreur interne, veuillez réessayer", false);
                                    addCardButton.setEnabled(true);
                                    payButton.setEnabled(true);
                                    validateButton.setEnabled(true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SecureRedirect> call, Throwable t) {
                            LoadingDialog.INSTANCE.hideProgress();
                            addCardButton.setEnabled(true);
                            payButton.setEnabled(true);
                            validateButton.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Hides the form, card list, fees and pay button and loads the secure page in the WebView. For
     * the shop and buvette modes the slot picker and reservation button are hidden as well; the
     * sale and registration modes already hid them in onCreate.
     */
    private void showThreeDs(String url) {
        LoadingDialog.INSTANCE.showProgress(rootLayout, this, getString(R.string.pai_3ds_prepare));
        addCardButton.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
        cardsLabel.setVisibility(View.GONE);
        cardGroup.setVisibility(View.GONE);
        findViewById(R.id.tv_fees).setVisibility(View.GONE);
        threeDsWebView.setVisibility(View.VISIBLE);
        threeDsWebView.loadUrl(url);
        rememberCheck.setVisibility(View.GONE);
        expiryLayout.setVisibility(View.GONE);
        cryptoLayout.setVisibility(View.GONE);
        cardNumberLayout.setVisibility(View.GONE);

        if (saleCart == null && inscriptionOrder == null) {
            scheduleLabel.setVisibility(View.GONE);
            scheduleGroup.setVisibility(View.GONE);
            findViewById(R.id.tv_or).setVisibility(View.GONE);
            validateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes showThreeDs after a failed secure-page payment: re-enables the buttons, rebuilds the
     * card list or form, and brings back fees and pay. Only the shop mode renders schedules again,
     * which reselects the first slot in the cart, and shows the reservation option unless payment
     * is mandatory.
     */
    private void onPaymentFailed() {
        addCardButton.setEnabled(true);
        payButton.setEnabled(true);
        validateButton.setEnabled(true);

        renderCards();
        findViewById(R.id.tv_fees).setVisibility(View.VISIBLE);
        threeDsWebView.setVisibility(View.GONE);
        payButton.setVisibility(View.VISIBLE);
        if (saleCart == null && inscriptionOrder == null && buvetteOrder == null) {
            renderSchedules();
            if (!shopItem.asso.paymentObligatory) {
                findViewById(R.id.tv_or).setVisibility(View.VISIBLE);
                validateButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Showing a fragment after the state has been saved throws IllegalStateException; it is
     * swallowed here, so a dialog due while the activity is stopped is dropped.
     */
    private void showErrorDialog(String message, boolean isOptional) {
        try {
            final YesNoDialogFragment newFragment = YesNoDialogFragment.newInstance(message, isOptional, false);
            newFragment.show(getFragmentManager(), "YesNoDialog");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Like showErrorDialog, but the dialog calls the given callback; the success paths use it to
     * finish the activity.
     */
    private void showActionDialog(String message, PaymentCallback callback, boolean isOptional) {
        try {
            final YesNoDialogFragment newFragment = YesNoDialogFragment.newInstanceWithCallback(message, callback, isOptional, false);
            newFragment.show(getFragmentManager(), "YesNoDialog");
        } catch (IllegalStateException e) {
        }

    }

    /**
     * Used by the shop, buvette and reservation success paths; the caller receives RESULT_OK with
     * an empty Intent.
     */
    private void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * The toolbar up arrow acts like back, which leaves the default cancelled result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the remainder in euros and one line per discipline. Each line starts as the "no" text
     * in red, then each draw overwrites its discipline's line, so with two draws of one discipline
     * the last one wins. Single men, open and women count as single, double men and women as
     * double, and any other discipline id as mixed.
     */
    private void updatePriceSummary() {
        priceText.setText(totalAmount / 100f + " €");
        final int colorG = androidx.core.content.ContextCompat.getColor(this, R.color.fontBlueClear);
        final int colorW = androidx.core.content.ContextCompat.getColor(this, R.color.white);
        final int colorR = androidx.core.content.ContextCompat.getColor(this, R.color.red);
        final String singleS = getString(R.string.match_single) + " : ";
        final String doubleS = getString(R.string.match_double) + " : ";
        final String mixedS = getString(R.string.match_mixed) + " : ";
        final String noText = getString(R.string.global_no);
        final SpannableString noSingle = new SpannableString(singleS + noText);
        noSingle.setSpan(new ForegroundColorSpan(colorG), 0, singleS.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        noSingle.setSpan(new ForegroundColorSpan(colorR), singleS.length(), singleS.length() + noText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        singleText.setText(noSingle);

        final SpannableString noDouble = new SpannableString(doubleS + noText);
        noDouble.setSpan(new ForegroundColorSpan(colorG), 0, doubleS.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        noDouble.setSpan(new ForegroundColorSpan(colorR), doubleS.length(), doubleS.length() + noText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        doubleText.setText(noDouble);

        final SpannableString noMixed = new SpannableString(mixedS + noText);
        noMixed.setSpan(new ForegroundColorSpan(colorG), 0, mixedS.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        noMixed.setSpan(new ForegroundColorSpan(colorR), mixedS.length(), mixedS.length() + noText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mixedText.setText(noMixed);

        singleText.setVisibility(View.VISIBLE);
        doubleText.setVisibility(View.VISIBLE);
        mixedText.setVisibility(View.VISIBLE);

        for (int i = 0; i < inscriptionOrder.inscriptionDraws.size(); ++i) {
            InscriptionDraw insc = inscriptionOrder.inscriptionDraws.get(i);
            int discipline = insc.draw.discipline.id;
            if (discipline == PaymentResultCodes.DISCIPLINE_SINGLE_MEN || discipline == PaymentResultCodes.DISCIPLINE_SINGLE_OPEN || discipline == PaymentResultCodes.DISCIPLINE_SINGLE_WOMEN) {
                String left = insc.draw.name.toUpperCase();
                final SpannableString noSingle1 = new SpannableString(singleS + left);
                noSingle1.setSpan(new ForegroundColorSpan(colorG), 0, singleS.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                noSingle1.setSpan(new ForegroundColorSpan(colorW), singleS.length(), singleS.length() + left.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                singleText.setText(noSingle1);
            } else if (discipline == PaymentResultCodes.DISCIPLINE_DOUBLE_WOMEN || discipline == PaymentResultCodes.DISCIPLINE_DOUBLE_MEN) {
                // left is the draw name plus a space, with the "with" text appended when a partner
                // is set; the white span stops one short to skip the trailing space. With no
                // partner and draw P10, left is "P10 " and only "P10" turns white, while right,
                // the partner-search text, gets the light colour.
                String left = insc.draw.name.toUpperCase() + " ";
                String right;
                if (insc.member == null) {
                    right = getString(R.string.global_in).toLowerCase() + " " + getString(R.string.inscription_search_partner).toLowerCase();
                } else {
                    left = left + getString(R.string.global_with).toLowerCase() + " ";
                    right = insc.member.displayName();
                }
                final SpannableString nowDouble = new SpannableString(doubleS + left + right);
                nowDouble.setSpan(new ForegroundColorSpan(colorG), 0, doubleS.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                nowDouble.setSpan(new ForegroundColorSpan(colorW), doubleS.length(), doubleS.length() + left.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                nowDouble.setSpan(new ForegroundColorSpan(colorG), doubleS.length() + left.length(), doubleS.length() + left.length() + right.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                doubleText.setText(nowDouble);
            } else {
                String left = insc.draw.name.toUpperCase() + " ";
                String right;
                if (insc.member == null) {
                    right = getString(R.string.global_in).toLowerCase() + " " + getString(R.string.inscription_search_partner).toLowerCase();
                } else {
                    left = left + getString(R.string.global_with).toLowerCase() + " ";
                    right = insc.member.displayName();
                }
                final SpannableString nowMixed = new SpannableString(mixedS + left + right);
                nowMixed.setSpan(new ForegroundColorSpan(colorG), 0, mixedS.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                nowMixed.setSpan(new ForegroundColorSpan(colorW), mixedS.length(), mixedS.length() + left.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                nowMixed.setSpan(new ForegroundColorSpan(colorG), mixedS.length() + left.length(), mixedS.length() + left.length() + right.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mixedText.setText(nowMixed);
            }
        }

    }

    /**
     * Gives the same result as finishWithResult; the sale and registration success paths call this
     * one.
     */
    private void finishAfterPurchase() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}

/*
 * Presents a dialog-styled form for creating or editing a shop item, including its name, price,
 * stock, visibility, optional textile sizes and an optional photo. Edit mode is chosen when the
 * launching intent carries an "item" JSON extra; otherwise the form starts empty and the delete
 * button is hidden. Saving posts the item through ApiService. When an image is pending in
 * uploadImage, the returned item's id is then used to upload it, and only after that does the
 * activity finish with RESULT_OK. Photos come from either the camera or a file chooser. Each path
 * first checks runtime permissions, uses request code 4 for the camera and 3 for the chooser, and
 * ends in onActivityResult.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.model.ItemSizes;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.Product;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.FilePathUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ImageLoader;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;
import inscription.badnet.iclick.com.badnetinscription.utils.client.message.DataBytes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Caller-facing contract: the activity finishes with RESULT_OK and an empty intent after a
 * successful save, image upload or delete; in every other case it stays open.
 */
public class AddEditItemActivity extends BaseActivity {

    /**
     * Set by openCamera just before the capture intent is launched, then read back in
     * onActivityResult for request code 4, so it must survive between those two calls.
     */
    private Uri cameraImageUri;
    private TextInputLayout nameLayout;
    private TextInputLayout descriptionLayout;
    private TextInputLayout priceLayout;
    private TextInputLayout stockLayout;
    /**
     * The club-only and hidden boxes are kept mutually exclusive by the listeners registered at
     * the end of onCreate.
     */
    private CheckBox clubOnlyCheck;
    private CheckBox hiddenCheck;
    private CheckBox textileCheck;
    /**
     * Each size box maps one-to-one to an ItemSizes field; a field value of 1 means that size is
     * offered.
     */
    private CheckBox sizeSCheck;
    private CheckBox sizeMCheck;
    private CheckBox sizeLCheck;
    private CheckBox sizeXlCheck;
    private CheckBox sizeXxlCheck;
    private CheckBox sizeXsCheck;
    private CheckBox size5Check;
    private CheckBox size6Check;
    private CheckBox size8Check;
    private CheckBox size10Check;
    private CheckBox size12Check;
    private CheckBox size14Check;

    private CheckBox size34Check;
    private CheckBox size36Check;
    private CheckBox size38Check;
    private CheckBox size40Check;
    private CheckBox size42Check;
    private CheckBox size44Check;
    private CheckBox size46Check;

    private Button deleteButton;
    private Button saveButton;

    /**
     * These four rows hold the size boxes and are visible only while textileCheck is checked.
     */
    private LinearLayout sizeLayout1;
    private LinearLayout sizeLayout2;
    private LinearLayout sizeLayout3;
    private LinearLayout sizeLayout4;
    private AssociationItems shop;
    /**
     * Null in add mode until saveItem creates it; after a successful save it is replaced by the
     * server's copy so the upload uses the server-assigned id.
     */
    private Product item;

    private ButtonIcoMoon pickButton;
    private ButtonIcoMoon fileButton;
    private ImageView itemImage;
    private RelativeLayout rootLayout7;
    private Bitmap selectedBitmap;
    /**
     * Image bytes waiting to be sent after the next successful save; filled by the picker or
     * camera result, or by the bus subscriber at the bottom, whichever happens last.
     */
    private DataBytes uploadImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView so that the inflated layout takes the dialog
        // style.
        setTheme(R.style.DrawDoubleDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_edit_item);

        findViewById(R.id.icon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Resizing the window when the keyboard opens keeps the lower form fields and buttons
        // reachable instead of covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        nameLayout = (TextInputLayout) findViewById(R.id.item_name);
        descriptionLayout = (TextInputLayout) findViewById(R.id.item_description);
        priceLayout = (TextInputLayout) findViewById(R.id.item_price);
        stockLayout = (TextInputLayout) findViewById(R.id.item_stock);
        textileCheck = (CheckBox) findViewById(R.id.item_is_textile);

        clubOnlyCheck = (CheckBox) findViewById(R.id.item_club_only);
        hiddenCheck = (CheckBox) findViewById(R.id.item_hidden);

        sizeSCheck = (CheckBox) findViewById(R.id.item_s);
        sizeXsCheck = (CheckBox) findViewById(R.id.item_xs);
        sizeMCheck = (CheckBox) findViewById(R.id.item_m);
        sizeLCheck = (CheckBox) findViewById(R.id.item_l);
        sizeXlCheck = (CheckBox) findViewById(R.id.item_xl);
        sizeXxlCheck = (CheckBox) findViewById(R.id.item_xxl);

        size5Check = (CheckBox)findViewById(R.id.item_5);
        size6Check = (CheckBox)findViewById(R.id.item_6);
        size8Check = (CheckBox)findViewById(R.id.item_8);
        size10Check = (CheckBox)findViewById(R.id.item_10);
        size12Check = (CheckBox)findViewById(R.id.item_12);
        size14Check = (CheckBox)findViewById(R.id.item_14);
        size34Check = (CheckBox)findViewById(R.id.item_34);
        size36Check = (CheckBox)findViewById(R.id.item_36);
        size38Check = (CheckBox)findViewById(R.id.item_38);
        size40Check = (CheckBox)findViewById(R.id.item_40);
        size42Check = (CheckBox)findViewById(R.id.item_42);
        size44Check = (CheckBox)findViewById(R.id.item_44);
        size46Check = (CheckBox)findViewById(R.id.item_46);

        deleteButton = (Button) findViewById(R.id.button_delete);
        saveButton = (Button) findViewById(R.id.button_save);
        pickButton = (ButtonIcoMoon) findViewById(R.id.button_pick);
        fileButton = (ButtonIcoMoon) findViewById(R.id.button_file);
        itemImage = (ImageView) findViewById(R.id.item_image);
        sizeLayout1 = (LinearLayout) findViewById(R.id.linear_size_1);
        sizeLayout2 = (LinearLayout) findViewById(R.id.linear_size_2);
        sizeLayout3 = (LinearLayout) findViewById(R.id.linear_size_3);
        sizeLayout4 = (LinearLayout) findViewById(R.id.linear_size_4);

        Gson gson = new Gson();
        // When the activity is being recreated from saved state it closes at once rather than
        // rebuilding the form, and the return skips all setup below, including the click
        // listeners.
        if (savedInstanceState != null) {
            finish();
            return;
        } else {
            // Both extras arrive as JSON strings; a missing "item" extra leaves item null, which
            // selects add mode for the rest of onCreate.
            shop = gson.fromJson(getIntent().getStringExtra("shop"), AssociationItems.class);
            String itemRaw = getIntent().getStringExtra("item");
            if (itemRaw != null) {
                item = gson.fromJson(itemRaw, Product.class);
            }
        }

        // Sizes are prefilled only when the item carries a textile object; each flag equal to 1
        // checks its box and any other value leaves the box unchecked.
        if (item != null && item.textile != null) {
            textileCheck.setChecked(true);
            sizeLayout1.setVisibility(View.VISIBLE);
            sizeLayout2.setVisibility(View.VISIBLE);
            sizeLayout3.setVisibility(View.VISIBLE);
            sizeLayout4.setVisibility(View.VISIBLE);

            if (item.textile.sizeXs == 1) {
                sizeXsCheck.setChecked(true);
            }

            if (item.textile.sizeS == 1) {
                sizeSCheck.setChecked(true);
            }

            if (item.textile.sizeM == 1) {
                sizeMCheck.setChecked(true);
            }

            if (item.textile.sizeL == 1) {
                sizeLCheck.setChecked(true);
            }

            if (item.textile.sizeXl == 1) {
                sizeXlCheck.setChecked(true);
            }

            if (item.textile.sizeXxl == 1) {
                sizeXxlCheck.setChecked(true);
            }

            if (item.textile.size5 == 1) {
                size5Check.setChecked(true);
            }

            if (item.textile.size6 == 1) {
                size6Check.setChecked(true);
            }

            if (item.textile.size8 == 1) {
                size8Check.setChecked(true);
            }

            if (item.textile.size10 == 1) {
                size10Check.setChecked(true);
            }

            if (item.textile.size12 == 1) {
                size12Check.setChecked(true);
            }

            if (item.textile.size14 == 1) {
                size14Check.setChecked(true);
            }

            if (item.textile.size34 == 1) {
                size34Check.setChecked(true);
            }

            if (item.textile.size36 == 1) {
                size36Check.setChecked(true);
            }

            if (item.textile.size38 == 1) {
                size38Check.setChecked(true);
            }

            if (item.textile.size40 == 1) {
                size40Check.setChecked(true);
            }

            if (item.textile.size42 == 1) {
                size42Check.setChecked(true);
            }

            if (item.textile.size44 == 1) {
                size44Check.setChecked(true);
            }

            if (item.textile.size46 == 1) {
                size46Check.setChecked(true);
            }

        } else {
            // Add mode and non-textile items start with all size rows collapsed.
            sizeLayout1.setVisibility(View.GONE);
            sizeLayout2.setVisibility(View.GONE);
            sizeLayout3.setVisibility(View.GONE);
            sizeLayout4.setVisibility(View.GONE);
        }

        rootLayout7 = (RelativeLayout) findViewById(R.id.relative);

        // The description field is always hidden but is still filled from the item and read back
        // in saveItem, so an existing description is sent back unchanged and a new item gets an
        // empty string.
        descriptionLayout.setVisibility(View.GONE);

        // Add mode shows the placeholder image and hides delete, which also keeps deleteItem2 from
        // ever running with a null item.
        if (item == null) {
            itemImage.setImageResource(R.drawable.none_6);
            deleteButton.setVisibility(View.GONE);

        } else {
            // The ImageLoader is created only for its effect of filling itemImage from the item's
            // photo, with none_6 as the placeholder.
            new ImageLoader(itemImage, R.drawable.none_6, item.getPhoto(), false);

            ((TextView) findViewById(R.id.info)).setText(R.string.shop_item_edit_title);
            nameLayout.getEditText().setText(item.getName());
            // Puts the cursor after the last character of the prefilled name.
            nameLayout.getEditText().setSelection(item.getName().length());

            descriptionLayout.getEditText().setText(item.getText());

            // Numbers are shown through String.valueOf; a price of 12.5 appears as "12.5", which
            // parses back to the same value on save.
            priceLayout.getEditText().setText(String.valueOf(item.getPrice()));
            stockLayout.getEditText().setText(String.valueOf(item.getStock()));

            // Only the hidden and club visibility values check a box; any other value leaves both
            // unchecked, which saveItem writes back as public.
            if (item.getVisibility() == PaymentResultCodes.VISIBILITY_HIDDEN) {
                hiddenCheck.setChecked(true);
                clubOnlyCheck.setChecked(false);
            }
            if (item.getVisibility() == PaymentResultCodes.VISIBILITY_CLUB) {
                hiddenCheck.setChecked(false);
                clubOnlyCheck.setChecked(true);

            }
        }

        // Tapping the background dismisses the keyboard.
        rootLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePicker();

            }
        });

        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveItem();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem2();
            }
        });

        // Unchecking textile only hides the rows and does not clear the size boxes, so checking it
        // again restores the earlier choices; saveItem ignores them while textile is unchecked.
        textileCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sizeLayout1.setVisibility(View.VISIBLE);
                    sizeLayout2.setVisibility(View.VISIBLE);
                    sizeLayout3.setVisibility(View.VISIBLE);
                    sizeLayout4.setVisibility(View.VISIBLE);
                } else {
                    sizeLayout1.setVisibility(View.GONE);
                    sizeLayout2.setVisibility(View.GONE);
                    sizeLayout3.setVisibility(View.GONE);
                    sizeLayout4.setVisibility(View.GONE);
                }
            }
        });

        // Unchecking the other box fires that box's listener with false, which does nothing, so
        // the two listeners cannot loop.
        hiddenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    clubOnlyCheck.setChecked(false);
                }
            }
        });
        clubOnlyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hiddenCheck.setChecked(false);
                }
            }
        });
    }

    /**
     * Deletes the current shop item on the server.
     */
    private void deleteItem2() {
        // Sends the current item's id as a string. On a successful response the activity returns
        // RESULT_OK and closes; on a non-successful response or a network failure it stays open,
        // and the progress indicator is hidden in both cases.
        ApiService.INSTANCE.getApi().deleteItem(String.valueOf(item.id)).enqueue(new Callback<Notice>() {
            public void onResponse(Call<Notice> call, Response<Notice> response) {
                if (response.isSuccessful()) {
                    Intent signInIntent = new Intent();
                    setResult(Activity.RESULT_OK, signInIntent);
                    finish();
                }
                LoadingDialog.INSTANCE.hideProgress();
            }

            public void onFailure(Call<Notice> call, Throwable t) {
                LoadingDialog.INSTANCE.hideProgress();
            }
        });
    }

    /**
     * Saves a new or existing shop item.
     */
    private void saveItem() {
        // Add mode builds a fresh Product here, so the fields below fill either a new object or
        // the one decoded from the extra.
        if (item == null) {
            item = new Product();
        }

        // The size object is rebuilt from scratch so that unchecked sizes fall back to a fresh
        // ItemSizes value, while the old id is carried over. Example: textile id 7 with S and M
        // offered, and the user unchecks M, gives a new ItemSizes with id 7 and only sizeS set to
        // 1. This runs before validation, so item.textile changes even when the form is then
        // rejected.
        if (textileCheck.isChecked()) {
            int oldId = item.textile != null? item.textile.id : 0;
            item.textile = new ItemSizes();
            item.textile.id = oldId;
            if (sizeSCheck.isChecked()) {
                item.textile.sizeS = 1;
            }

            if (sizeXsCheck.isChecked()) {
                item.textile.sizeXs = 1;
            }

            if (sizeMCheck.isChecked()) {
                item.textile.sizeM = 1;
            }

            if (sizeLCheck.isChecked()) {
                item.textile.sizeL = 1;
            }

            if (sizeXlCheck.isChecked()) {
                item.textile.sizeXl = 1;
            }

            if (sizeXxlCheck.isChecked()) {
                item.textile.sizeXxl = 1;
            }

            if (size5Check.isChecked()) {
                item.textile.size5 = 1;
            }

            if (size6Check.isChecked()) {
                item.textile.size6 = 1;
            }

            if (size8Check.isChecked()) {
                item.textile.size8 = 1;
            }

            if (size10Check.isChecked()) {
                item.textile.size10 = 1;
            }

            if (size12Check.isChecked()) {
                item.textile.size12 = 1;
            }

            if (size14Check.isChecked()) {
                item.textile.size14 = 1;
            }

            if (size34Check.isChecked()) {
                item.textile.size34 = 1;
            }

            if (size36Check.isChecked()) {
                item.textile.size36 = 1;
            }

            if (size38Check.isChecked()) {
                item.textile.size38 = 1;
            }

            if (size40Check.isChecked()) {
                item.textile.size40 = 1;
            }

            if (size42Check.isChecked()) {
                item.textile.size42 = 1;
            }

            if (size44Check.isChecked()) {
                item.textile.size44 = 1;
            }

            if (size46Check.isChecked()) {
                item.textile.size46 = 1;
            }
        } else {
            // Unchecking textile drops the whole size object from the item being sent.
            item.textile = null;
        }

        // Name and price are required, and either being empty only shows the snackbar; stock is
        // optional.
        if (nameLayout.getEditText().getText().toString().isEmpty() || priceLayout.getEditText().getText().toString().isEmpty()) {
            LoadingDialog.INSTANCE.showErrorSnackbar(this, rootLayout7, getString(R.string.shop_item_add_error));
        } else {

            item.setName(nameLayout.getEditText().getText().toString());
            item.setText(descriptionLayout.getEditText().getText().toString());
            // An empty stock is stored as 0; anything else goes through Integer.parseInt.
            if (stockLayout.getEditText().getText().toString().isEmpty()) {
                item.setStock(0);
            } else {
                item.setStock(Integer.parseInt(stockLayout.getEditText().getText().toString()));
            }

            // A comma is accepted as the decimal separator: "12,50" becomes "12.50" and then
            // 12.5f.
            item.setPrice(Float.parseFloat(priceLayout.getEditText().getText().toString().replace(',', '.')));
            // Hidden wins over public, and club then overrides both. Because the listeners keep at
            // most one box checked, a club-only item goes from public to club here.
            if (hiddenCheck.isChecked()) {
                item.setVisibility(PaymentResultCodes.VISIBILITY_HIDDEN);
            } else {
                item.setVisibility(PaymentResultCodes.VISIBILITY_PUBLIC);

            }

            if (clubOnlyCheck.isChecked()) {
                item.setVisibility(PaymentResultCodes.VISIBILITY_CLUB);
            }
            // The item is posted under the signed-in member's association id from Session, after
            // conversion by toItem().
            ApiService.INSTANCE.getApi().postItem(Session.INSTANCE.getUser().member.assoId, item.toItem()).enqueue(new Callback<Product>() {
                public void onResponse(Call<Product> call, Response<Product> response) {
                    if (response.isSuccessful()) {
                        // Replacing item with the response body gives uploadItemImage the id the
                        // server assigned, which matters when a new item was just created.
                        item = response.body();

                        // When an image is pending, finishing is left to the upload callback; a
                        // non-successful save response does nothing and the form stays open.
                        if (uploadImage != null) {
                            uploadItemImage();
                        } else {
                            Intent signInIntent = new Intent();
                            setResult(Activity.RESULT_OK, signInIntent);
                            finish();
                        }
                    }
                }

                public void onFailure(Call<Product> call, Throwable t) {
                    LoadingDialog.INSTANCE.hideProgress();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes match those passed by checkStoragePermissions (3) and
        // checkCameraPermissions (4). A grant retries the same action, while a denial does
        // nothing.
        switch (requestCode) {
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFilePicker();
                }
                break;
            }
            case 4: {
                // All three results must be granted; their order follows the array built in
                // checkCameraPermissions: read storage, camera, write storage.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The result code is not checked; for the chooser, a missing data intent, such as when
            // the chooser is dismissed, simply returns.
            if (requestCode == 3) {
                if (data == null) {
                    return;
                }
                Uri selectedImageUri = data.getData();
                // A null path is ignored. A one-character result is treated as an error code and
                // compared with the three FILE_ERROR constants, and any other single character is
                // dropped silently.
                String result = FilePathUtils.getPath(this, selectedImageUri);
                if (result == null) {
                    return;
                }
                if (result.length() == 1) {
                    if (result.equals(PaymentResultCodes.FILE_ERROR_DRIVE)) {
                        LoadingDialog.INSTANCE.showErrorSnackbar(this, rootLayout7, getString(R.string.error_file_drive));
                    } else {
                        if (result.equals(PaymentResultCodes.FILE_ERROR_VIDEO)) {
                            LoadingDialog.INSTANCE.showErrorSnackbar(this, rootLayout7, getString(R.string.error_file_video));
                        } else {
                            if (result.equals(PaymentResultCodes.FILE_ERROR_AUDIO)) {
                                LoadingDialog.INSTANCE.showErrorSnackbar(this, rootLayout7, getString(R.string.error_file_audio));
                            }
                        }
                    }
                } else {
                    // The bitmap is loaded from the content URI rather than the resolved path,
                    // downscaled, and re-encoded as PNG, whose lossless format ignores the quality
                    // of 100. It is held in uploadImage and previewed, and nothing is sent until
                    // the next successful save.
                    selectedBitmap = FilePathUtils.downscaleBitmap(MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri));
                    if (selectedBitmap == null) {
                        LoadingDialog.INSTANCE.showErrorSnackbar(this, rootLayout7, getString(R.string.error_server));
                    } else {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        uploadImage = new DataBytes(byteArray);
                        itemImage.setImageBitmap(selectedBitmap);
                    }
                }
            } else if (requestCode == 4) {
                // The camera app has written the full image to cameraImageUri because openCamera
                // passed it as EXTRA_OUTPUT.
                selectedBitmap = FilePathUtils.downscaleBitmap(MediaStore.Images.Media.getBitmap(this.getContentResolver(), cameraImageUri));
                if (selectedBitmap == null) {
                    LoadingDialog.INSTANCE.showErrorSnackbar(this, rootLayout7, getString(R.string.error_server));
                } else {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    uploadImage = new DataBytes(byteArray);
                    itemImage.setImageBitmap(selectedBitmap);
                }
            }
        } catch (IOException e) {
            // An IOException from loading the bitmap leaves uploadImage as it was and shows the
            // generic error snackbar.
            e.printStackTrace();
            LoadingDialog.INSTANCE.showErrorSnackbar(this, rootLayout7, getString(R.string.error_server));
        }
    }

    private void openCamera() {
        // When permissions are missing, the check requests them and returns false;
        // onRequestPermissionsResult then calls openCamera again after a grant.
        if (checkCameraPermissions()) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A random suffix from 0 to 9999 names the photo file under external storage.
            int number = new Random().nextInt(10000);
            File photo = new File(Environment.getExternalStorageDirectory(), "item_photo" + number + ".jpg");
            // The FileProvider authority built from the package name must match a provider
            // declared in the manifest, or getUriForFile throws.
            cameraImageUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".inscription.badnet.iclick.com.badnetinscription.utils", photo);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(cameraIntent, 4);
        }
    }

    private void openFilePicker() {
        if (checkStoragePermissions()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                // Request code 3 routes the chosen file to the first branch of onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 3);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Below Android M permissions are granted at install, so this returns true; from M on, any one
     * missing permission triggers a request for all three and returns false.
     */
    private boolean checkCameraPermissions() {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                    (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                    (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(permissions, 4);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Same pattern as the camera check, but only read-storage is needed, and the request uses code
     * 3.
     */
    private boolean checkStoragePermissions() {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(permissions, 3);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Upload image file to server.
     */
    private void uploadItemImage() {
        // The pending bytes are sent as an octet-stream multipart part whose field name and file
        // name are both "avatar", addressed to the id of the item just saved.
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), uploadImage.bytes);
        MultipartBody.Part body = MultipartBody.Part.createFormData("avatar", "avatar", requestFile);
        // The progress indicator shown here is hidden in both callbacks. Only a successful
        // response closes the activity with RESULT_OK; otherwise the saved item stays on the
        // server without its image and the form stays open.
        LoadingDialog.INSTANCE.showProgress(rootLayout7, this, getString(R.string.wait_load_data));

        ApiService.INSTANCE.getApi().postImageToItem(body, String.valueOf(item.id)).enqueue(new Callback<Notice>() {
            public void onResponse(Call<Notice> call, Response<Notice> response) {
                LoadingDialog.INSTANCE.hideProgress();

                if (response.isSuccessful()) {
                    Intent signInIntent = new Intent();
                    setResult(Activity.RESULT_OK, signInIntent);
                    finish();
                }
            }

            public void onFailure(Call<Notice> call, Throwable t) {
                LoadingDialog.INSTANCE.hideProgress();
            }
        });
    }

    /**
     * Receives image bytes to upload with the item.
     */
    @Subscribe
    public void saveFileLocaly(DataBytes byteData) {
        // Otto delivers DataBytes events here, and the latest one replaces any picked or captured
        // image as what saveItem will upload.
        uploadImage = byteData;
    }
}

/*
 * Lets the user choose a textile size for a product and returns the product to the host activity.
 * The fragment must be created through newInstance, because onCreateView reads the size flags
 * stored there to decide which of the nineteen size buttons to show. Listeners on four radio
 * groups clear the other groups whenever one of them gets a check, so the groups act as a single
 * choice. The save button runs saveSelection, which records the checked size on the product and
 * hands the product to AddVenteActivity or AddTextileActivity, whichever hosts the fragment.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddTextileActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddVenteActivity;
import inscription.badnet.iclick.com.badnetinscription.model.ItemSizes;
import inscription.badnet.iclick.com.badnetinscription.model.Product;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;

public class TextileSizeFragment extends KeyboardFragment {

    /**
     * Size flags taken from the product's textile data when the fragment is built. They are read
     * only to decide which buttons are visible and are never written back; saveSelection builds
     * its own ItemSizes instead.
     */
    private ItemSizes sizes;
    /**
     * The product being sized. saveSelection replaces its textile field and passes this same
     * object on to the host.
     */
    private Product item;
    private RelativeLayout mainLayout;
    private Button saveButton;
    private View root;

    private RadioButton sizeXs;
    private RadioButton sizeS;
    private RadioButton sizeM;
    private RadioButton sizeL;
    private RadioButton sizeXl;
    private RadioButton sizeXxl;
    private RadioButton size5;
    private RadioButton size6;
    private RadioButton size8;
    private RadioButton size10;
    private RadioButton size12;
    private RadioButton size14;
    private RadioButton size34;
    private RadioButton size36;
    private RadioButton size38;
    private RadioButton size40;
    private RadioButton size42;
    private RadioButton size44;
    private RadioButton size46;

    private RadioGroup sizeGroup1;
    private RadioGroup sizeGroup2;
    private RadioGroup sizeGroup3;
    private RadioGroup sizeGroup4;


    /**
     * onCreateView needs both fields, and only this factory sets them. The product must carry
     * non-null textile data, because copy is called on it here.
     */
    public static TextileSizeFragment newInstance(Product item) {
        TextileSizeFragment instance = new TextileSizeFragment();
        instance.item = item;
        instance.sizes = item.textile.copy();
        return instance;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Views are looked up from root, which the group listeners below also use to find the
        // checked button by id.
        root = inflater.inflate(R.layout.dialog_add_textile, container, false);

        sizeS = root.findViewById(R.id.item_s);
        sizeXs = root.findViewById(R.id.item_xs);
        sizeM = root.findViewById(R.id.item_m);
        sizeL = root.findViewById(R.id.item_l);
        sizeXl = root.findViewById(R.id.item_xl);
        sizeXxl = root.findViewById(R.id.item_xxl);
        size5 = root.findViewById(R.id.item_5);
        size6 = root.findViewById(R.id.item_6);
        size8 = root.findViewById(R.id.item_8);
        size10 = root.findViewById(R.id.item_10);
        size12 = root.findViewById(R.id.item_12);
        size14 = root.findViewById(R.id.item_14);
        size34 = root.findViewById(R.id.item_34);
        size36 = root.findViewById(R.id.item_36);
        size38 = root.findViewById(R.id.item_38);
        size40 = root.findViewById(R.id.item_40);
        size42 = root.findViewById(R.id.item_42);
        size44 = root.findViewById(R.id.item_44);
        size46 = root.findViewById(R.id.item_46);

        saveButton = root.findViewById(R.id.button_save);

        sizeGroup1 = root.findViewById(R.id.linear_size_1);
        sizeGroup2 = root.findViewById(R.id.linear_size_2);
        sizeGroup3 = root.findViewById(R.id.linear_size_3);
        sizeGroup4 = root.findViewById(R.id.linear_size_4);

        // Only the sizes available for this item are shown
        if (sizes.sizeXs == 1) {
            // A flag shows its button only when it equals exactly 1. For any other value the
            // button keeps the visibility given in the layout, so sizes not offered cannot be
            // checked unless the layout shows them.
            sizeXs.setVisibility(View.VISIBLE);
        }
        if (sizes.sizeS == 1) {
            sizeS.setVisibility(View.VISIBLE);
        }

        if (sizes.sizeM == 1) {
            sizeM.setVisibility(View.VISIBLE);
        }
        if (sizes.sizeL == 1) {
            sizeL.setVisibility(View.VISIBLE);
        }
        if (sizes.sizeXl == 1) {
            sizeXl.setVisibility(View.VISIBLE);
        }
        if (sizes.sizeXxl == 1) {
            sizeXxl.setVisibility(View.VISIBLE);
        }
        if (sizes.size5 == 1) {
            size5.setVisibility(View.VISIBLE);
        }
        if (sizes.size6 == 1) {
            size6.setVisibility(View.VISIBLE);
        }
        if (sizes.size8 == 1) {
            size8.setVisibility(View.VISIBLE);
        }
        if (sizes.size10 == 1) {
            size10.setVisibility(View.VISIBLE);
        }
        if (sizes.size12 == 1) {
            size12.setVisibility(View.VISIBLE);
        }
        if (sizes.size14 == 1) {
            size14.setVisibility(View.VISIBLE);
        }
        if (sizes.size34 == 1) {
            size34.setVisibility(View.VISIBLE);
        }
        if (sizes.size36 == 1) {
            size36.setVisibility(View.VISIBLE);
        }
        if (sizes.size38 == 1) {
            size38.setVisibility(View.VISIBLE);
        }
        if (sizes.size40 == 1) {
            size40.setVisibility(View.VISIBLE);
        }
        if (sizes.size42 == 1) {
            size42.setVisibility(View.VISIBLE);
        }
        if (sizes.size44 == 1) {
            size44.setVisibility(View.VISIBLE);
        }
        if (sizes.size46 == 1) {
            size46.setVisibility(View.VISIBLE);
        }
        mainLayout = root.findViewById(R.id.relative);

        // Nothing is saved until a size is checked; see the hasOne test in saveSelection.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });
        // The four groups act as one: checking a size clears the other groups
        sizeGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck on another group calls that group's listener with -1. The -1 test
                // makes that call return at once instead of clearing the groups again, including
                // the one just checked. Example: checking a button in group 1 clears groups 2, 3
                // and 4, whose listeners then receive -1 and do nothing.
                if (checkedId != -1 && ((RadioButton) root.findViewById(checkedId)).isChecked()) {
                    sizeGroup2.clearCheck();
                    sizeGroup3.clearCheck();
                    sizeGroup4.clearCheck();
                }
            }
        });
        // Mirrors the group 1 listener. Each group clears exactly the three others, so a fifth
        // group would have to be added to every listener.
        sizeGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1 && ((RadioButton) root.findViewById(checkedId)).isChecked()) {
                    sizeGroup1.clearCheck();
                    sizeGroup3.clearCheck();
                    sizeGroup4.clearCheck();
                }
            }
        });
        sizeGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1 && ((RadioButton) root.findViewById(checkedId)).isChecked()) {
                    sizeGroup2.clearCheck();
                    sizeGroup1.clearCheck();
                    sizeGroup4.clearCheck();
                }
            }
        });
        sizeGroup4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1 && ((RadioButton) root.findViewById(checkedId)).isChecked()) {
                    sizeGroup2.clearCheck();
                    sizeGroup1.clearCheck();
                    sizeGroup3.clearCheck();
                }
            }
        });

        return root;
    }

    /**
     * Builds a fresh ItemSizes with a 1 for each checked button, so sizes that were offered but
     * not chosen are not carried over from the product. Because the group listeners clear each
     * other, the result normally has a single flag set. With nothing checked, the method returns
     * without touching the product or the host.
     */
    private void saveSelection() {
        ItemSizes sizes = new ItemSizes();
        // Records whether any button was checked; it gates the whole hand-off at the end.
        boolean hasOne = false;
        if (sizeS.isChecked()) {
            sizes.sizeS = 1;
            hasOne = true;
        }
        if (sizeXs.isChecked()) {
            sizes.sizeXs = 1;
            hasOne = true;
        }
        if (sizeM.isChecked()) {
            sizes.sizeM = 1;
            hasOne = true;
        }
        if (sizeL.isChecked()) {
            sizes.sizeL = 1;
            hasOne = true;
        }
        if (sizeXl.isChecked()) {
            sizes.sizeXl = 1;
            hasOne = true;
        }
        if (sizeXxl.isChecked()) {
            sizes.sizeXxl = 1;
            hasOne = true;
        }
        if (size5.isChecked()) {
            sizes.size5 = 1;
            hasOne = true;
        }
        if (size6.isChecked()) {
            sizes.size6 = 1;
            hasOne = true;
        }
        if (size8.isChecked()) {
            sizes.size8 = 1;
            hasOne = true;
        }
        if (size10.isChecked()) {
            sizes.size10 = 1;
            hasOne = true;
        }
        if (size12.isChecked()) {
            sizes.size12 = 1;
            hasOne = true;
        }
        if (size14.isChecked()) {
            sizes.size14 = 1;
            hasOne = true;
        }
        if (size34.isChecked()) {
            sizes.size34 = 1;
            hasOne = true;
        }
        if (size36.isChecked()) {
            sizes.size36 = 1;
            hasOne = true;
        }
        if (size38.isChecked()) {
            sizes.size38 = 1;
            hasOne = true;
        }
        if (size40.isChecked()) {
            sizes.size40 = 1;
            hasOne = true;
        }
        if (size42.isChecked()) {
            sizes.size42 = 1;
            hasOne = true;
        }
        if (size44.isChecked()) {
            sizes.size44 = 1;
            hasOne = true;
        }
        if (size46.isChecked()) {
            sizes.size46 = 1;
            hasOne = true;
        }
        if (hasOne) {
            // The product is changed in place, so anything holding the same Product object sees
            // the new sizes.
            item.textile = sizes;
            // Under AddVenteActivity the sale continues with showItemPicker. Any other host is
            // cast to AddTextileActivity and receives the product through finishWithItem, so a
            // host of a third type would fail the cast.
            if (getActivity() instanceof AddVenteActivity) {
                (((AddVenteActivity) getActivity())).showItemPicker(item);
            } else {
                (((AddTextileActivity) getActivity())).finishWithItem(item);
            }
        }
    }
}

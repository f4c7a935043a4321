/*
 * A horizontal row of an icon and a label, built by inflating icon_text_view into this layout.
 * init reads the label and icon text from the IconTextView attributes, then takes child 0 as the
 * FontIcon and child 1 as the label TextView; every setter acts on these two children.
 */
package inscription.badnet.iclick.com.badnetinscription.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import inscription.badnet.iclick.com.badnetinscription.R;

public class IconTextView extends LinearLayout {

    private FontIcon icon;
    private TextView label;

    /**
     * Skips init, so icon and label stay null; the setters below need one of the attribute
     * constructors.
     */
    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        /* Load attributes */
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.IconTextView);

        // Attribute 0 is the label and 1 the icon; the array can be recycled before the views are
        // touched because only these two strings are kept.
        String labelText = a.getString(0);
        String iconText = a.getString(1);

        a.recycle();

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated children directly to this view, which is why
        // getChildAt finds them at positions 0 and 1.
        inflater.inflate(R.layout.icon_text_view, this, true);

        icon = (FontIcon) this.getChildAt(0);
        // A missing icon attribute keeps whatever glyph the layout defines, while the label is set
        // even when its text is null.
        if (iconText != null) {
            icon.setText(iconText);
        }

        label = (TextView) this.getChildAt(1);
        label.setText(labelText);
    }

    public void setTextColor(int color) {
        icon.setTextColor(color);
        label.setTextColor(color);
    }

    public void setTextSize(float size) {
        // Sizes here are in pixels, unlike TextView's float overload, which uses sp.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextIconSize(float size) {
        icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void makeTextBold() {
        // Copies the current label into a span that covers all of it, so a label of Club is bold
        // from 0 to 4; a later setText replaces it with plain text.
        SpannableString s = new SpannableString(label.getText().toString());
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
        label.setText(s);
    }

    public void setIconText(String text) {
        icon.setText(text);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public CharSequence getText() {
        return label.getText();
    }
}

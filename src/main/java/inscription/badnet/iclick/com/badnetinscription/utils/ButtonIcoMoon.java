/*
 * A Button that shows an icon glyph: in the attribute constructors applyIconStyle reads the icon
 * text from its ButtonIcoMoon attributes, sets SecondaryTypeface and centers it, and the setters
 * later change glyph, color and size.
 */
package inscription.badnet.iclick.com.badnetinscription.utils;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import inscription.badnet.iclick.com.badnetinscription.R;

public class ButtonIcoMoon extends Button {

    public ButtonIcoMoon(Context context) {
        super(context);
    }

    public ButtonIcoMoon(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            applyIconStyle(context, attrs, this);
        }
    }

    public ButtonIcoMoon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            applyIconStyle(context, attrs, this);
        }
    }

    /**
     * Returns false and changes nothing when the view or the theme is null or no attributes could
     * be read, and true once the glyph is set. Index 0 is the styleable's first attribute, taken
     * as the icon text.
     */
    public static boolean applyIconStyle(Context context, AttributeSet attrs, TextView textView) {
        if (textView == null) {
            return false;
        }

        Theme t = context.getTheme();
        if (t == null) {
            return false;
        }

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ButtonIcoMoon);
        if (ta == null) {
            return false;
        }

        String icon = ta.getString(0);

        textView.setTypeface(SecondaryTypeface.getTypeface());

        textView.setGravity(Gravity.CENTER);
        textView.setText(icon);

        ta.recycle();
        return true;
    }

    public void setIconText(String iconText) {
        this.setText(iconText);
    }

    public void setIconColor(int color) {
        this.setTextColor(color);
    }

    public void setSizeIcon(float sizeIcon) {
        // The float overload of setTextSize takes scaled pixels (sp).
        this.setTextSize(sizeIcon);
    }
}

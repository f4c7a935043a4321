/*
 * A Button showing an icon glyph read from its ButtonIcon attributes, drawn in PrimaryTypeface and
 * centered; the context-only constructor applies no styling.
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

public class ButtonIcon extends Button {

    public ButtonIcon(Context context) {
        super(context);
    }

    public ButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            applyIconStyle(context, attrs, this);
        }
    }

    public ButtonIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            applyIconStyle(context, attrs, this);
        }
    }

    /**
     * Returns false with no change when the view or the theme is null or attributes cannot be
     * read. The typed array is recycled after its first attribute, the icon text, has been used,
     * and must not be read afterwards.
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
                R.styleable.ButtonIcon);
        if (ta == null) {
            return false;
        }

        String icon = ta.getString(0);

        textView.setTypeface(PrimaryTypeface.getTypeface());

        textView.setGravity(Gravity.CENTER);
        textView.setText(icon);

        ta.recycle();
        return true;
    }
}

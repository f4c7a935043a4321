/*
 * A NumberPicker whose selection divider is replaced by the divider_green drawable, through
 * reflection on the private mSelectionDivider field of NumberPicker; the addView overrides pass
 * straight to the parent.
 */
package inscription.badnet.iclick.com.badnetinscription.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;

import java.lang.reflect.Field;

public class ExtendedNumberPicker extends NumberPicker {

    public ExtendedNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Class<?> numberpicker = null;
        try {
            numberpicker = Class.forName("android.widget.NumberPicker");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // If the lookup fails the field stays null, and the NullPointerException from using it is
        // caught below, so the picker keeps its stock divider.
        Field selectionDivider = null;
        try {
            selectionDivider = numberpicker.getDeclaredField("mSelectionDivider");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        try {
            // setAccessible is needed because the field is private. Every failure in this block is
            // printed and ignored, leaving the default divider in place.
            selectionDivider.setAccessible(true);
            selectionDivider.set(this, ContextCompat.getDrawable(context, R.drawable.divider_green));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }
}

/*
 * Shows a long Snackbar anchored on a view, with horizontally centered text and a blueSeparator
 * background for success or red otherwise.
 */
package inscription.badnet.iclick.com.badnetinscription.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import inscription.badnet.iclick.com.badnetinscription.R;

public class SnackbarUtils {

    /**
     * There is no null check or catch here, so a view with no suitable parent makes Snackbar.make
     * throw IllegalArgumentException to the caller.
     */
    public static void showSnackbar(String text, boolean success, View arrangement, Context context){
        Snackbar snackbar = Snackbar.make(arrangement,text,Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);

        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        if(success){
            snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.blueSeparator));
        }else {
            snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
        }

        snackbar.show();
    }
}

package inscription.badnet.iclick.com.badnetinscription.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.a.a_2;

import com.google.android.material.snackbar.Snackbar;

import inscription.badnet.iclick.com.badnetinscription.R;

public class SnackbarUtils {

    /**
     * Unlike LoadingDialog there are no null checks and no catch, so failures reach the caller.
     * success picks blueSeparator, otherwise the background is red.
     */
    public static void showSnackbar(String text, boolean success, View arrangement, Context context){
        Snackbar snackbar = Snackbar.a(arrangement,text,Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.d();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);

        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        if(success){
            snackbarView.setBackgroundColor(a_2.c(context, R.color.blueSeparator));
        }else {
            snackbarView.setBackgroundColor(a_2.c(context, R.color.red));
        }

        snackbar.e();
    }
}

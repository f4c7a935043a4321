/*
 * Enum singleton that overlays one progress indicator on a RelativeLayout and shows colored
 * Snackbar messages. Every caller shares the single progressView field, so showing a new indicator
 * first detaches the previous one wherever it sits, and hideProgress removes whichever was shown
 * last. The three Snackbar methods differ only in gravity and background color. All of them return
 * early on a null context or layout, and they drop the IllegalArgumentException that Snackbar
 * raises when it finds no suitable parent.
 */
package inscription.badnet.iclick.com.badnetinscription.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import inscription.badnet.iclick.com.badnetinscription.R;

public enum LoadingDialog {
    INSTANCE;

    /**
     * The indicator currently attached, or null once it has been removed.
     */
    View progressView;

    public void showProgress(RelativeLayout layout, Context context, String message){
        if(context == null || layout == null) return;

        // Removing first keeps at most one indicator attached across all layouts.
        removeProgressView();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent so it can take RelativeLayout params before being added.
        progressView = inflater.inflate(R.layout.progress_bar, null);
        TextView msgTextView = progressView.findViewById(R.id.text_view);
        ProgressBar progressBar = progressView.findViewById(R.id.progress_bar);

        msgTextView.setText(message);

        // Wrap-content size centered in the parent. Added as the last child, it draws over the
        // layout's other views.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, progressView.getId());

        progressView.setLayoutParams(params);

        layout.addView(progressView);

    }



    public void showProgressWithoutText(RelativeLayout layout, Context context){
        if(context == null || layout == null) return;

        removeProgressView();

        LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        progressView = inflater.inflate(R.layout.progress_bar, null);
        TextView msgTextView = progressView.findViewById(R.id.text_view);
        ProgressBar progressBar = progressView.findViewById(R.id.progress_bar);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, progressView.getId());

        progressView.setLayoutParams(params);

        // Same inflated layout as showProgress, with the message view taken out of the layout
        // rather than left blank.
        msgTextView.setVisibility(View.GONE);

        layout.addView(progressView);

    }

    public void hideProgress(){
        removeProgressView();
    }

    /**
     * The reference is cleared only after the view is detached. A view that never got a parent
     * keeps its reference until a later show replaces it.
     */
    private void removeProgressView(){
        if(progressView != null) {
            if (progressView.getParent() != null) {
                ((ViewGroup) (progressView.getParent())).removeView(progressView);
                progressView = null;
            }
        }
    }

    /**
     * Red background with horizontally centered text. The color is resolved through the
     * application context.
     */
    public void showErrorSnackbar(Context context, RelativeLayout layout, String text){
        if(context == null || layout == null) return;
        try {
            // When no suitable parent is found from layout, Snackbar.make throws
            // IllegalArgumentException; the catch below drops it and nothing is shown.
            Snackbar snackbar = Snackbar.make(layout,text,Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);

            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            snackbarView.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.red));

            snackbar.show();
        } catch (IllegalArgumentException e) {
            // ignored
        }


    }

    /**
     * Green background with text centered both ways.
     */
    public void showSuccessSnackbar(Context context,RelativeLayout layout, String text){
        if(context == null || layout == null) return;
        try {
            Snackbar snackbar = Snackbar.make(layout, text,Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);

            textView.setGravity(Gravity.CENTER);
            snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.green));


            snackbar.show();
        } catch (IllegalArgumentException e) {
            // ignored
        }

    }

    /**
     * Same as showSuccessSnackbar but with fontBlue as the background.
     */
    public void showInfoSnackbar(Context context,RelativeLayout layout, String text){
        if(context == null || layout == null) return;

        try
        {

            Snackbar snackbar = Snackbar.make(layout, text, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);

            textView.setGravity(Gravity.CENTER);
            snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.fontBlue));


            snackbar.show();
        }
        catch(IllegalArgumentException e)
        {
            // ignored
        }
    }
}

/*
 * Shows the dialog-styled help layout, and finishes the activity when the user taps either the
 * background layout or the close icon.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;

/**
 * Dialog-styled help screen opened from the home screen's help action. Tapping the background or
 * the close icon closes it.
 */
public class HelpActivity extends BaseActivity {

    private RelativeLayout backgroundLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the dialog style
        // applies to the window and to the inflated views.
        setTheme(R.style.DrawDoubleDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_help);

        backgroundLayout = findViewById(R.id.relative);
        // Any tap on this layout that no child view consumes finishes the activity.
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        FontIcon icon = findViewById(R.id.icon_close);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

/*
 * Dialog-styled screen announcing an app update, with the version name inserted into its title.
 * Its button opens the link from `AppUtils.getFacebookLink`, and a tap on the background or the
 * close icon closes the screen.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;

public class MajActivity extends BaseActivity {
    private TextView titleView;
    private RelativeLayout facebookButton;

    private RelativeLayout backgroundLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before `super.onCreate` so the dialog theme takes effect.
        setTheme(R.style.DrawDoubleDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_maj);
        titleView = findViewById(R.id.tv_title);
        facebookButton = findViewById(R.id.login_button_fb);

        // `String.replace` substitutes every "{VAR}" in the title string with the version name
        // reported by `ApiService`.
        titleView.setText(getString(R.string.app_maj_title).replace("{VAR}", ApiService.INSTANCE.getVersionName()));

        backgroundLayout = findViewById(R.id.relative);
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

        // `ACTION_VIEW` lets any app that handles the URI open the link. If no app on the device
        // can, `ActivityNotFoundException` is caught and the dialog closes instead.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String Url = AppUtils.getFacebookLink();
                try {
                    intent.setData(Uri.parse(Url));
                    startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    finish();
                }
            }
        });
    }
}

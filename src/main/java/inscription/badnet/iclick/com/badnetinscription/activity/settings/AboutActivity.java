/*
 * Shows the about screen: a toolbar with the settings title and an up arrow, the version string
 * reported by ApiService, and a text item that opens a fixed web page in whatever app handles
 * ACTION_VIEW.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        setTitle("");

        final Toolbar toolbar = findViewById(R.id.toolbar);
        final TextView title = toolbar.findViewById(R.id.toolbar_title);
        final TextView tvVersion = findViewById(R.id.tv_version);

        // The custom TextView inside the toolbar shows the title, while setTitle("") keeps the
        // default action bar title empty so it does not appear twice.
        title.setText(R.string.settings_title);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The label is built in code, so the "Version : " prefix is not translated with the string
        // resources.
        tvVersion.setText("Version : " + ApiService.INSTANCE.getVersion());


        final TextView pdc = findViewById(R.id.pdc);

        pdc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no app can handle the link, ActivityNotFoundException is swallowed and the
                // tap does nothing.
                try {
                    Intent myWebLink = new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/pdc"));
                    startActivity(myWebLink);
                } catch (ActivityNotFoundException e) {}
            }
        });
    }
}

package inscription.badnet.iclick.com.badnetinscription.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import inscription.badnet.iclick.com.badnetinscription.utils.PrimaryTypeface;
import inscription.badnet.iclick.com.badnetinscription.utils.SecondaryTypeface;

/**
 * Base class for the app's activities, with shared font loading and keyboard handling
 */

public class BaseActivity extends AppCompatActivity {

    public RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrimaryTypeface.loadTypeface(getAssets(),"fonts/CustomFont.ttf");
        SecondaryTypeface.loadTypeface(getAssets(),"fonts/IcoMoon.ttf");
    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, there is no keyboard to hide
        if (view == null)
        {
            return;
        }
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    public void finishAfterDelay(int delaySeconds){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try{
                    finish();
                }
                catch (IllegalStateException e){
                }

            }
        }, delaySeconds*1000);
    }
}

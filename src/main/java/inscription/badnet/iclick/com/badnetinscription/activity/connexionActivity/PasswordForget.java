/*
 * Runs the two-page password recovery flow inside the frame_layout container. The first page is a
 * PasswordForgetFragment built with the licence from the "licence" extra. showSecondPage swaps in
 * a LoginFragment with a slide animation, and the back or up action swaps a fresh first page back
 * in rather than popping the stack. onSecondPage records which page is shown, and both the licence
 * and the shared forgetRequest account are saved as strings so they survive recreation.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.connexionActivity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.onboarding.LoginFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.onboarding.PasswordForgetFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Account;

public class PasswordForget extends BaseActivity {

    /**
     * Tags used to find each page in the fragment manager; showSecondPage and onBackPressed look
     * them up to get the container id.
     */
    static private String firstPageTag = "FirstPage";
    static private String secondPageTag = "SecondPage";
    /**
     * Read by onBackPressed to choose between going back to page one and finishing.
     */
    public boolean onSecondPage;
    /**
     * Account shared by the pages; serialized with Gson into the saved state and parsed back in
     * onCreate.
     */
    public Account forgetRequest;
    private String licence;
    private RelativeLayout mainLayout;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("licence",licence);
        // Saved as a JSON string and parsed back with Gson in onCreate.
        outState.putString("forgetRequest", new Gson().toJson(forgetRequest));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_forget);
        setTitle("");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.forgot_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The licence comes from the intent on first creation and from the saved state after
        // recreation.
        if(savedInstanceState == null){
            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();
                licence = extras.getString("licence");
            }
        }else{
            licence = savedInstanceState.getString("licence");
        }

        mainLayout = (RelativeLayout)findViewById(R.id.relative);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no focused view there is no keyboard to hide, and getWindowToken below
                // would otherwise be called on null.
                if(getCurrentFocus() == null){
                    return;
                }
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });

        FrameLayout layout = (FrameLayout) findViewById(R.id.frame_layout);
        forgetRequest = savedInstanceState == null ? new Account()
                : new Gson().fromJson(savedInstanceState.getString("forgetRequest"), Account.class);
        // After recreation the fragment manager restores the page that was shown, so the flag
        // comes from whether the second page is present.
        Fragment shownPage = getFragmentManager().findFragmentByTag(secondPageTag);
        onSecondPage = shownPage != null && shownPage.isAdded();
        // Restored fragments are kept as they are; adding the first page again would stack a
        // duplicate on top of them.
        if (savedInstanceState != null) {
            return;
        }
        PasswordForgetFragment pageOne = PasswordForgetFragment.newInstance(this,licence);
        // An IllegalStateException from the commit is caught and ignored, which leaves the
        // container empty.
        try {
            getFragmentManager().beginTransaction()
                    .add(layout.getId(), pageOne, firstPageTag).commit();
        }catch (IllegalStateException e){}


    }

    public void showSecondPage(){
        try {
            //animation
            Fragment currentFragment = getFragmentManager().findFragmentByTag(firstPageTag);
            LoginFragment pageTwo = LoginFragment.newInstance();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.animator.slide_in_right,
                    R.animator.slide_out_left);
            // The second page takes the first page's container. If the first page is not found,
            // getId throws, the exception is caught below and onSecondPage keeps its value.
            fragmentTransaction.replace(currentFragment.getId(), pageTwo, secondPageTag)
                    .addToBackStack(null).commit();
            onSecondPage = true;
        } catch (NullPointerException e) {
            //fragment not added
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // The up arrow behaves like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from page two builds a new first page with the same licence, replaces page two with
        // it and pushes that onto the back stack as well. From page one the activity finishes
        // instead of popping the stack.
        if(onSecondPage) {
            onSecondPage = false;
            //animation
            Fragment currentFragment = getFragmentManager().findFragmentByTag(secondPageTag);
            PasswordForgetFragment pageOne = PasswordForgetFragment.newInstance(this,licence);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.animator.slide_in_left,
                    R.animator.slide_out_right);
            fragmentTransaction.replace(currentFragment.getId(), pageOne, firstPageTag)
                    .addToBackStack(null).commit();
        }else{
            finish();
        }
    }


}

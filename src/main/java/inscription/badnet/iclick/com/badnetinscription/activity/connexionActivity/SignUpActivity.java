/*
 * Runs a two-page sign-up flow inside one frame: a licence page first, then a credentials page
 * that replaces it. `formState` is the `Account` both pages share, and `secondPageShown` records
 * which page is on screen. The form is saved as JSON in `onSaveInstanceState` and read back in
 * `onCreate`. The page flag is recomputed on recreation from whichever fragment the fragment
 * manager restored. `showSecondPage` moves forward; `onBackPressed` and the toolbar's up arrow
 * move back or close the activity.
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
import inscription.badnet.iclick.com.badnetinscription.fragments.onboarding.CredentialsFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.onboarding.LicenceFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Account;

public class SignUpActivity extends BaseActivity {
    /**
     * The tags let the fragment manager find each page: `showSecondPage` looks up the first-page
     * tag and `onBackPressed` looks up the second-page tag.
     */
    private String firstPageTag = "FirstPage";
    private String secondPageTag = "SecondPage";
    /**
     * Holds the form data for both pages and is written to the saved state under the key
     * "formState".
     */
    public Account formState;
    /**
     * True while the credentials page is displayed; `showSecondPage` sets it and `onBackPressed`
     * clears it.
     */
    public boolean secondPageShown;
    private RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        setTitle("");

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.creation_title);
        setSupportActionBar(toolbar);
        // The up arrow arrives in `onOptionsItemSelected` as `android.R.id.home` and is routed to
        // `onBackPressed`.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainLayout = findViewById(R.id.relative);

        // A tap on the background hides the soft keyboard; with no focused view there is no window
        // token to pass, so the listener returns early.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() == null) {
                    return;
                }
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });

        FrameLayout frameLayout = findViewById(R.id.frame_layout);

        // A new activity starts with an empty form; a recreated one gets back its saved form. The
        // page flag follows whichever page the fragment manager restored.
        formState = savedInstanceState == null ? new Account()
                : new Gson().fromJson(savedInstanceState.getString("formState"), Account.class);
        Fragment shownPage = getFragmentManager().findFragmentByTag(secondPageTag);
        secondPageShown = shownPage != null && shownPage.isAdded();
        // On recreation the fragment manager re-adds the pages by itself, so adding a
        // `LicenceFragment` here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }

        // An `IllegalStateException` from the transaction is swallowed, which leaves the frame
        // empty.
        try {
            getFragmentManager().beginTransaction()
                    .add(frameLayout.getId(), LicenceFragment.newInstance(this), firstPageTag).commit();
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("formState", new Gson().toJson(formState));
    }

    /**
     * Does nothing if the first page cannot be found by its tag; the flag is set only after the
     * commit call returns without throwing.
     */
    public void showSecondPage() {
        try {
            Fragment fragment = getFragmentManager().findFragmentByTag(firstPageTag);
            if (fragment == null) {
                return;
            }

            Fragment newFragment = CredentialsFragment.newInstance();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
            // `fragment.getId()` is the container the first page sits in, so the credentials page
            // takes its place in the same frame.
            transaction.replace(fragment.getId(), newFragment, secondPageTag)
                    .addToBackStack(null).commit();

            secondPageShown = true;
        } catch (IllegalStateException|NullPointerException ignored) { }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // On the second page, a fresh `LicenceFragment` replaces the credentials page with the
        // reverse slide, and the transaction is added to the back stack. On the first page, the
        // activity finishes.
        hideKeyboard();
        if (secondPageShown) {
            // Cleared before the transaction so that the next back press takes the finish branch.
            secondPageShown = false;

            Fragment fragment = getFragmentManager().findFragmentByTag(secondPageTag);
            Fragment newFragment = LicenceFragment.newInstance(this);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
            transaction.replace(fragment.getId(), newFragment, firstPageTag)
                    .addToBackStack(null).commit();
        } else {
            finish();
        }
    }
}

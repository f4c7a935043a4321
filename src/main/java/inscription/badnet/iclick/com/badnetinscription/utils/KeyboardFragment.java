package inscription.badnet.iclick.com.badnetinscription.utils;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import androidx.f.a.d;

public class KeyboardFragment extends d {
    public String title;

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)o().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With nothing focused there is no window token to hide the keyboard from, so return
        // early.
        if (o().getCurrentFocus() == null) return;
        inputMethodManager.hideSoftInputFromWindow(o().getCurrentFocus().getWindowToken(), 0);
    }
}

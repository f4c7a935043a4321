/*
 * Fragment base class with a helper that dismisses the soft keyboard from the focused view of the
 * host activity. The helper needs the fragment to be attached and does nothing when no view has
 * focus.
 */
package inscription.badnet.iclick.com.badnetinscription.utils;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

public class KeyboardFragment extends Fragment {
    public String title;

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() == null) return;
        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }
}

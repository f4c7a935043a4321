/*
 * Dialog fragment that shows one sentence with a yes button and an optional no button, and can
 * report a "yes" through a `PaymentCallback`. The factories set every option directly on the new
 * instance. `onCreateView` applies the options and wires the buttons. The `answered` flag and
 * `onDismiss` together decide whether the callback fires when the dialog closes without a yes tap.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentCallback;

public class YesNoDialogFragment extends DialogFragment {
    private TextView sentenceView;
    private Button noButton;
    private Button yesButton;

    private String sentence;
    /**
     * Stays null with `newInstance`, in which case both buttons only dismiss the dialog.
     */
    private PaymentCallback callback;
    // Si faux, la phrase est affichée sur fond orange
    private boolean highlighted;
    // Si le bouton « non » doit s'afficher
    private boolean showButtons;
    // Si l'utilisateur a déjà répondu
    private boolean answered;

    /**
     * Builds a dialog without a callback.
     */
    public static YesNoDialogFragment newInstance(String sentence, boolean highlighted, boolean showButtons) {
        YesNoDialogFragment frag = new YesNoDialogFragment();
        frag.sentence = sentence;
        frag.highlighted = highlighted;
        frag.showButtons = showButtons;
        return frag;
    }

    /**
     * Same as `newInstance`, but a yes tap, or the dismissal of a dialog without a no button,
     * calls `listener.onSuccess(null)`.
     */
    public static YesNoDialogFragment newInstanceWithCallback(String sentence, PaymentCallback listener, boolean highlighted, boolean showButtons) {
        YesNoDialogFragment frag = new YesNoDialogFragment();
        frag.sentence = sentence;
        frag.callback = listener;
        frag.highlighted = highlighted;
        frag.showButtons = showButtons;

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yes_no_dialog, container);

        // Removes the dialog's title bar so that only the inflated layout is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        noButton = view.findViewById(R.id.no);
        yesButton = view.findViewById(R.id.yes);
        sentenceView = view.findViewById(R.id.sentence);

        sentenceView.setText(sentence);

        if (!highlighted) {

        sentenceView.setBackgroundColor(ContextCompat.getColor(
                getActivity(),
                R.color.orange));
        }

        // With `showButtons` false, only the yes button remains, and it keeps the text the layout
        // gives it; otherwise both labels come from the global yes/no strings.
        if (!showButtons) {
            noButton.setVisibility(View.GONE);
        } else {
            noButton.setText(getString(R.string.global_no));
            yesButton.setText(getString(R.string.global_yes));
        }

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // `answered` is set before `dismiss` so that `onDismiss` does not call the callback a
        // second time.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    answered = true;
                    callback.onSuccess(null);
                }
                dismiss();
            }
        });

        return view;
    }

    /**
     * The callback fires on dismissal only if one was given, the user has not tapped yes, and the
     * no button is hidden. For example, a one-button dialog closed by a back press still calls
     * `onSuccess`, while a yes/no dialog closed the same way calls nothing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null && !answered && !showButtons) {
            callback.onSuccess(null);
        }
        super.onDismiss(dialog);
    }
}

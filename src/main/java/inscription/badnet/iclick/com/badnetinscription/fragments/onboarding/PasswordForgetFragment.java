/*
 * Lets a user request access recovery by entering a licence and an e-mail address. Watchers on
 * both fields re-run updateResetButton, which enables the button only when the licence is
 * non-empty and the mail passes AppUtils.isValidEmail. On a click, the values go into the host
 * PasswordForget activity's forgetRequest object, which is then posted with postAccessForgot. A
 * 2xx reply calls the host's showSecondPage, while an error reply or a failure shows a message. A
 * submitting flag blocks repeat posts until the reply arrives.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.onboarding;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.connexionActivity.PasswordForget;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment qui permet de renseigner la licence et le mail en cas d'oubli.
 * Appelle {@code postAccessForgot} et {@link PasswordForget#showSecondPage()} si la requête réussit.
 */
public class PasswordForgetFragment extends Fragment {

    /**
     * Codes from postAccessForgot that map to specific messages, alongside the 400 code from
     * PaymentResultCodes.
     */
    private static final int HTTP_NOT_FOUND = 404;
    private static final int HTTP_NOT_PLAYER = 406;
    /**
     * Activité propriétaire du fragment.
     */
    private PasswordForget activity;

    /**
     * Champ licence saisi par l'utilisateur.
     */
    private TextInputLayout licenceLayout;

    /**
     * Champ e-mail lié à la licence.
     */
    private TextInputLayout mailLayout;

    /**
     * Bouton déclenchant la demande de réinitialisation.
     */
    private Button resetButton;

    /**
     * Zone de texte informant des erreurs.
     */
    private TextView errorText;

    /**
     * Conteneur utilisé pour afficher un loader.
     */
    private RelativeLayout mainLayout;

    /**
     * Licence préremplie si l'activité hôte l'a fournie.
     */
    private String licence;

    /**
     * Empêche les soumissions multiples pendant l'appel réseau.
     */
    private boolean submitting;

    /**
     * Construit une instance du fragment liée à la licence fournie.
     *
     * @param activity activité hôte
     * @param licence  licence éventuellement préremplie
     * @return fragment configuré
     */
    public static PasswordForgetFragment newInstance(PasswordForget activity, String licence) {
        // A null licence becomes an empty string, so a fragment built here always has a non-null
        // value to prefill.
        PasswordForgetFragment myFragment = new PasswordForgetFragment();
        myFragment.activity = activity;
        if (licence == null) {
            myFragment.licence = "";
        } else {
            myFragment.licence = licence;
        }
        return myFragment;
    }

    /**
     * Initialise le fragment.
     *
     * @param savedInstanceState snapshot
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the host activity when the fragment was created without newInstance; the
        // cast assumes the host is a PasswordForget.
        if (activity == null) {
            activity = (PasswordForget) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_forget, container, false);

        licenceLayout = view.findViewById(R.id.form_licence);
        mailLayout = view.findViewById(R.id.form_mail);
        resetButton = view.findViewById(R.id.reset_password);
        errorText = view.findViewById(R.id.error_tv);
        mainLayout = view.findViewById(R.id.main_relative);

        // licence is null only when the fragment was not built through newInstance. setSelection
        // puts the cursor after the prefilled text.
        if (licence != null) {
            licenceLayout.getEditText().setText(licence);
            licenceLayout.getEditText().setSelection(licence.length());
        }

        // The prefill above runs before this watcher is attached, so it does not trigger the
        // watcher.
        licenceLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int loop, int length, int loop2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int loop, int length, int loop2) {
                updateResetButton();
                errorText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mailLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int loop, int length, int loop2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int loop, int length, int loop2) {
                // Each edit in either field re-evaluates whether the button can be used.
                updateResetButton();
                errorText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Sets the initial button state from the prefilled licence and the still-empty mail, since
        // the prefill did not go through a watcher.
        updateResetButton();

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the request and cleared in both callbacks, so a second
                // tap during the request does not post again.
                if (!submitting) {
                    submitting = true;
                    String licence = licenceLayout.getEditText().getText().toString();
                    String mail = mailLayout.getEditText().getText().toString();
                    // The host's shared forgetRequest object is changed in place and then posted
                    // as the request body.
                    activity.forgetRequest.mail = mail;
                    activity.forgetRequest.licence = licence;

                    LoadingDialog.INSTANCE.showProgress(mainLayout, getActivity(), getString(R.string.wait_forget_password));

                    ApiService.INSTANCE.getApi().postAccessForgot(activity.forgetRequest).enqueue(new Callback<Notice>() {
                        @Override
                        public void onResponse(@NonNull Call<Notice> call, @NonNull Response<Notice> response) {
                            // The progress and the flag are reset first for every reply, whether
                            // it succeeds or fails.
                            LoadingDialog.INSTANCE.hideProgress();
                            submitting = false;
                            if (response.isSuccessful()) {
                                activity.showSecondPage();
                            } else {
                                errorText.setVisibility(View.VISIBLE);
                                // 400, 404 and 406 each select a specific message.
                                if (response.code() == PaymentResultCodes.HTTP_BAD_REQUEST) {
                                    errorText.setText(R.string.error_pwd_forgot_fail);
                                } else if (response.code() == HTTP_NOT_FOUND) {
                                    errorText.setText(R.string.error_pwd_forgot_fail_404);
                                } else if (response.code() == HTTP_NOT_PLAYER) {
                                    errorText.setText(R.string.error_connexion_not_player);
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<Notice> call, @NonNull Throwable t) {
                            // Transport and conversion errors end here; the generic server message
                            // is shown and the button can be used again.
                            LoadingDialog.INSTANCE.hideProgress();
                            submitting = false;
                            System.out.println(t.toString());
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.error_server);
                        }
                    });
                }
            }
        });

        return view;
    }

    /**
     * Active le bouton uniquement quand la licence est saisie et le mail valide.
     */
    private void updateResetButton() {
        // Resets to the disabled, half-transparent state and hides the error before re-checking.
        // The empty-mail test runs before AppUtils.isValidEmail is called.
        resetButton.setEnabled(false);
        resetButton.setAlpha(0.5f);
        errorText.setVisibility(View.INVISIBLE);
        String licence = licenceLayout.getEditText().getText().toString();
        String mail = mailLayout.getEditText().getText().toString();
        if (!licence.isEmpty() && !mail.isEmpty() && AppUtils.isValidEmail(mail)) {
            resetButton.setEnabled(true);
            resetButton.setAlpha(1);
        }
    }
}

/*
 * Handles the second sign-up step: it collects an e-mail and a password, checks them locally, and
 * registers the member with the server. Text watchers on the mail and confirmation fields call
 * validateInputs, which shows or hides an error line as the user types. The sign-up button runs a
 * stricter check, then writes the mail and the md5 of the password into the host SignUpActivity's
 * shared formState and posts that whole object with postMember. That object must already hold the
 * licence from the earlier step. A 2xx reply opens LoginActivity with the licence as login and
 * finishes the host; any other outcome shows a message and clears the submitting flag so the user
 * can try again.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.onboarding;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.connexionActivity.LoginActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.connexionActivity.SignUpActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment de la seconde étape qui demande e-mail + mot de passe.
 * Appelle {@code postMember} puis redirige vers {@link LoginActivity} avec le résultat.
 */
public class CredentialsFragment extends Fragment {

    /**
     * Status codes from postMember that map to their own messages in the response callback; 400
     * and the member-exists code come from PaymentResultCodes instead.
     */
    private static final int HTTP_EXIST = 409;
    private static final int HTTP_NOT_FOUND = 404;
    private static final int HTTP_EBAD_TEACHER = 418;
    private static final int HTTP_UNPROCESSABLE_ENTITY = 422;

    /**
     * Champ mail du formulaire d'inscription.
     */
    private TextInputLayout mailLayout;

    /**
     * Champ mot de passe du formulaire d'inscription.
     */
    private TextInputLayout passwordLayout;

    /**
     * Champ confirmation du mot de passe.
     */
    private TextInputLayout confirmLayout;

    /**
     * Bouton de validation et d'inscription.
     */
    private Button signUpButton;

    /**
     * Zone d'affichage des messages d'erreur.
     */
    private TextView errorText;

    /**
     * Conteneur utilisé pour afficher la progression.
     */
    private RelativeLayout mainLayout;

    /**
     * Protège l'appel réseau contre les doubles clics.
     */
    private boolean submitting;

    /**
     * Construit une nouvelle instance du fragment d'identifiants.
     *
     * @return fragment prêt à être affiché dans {@link SignUpActivity}
     */
    public static CredentialsFragment newInstance() {
        // Nothing is stored at creation; every value is read from the fields and the host activity
        // when the button is pressed.
        return new CredentialsFragment();
    }

    /**
     * Initialise le fragment.
     *
     * @param savedInstanceState état sauvegardé éventuel
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Masque le clavier si une vue a le focus.
     */
    public void hideKeyboard() {

        // Must be called while the fragment is attached, since getActivity() is dereferenced
        // without a check.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closing the keyboard needs the focused view's window token, so with no focused view the
        // method returns without doing anything.
        if (getActivity().getCurrentFocus() == null) {
            return;
        }
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Construit l'UI du second écran (e-mail, mot de passe, confirmation, CGU).
     *
     * @param inflater           inflater système
     * @param container          conteneur parent
     * @param savedInstanceState snapshot de l'état
     * @return vue du formulaire d'identifiants
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The fragment manager attaches the returned view, so it is not added to the container
        // here.
        final View view = inflater.inflate(R.layout.fragment_inscription_two, container, false);

        mailLayout = view.findViewById(R.id.form_mail);
        passwordLayout = view.findViewById(R.id.form_pwd);
        confirmLayout = view.findViewById(R.id.form_pwd_confirm);
        signUpButton = view.findViewById(R.id.sign_up);
        errorText = view.findViewById(R.id.error_tv);
        mainLayout = view.findViewById(R.id.relative);
        TextView pdc = view.findViewById(R.id.pdc);
        TextView cgu = view.findViewById(R.id.cgu);

        // Focusing the mail field and toggling with SHOW_FORCED opens the keyboard when it is
        // closed, so the user can type at once.
        mailLayout.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Both legal links open an external page through AppUtils.openUrl, using the activity
        // looked up at click time.
        pdc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(getActivity(), "http://sports-portal.example/pdc");
            }
        });

        cgu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(getActivity(), "http://sports-portal.example/cgu");
            }
        });

        // Only the confirmation and mail fields have watchers, so typing in the password field
        // alone does not re-run validateInputs.
        confirmLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int loop, int length, int loop2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int loop, int length, int loop2) {
                // Runs on every keystroke, so the error line reflects the current text rather than
                // the result of the last submit.
                validateInputs();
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
                validateInputs();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Enter on the confirmation field acts like a tap on sign up. Only ACTION_UP is handled
        // because one key press delivers both a down and an up event, so this submits once;
        // returning true consumes the event.
        confirmLayout.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_UP) && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(confirmLayout.getWindowToken(), 0);
                    // Moves focus off the text field onto the parent container before the click
                    // handler runs.
                    container.requestFocus();
                    signUpButton.callOnClick();
                    return true;
                }
                return false;
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a second postMember while one is in flight. The flag is set only
                // after validation passes and is cleared in both callbacks, so a failed local
                // check never blocks the next tap.
                if (!submitting) {
                    hideKeyboard();
                    String mail = mailLayout.getEditText().getText().toString();
                    String pwd = passwordLayout.getEditText().getText().toString();
                    String confirm = confirmLayout.getEditText().getText().toString();
                    // The mail is checked first, so when both the mail and the passwords are wrong
                    // only the mail error shows. An empty password is refused even when the
                    // confirmation is also empty, because equals alone would accept two empty
                    // strings.
                    if (!AppUtils.isValidEmail(mail)) {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(getString(R.string.error_not_mail));
                        submitting = false;
                        return;
                    } else if (!confirm.equals(pwd) || pwd.isEmpty()) {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(getString(R.string.error_inscription_password_different));
                        submitting = false;
                        return;
                    } else {
                        errorText.setVisibility(View.INVISIBLE);
                    }

                    // The host must be a SignUpActivity. Its formState already carries the fields
                    // from the licence step, and this fragment fills in only the mail and the
                    // password.
                    final SignUpActivity activity = (SignUpActivity) getActivity();
                    if (activity == null) return;
                    activity.formState.mail = mail;
                    // The value from AppUtils.md5 is what goes into formState and then into the
                    // request body, not the typed text.
                    activity.formState.password = AppUtils.md5(pwd);

                    submitting = true;

                    // The progress overlay stays over mainLayout until hideProgress is called in
                    // one of the callbacks.
                    LoadingDialog.INSTANCE.showProgress(mainLayout, getActivity(), getString(R.string.wait_registration_process));

                    // enqueue runs the request asynchronously. Retrofit on Android delivers the
                    // callbacks on the main thread, so they can update views directly.
                    ApiService.INSTANCE.getApi().postMember(activity.formState).enqueue(new Callback<Notice>() {
                        @Override
                        public void onResponse(@NonNull Call<Notice> call, @NonNull Response<Notice> response) {
                            // If the fragment has been detached by the time the reply arrives,
                            // only the progress is dismissed and no view or activity is touched.
                            if (getActivity() == null) {//Check if the view is still alive
                                LoadingDialog.INSTANCE.hideProgress();
                                return;
                            }

                            submitting = false;

                            // isSuccessful covers any 2xx code. The licence saved in formState by
                            // the earlier step is passed as the login extra along with a success
                            // flag. CLEAR_TOP reuses an existing LoginActivity in the task and
                            // drops the activities above it, and finish closes the sign-up host.
                            if (response.isSuccessful()) {
                                Intent gotoConnexion = new Intent(getActivity(), LoginActivity.class);
                                gotoConnexion.putExtra("login", ((SignUpActivity) getActivity()).formState.licence);
                                gotoConnexion.putExtra("inscriptionsuccess", true);
                                gotoConnexion.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(gotoConnexion);
                                getActivity().finish();
                            } else {
                                errorText.setVisibility(View.VISIBLE);
                                // 400 and 404 share the fields message, each other known code has
                                // its own text, and any remaining code falls back to the generic
                                // server error.
                                if (response.code() == PaymentResultCodes.HTTP_BAD_REQUEST || response.code() == HTTP_NOT_FOUND) {
                                    errorText.setText(R.string.error_inscription_fields);
                                } else if (response.code() == HTTP_EXIST) {
                                    errorText.setText(R.string.error_inscription_exist);
                                } else if (response.code() == HTTP_EBAD_TEACHER) {
                                    errorText.setText(R.string.error_fede);
                                } else if (response.code() == HTTP_UNPROCESSABLE_ENTITY) {
                                    errorText.setText(R.string.error_inscription_not_activated);
                                } else if (response.code() == PaymentResultCodes.HTTP_MEMBER_EXISTS) {
                                    errorText.setText(R.string.error_inscription_exist_user);
                                } else {
                                    errorText.setText(R.string.error_server);
                                }
                            }
                            // Reached for both success and error replies, after the intent has
                            // been started or the message has been set.
                            LoadingDialog.INSTANCE.hideProgress();
                        }

                        @Override
                        public void onFailure(@NonNull Call<Notice> call, @NonNull Throwable t) {
                            // Transport errors and body conversion errors end here. The user gets
                            // the generic server message and can retry because submitting is
                            // cleared.
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.error_server);
                            submitting = false;
                            System.out.println(t.toString());
                            LoadingDialog.INSTANCE.hideProgress();
                        }
                    });
                }
            }
        });

        return view;
    }

    /**
     * Live check used by the watchers. It first hides the error, then shows the mismatch message
     * when the passwords differ, and shows the mail message when the mail is empty or invalid. The
     * mail message is set last, so it takes precedence. Unlike the button check, it does not
     * reject an empty password, and it changes neither the button nor submitting.
     */
    private void validateInputs() {
        errorText.setVisibility(View.INVISIBLE);
        String mail = mailLayout.getEditText().getText().toString();
        String pwd = passwordLayout.getEditText().getText().toString();
        String confirm = confirmLayout.getEditText().getText().toString();
        if (!confirm.equals(pwd)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.error_inscription_password_different));
        }
        if (mail.isEmpty() || !AppUtils.isValidEmail(mail)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.error_not_mail));
        }
    }
}

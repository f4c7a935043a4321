/*
 * Dialog-styled form that sends a problem report through the API's `postProblem` call. A logged-in
 * user is identified from the session, so the mail field is hidden; otherwise the typed mail
 * address serves as the sender. Sending shows a progress indicator, and the reply then either
 * closes the screen with a success snackbar or shows a server error snackbar. Tapping the
 * background hides the keyboard and the close icon finishes the activity.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Message;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProblemActivity extends BaseActivity {

    private TextInputLayout messageInput;
    private TextInputLayout mailInput;
    private Button sendButton;
    private RelativeLayout facebookButton;

    private RelativeLayout rootLayout2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before `super.onCreate` to style this activity as a dialog.
        setTheme(R.style.DrawDoubleDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_problem);

        FontIcon icon = findViewById(R.id.icon_close);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rootLayout2 = findViewById(R.id.relative);
        messageInput = findViewById(R.id.form_message);
        mailInput = findViewById(R.id.form_mail);
        sendButton = findViewById(R.id.button_send);
        facebookButton = findViewById(R.id.login_button_fb);

        // Si l'utilisateur est connecté, on n'a pas besoin de lui demander son adresse mail.
        if (Session.INSTANCE.getUser() != null) {
            mailInput.setVisibility(View.GONE);
        }

        facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                facebookIntent.setData(Uri.parse(AppUtils.getFacebookLink()));
                try {
                    startActivity(facebookIntent);
                } catch (ActivityNotFoundException e) {
                    // No app on the device can open the link, so the tap does nothing.
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The `Message` is built from scratch on each tap, so a retry after an error reads
                // the fields again.
                final Message message = new Message();
                message.text = messageInput.getEditText().getText().toString();
                if (Session.INSTANCE.getUser() != null) {
                    // For a logged-in user the sender has the form "licence, lastName firstName";
                    // the typed mail is not read.
                    message.sender = Session.INSTANCE.getUser().member.licence + ", "+ Session.INSTANCE.getUser().member.lastName+" "+ Session.INSTANCE.getUser().member.firstName;
                } else {
                    // Without a session the sender is whatever text is in the mail field, which
                    // may be empty.
                    message.sender = mailInput.getEditText().getText().toString();
                }

                // `Message.isValid` decides whether the request is sent; if the message is
                // invalid, only the error snackbar appears and no call is made.
                if (!message.isValid()) {
                    LoadingDialog.INSTANCE.showErrorSnackbar(ProblemActivity.this, rootLayout2, getString(R.string.problem_message_no_fill));
                } else {
                    // On demande à l'utilisateur de patienter pendant l'envoi
                    LoadingDialog.INSTANCE.showProgress(rootLayout2, ProblemActivity.this, getString(R.string.wait_send_problem));

                    // The request is queued asynchronously with Retrofit, and its callback reports
                    // the outcome while the progress indicator stays visible.
                    ApiService.INSTANCE.getApi().postProblem(message).enqueue(new Callback<Notice>() {
                        @Override
                        public void onResponse(Call<Notice> call, Response<Notice> response) {
                            // Only a successful HTTP status shows the success snackbar and
                            // finishes the activity. Any other status keeps the form open with a
                            // server error, so the user can send again.
                            if (response.isSuccessful()) {
                                LoadingDialog.INSTANCE.showSuccessSnackbar(ProblemActivity.this, rootLayout2, getString(R.string.problem_success));
                                finish();
                            } else {
                                LoadingDialog.INSTANCE.showErrorSnackbar(ProblemActivity.this, rootLayout2, getString(R.string.error_server));
                            }
                            // On enlève la barre de patience.
                            LoadingDialog.INSTANCE.hideProgress();
                        }

                        // Network or conversion failures end here and show the same server error
                        // message as an unsuccessful status.
                        @Override
                        public void onFailure(Call<Notice> call, Throwable t) {
                            // On enlève la barre de patience.
                            LoadingDialog.INSTANCE.hideProgress();
                            LoadingDialog.INSTANCE.showErrorSnackbar(ProblemActivity.this, rootLayout2, getString(R.string.error_server));
                        }
                    });
                }
            }
        });

        // Tapping the background hides the keyboard, and returns early when no view holds focus.
        rootLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() == null) {
                    return;
                }
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });
    }
}

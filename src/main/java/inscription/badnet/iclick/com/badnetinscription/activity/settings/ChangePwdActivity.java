/*
 * Lets the signed-in member change their password. The screen receives the stored account as JSON
 * in the "user" extra, checks that the new password and its confirmation match, hashes both old
 * and new passwords with AppUtils.md5 and posts them with the session member's licence. On a
 * successful reply the stored account's password is replaced by the new hash and the account list
 * in shared preferences is rewritten, so later automatic sign-ins send the new hash; the screen
 * then closes. Any edit in the three fields clears the error line.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.PasswordChange;
import inscription.badnet.iclick.com.badnetinscription.model.SelectableMember;
import inscription.badnet.iclick.com.badnetinscription.model.UserList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePwdActivity extends BaseActivity {

    // Text Views
    private TextView infoText, errorText, licenceText;

    // Buttons
    private Button confirmButton;

    // Layouts
    private TextInputLayout oldPasswordLayout, newPasswordLayout, confirmPasswordLayout;
    private RelativeLayout contentLayout;

    // Variables
    private SelectableMember user;
    /**
     * Set when a submission starts and cleared on mismatch, on reply and on failure, so repeated
     * taps or Enter presses send at most one request at a time.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_pwd);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("");

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.change_pwd_title));

        Intent intent = getIntent();

        if (intent == null)
            finish();

        Gson gson = new Gson();
        // The account arrives as the JSON of a SelectableMember; its password field is what gets
        // updated and saved after success.
        user = gson.fromJson(intent.getStringExtra("user"), SelectableMember.class);

        if (user == null)
            finish();

        contentLayout = findViewById(R.id.content_change_pwd);
        infoText = findViewById(R.id.info);
        licenceText = findViewById(R.id.licence);
        errorText = findViewById(R.id.error_tv);
        oldPasswordLayout = findViewById(R.id.form_old_pwd);
        newPasswordLayout = findViewById(R.id.form_pwd);
        confirmPasswordLayout = findViewById(R.id.form_pwd_confirm);
        confirmButton = findViewById(R.id.confirm);

        // The rest of the setup reads the session member for the name and licence, so without a
        // session user the screen closes before touching it.
        if (Session.INSTANCE.getUser() == null) {
            finish();
            return;
        }

        String message = getString(R.string.change_pwd_info);

        message = message.replace("{VAR}", Session.INSTANCE.getUser().member.displayName());

        SpannableString ss1 = new SpannableString(message);
        // The 1.5x span covers the last displayName().length() characters, so it enlarges the name
        // only when {VAR} ends the string resource; for a 30-character message and an 8-character
        // name it spans 22 to 30.
        ss1.setSpan(new RelativeSizeSpan(1.5f), ss1.length() - Session.INSTANCE.getUser().member.displayName().length(), ss1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        infoText.setText(ss1);

        // stripLeadingZeros only changes how the licence is displayed; the request below still
        // sends the raw licence.
        String licence = getString(R.string.global_licence) + " : " + AppUtils.stripLeadingZeros(Session.INSTANCE.getUser().member.licence);

        licenceText.setText(licence);

        confirmPasswordLayout.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting on ACTION_UP only avoids submitting twice for the down and up events of
                // one Enter press; the keyboard is hidden and focus moved before the same click
                // path as the button runs.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(confirmPasswordLayout.getWindowToken(), 0);
                    contentLayout.requestFocus();
                    confirmButton.callOnClick();
                    return true;
                }
                return false;
            }
        });

        TextWatcher watcher =  new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change in any of the three fields hides and empties a previous error.
                errorText.setVisibility(View.INVISIBLE);
                errorText.setText("");
            }
        };

        oldPasswordLayout.getEditText().addTextChangedListener(watcher);
        newPasswordLayout.getEditText().addTextChangedListener(watcher);
        confirmPasswordLayout.getEditText().addTextChangedListener(watcher);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!submitting) {
                    submitting = true;

                    final String oldPwd = oldPasswordLayout.getEditText().getText().toString();
                    final String newPwd = newPasswordLayout.getEditText().getText().toString();

                    String confPwd = confirmPasswordLayout.getEditText().getText().toString();

                    // Only the new password and its confirmation are compared here; a mismatch
                    // shows the error and resets submitting without sending a request.
                    if (!confPwd.equals(newPwd)) {
                        errorText.setText(getString(R.string.error_inscription_password_different));
                        errorText.setVisibility(View.VISIBLE);
                        submitting = false;
                        return;
                    }

                    // Both passwords travel as MD5 hashes, the same form in which the stored
                    // account keeps its password.
                    final String md5OldPwd = AppUtils.md5(oldPwd);
                    final String md5Newpwd = AppUtils.md5(newPwd);

                    LoadingDialog.INSTANCE.showProgress(contentLayout, ChangePwdActivity.this, getString(R.string.wait_change_pwd));

                    PasswordChange change = new PasswordChange(Session.INSTANCE.getUser().member.licence, md5OldPwd, md5Newpwd);

                    ApiService.INSTANCE.getApi().postNewPwd(change).enqueue(new Callback<Notice>() {
                        @Override
                        public void onResponse(Call<Notice> call, Response<Notice> response) {
                            // Only a 2xx reply stores the new hash; any other status leaves the
                            // saved password untouched and shows the connection error.
                            if (response.isSuccessful()) {
                                user.password = md5Newpwd;
                                saveUser(user);
                                finish();
                            }
                            else {
                                errorText.setText( getString(R.string.error_connexion_fail));
                                errorText.setVisibility(View.VISIBLE);
                            }
                            submitting = false;
                            LoadingDialog.INSTANCE.hideProgress();
                        }

                        @Override
                        public void onFailure(Call<Notice> call, Throwable t) {
                            // A network or parsing failure shows the server error and leaves the
                            // form filled so the user can try again.
                            errorText.setText(getString(R.string.error_server));
                            errorText.setVisibility(View.VISIBLE);
                            submitting = false;
                            LoadingDialog.INSTANCE.hideProgress();
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes the given account into the persisted account list: indexOf relies on
     * SelectableMember's equality, a match is replaced at the same position so ordering is kept,
     * and an unknown account is appended. The whole list is then serialized with Gson and
     * committed synchronously under the "users" key, replacing the previous value.
     */
    private void saveUser(SelectableMember user) {
        UserList users = Session.INSTANCE.loadUser(this);

        int index = users.users.indexOf(user);

        // Ajout dans la liste

        if (index != -1) {
            users.users.remove(index);
            users.users.add(index, user);
        }
        else {
            users.users.add(user);
        }

        // Mise à jour dans les prefs

        Gson gson = new Gson();

        String json = gson.toJson(users);

        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE).edit();

        editor.remove("users");
        editor.putString("users", json).commit();
    }
}

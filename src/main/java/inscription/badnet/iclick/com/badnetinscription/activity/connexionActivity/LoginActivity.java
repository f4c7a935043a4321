/*
 * Signs a user in by licence and password and records the account on the device. onCreate loads
 * the stored account list from the "users" preference, prefills the licence either from the
 * "login" intent extra or from the selected stored account, and wires the text fields, the enter
 * key and the buttons. The connect button hashes the password with MD5 and calls getAccess. On
 * success it links the licence to the stored device id, puts the user in the Session, saves the
 * account as the only selected one and opens HomeActivity; otherwise it shows an error chosen by
 * status code. currentAccount is shared by the text watcher and the connect callback, and
 * loginInProgress blocks overlapping requests.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.connexionActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.HomeActivity;
import inscription.badnet.iclick.com.badnetinscription.model.DeviceLicence;
import inscription.badnet.iclick.com.badnetinscription.model.MemberData;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.SelectableMember;
import inscription.badnet.iclick.com.badnetinscription.model.UserList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    /**
     * Stored accounts from preferences; the whole list is rewritten after each successful login.
     */
    UserList accounts;
    RelativeLayout mainLayout;
    /**
     * Account built from the form. Its licence follows the login field through the text watcher,
     * and it is the object stored on success.
     */
    SelectableMember currentAccount;
    /**
     * True from the connect click until the response or failure callback, so further clicks and
     * enter presses do nothing in the meantime.
     */
    private boolean loginInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.login_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");
        final SharedPreferences prefs = getSharedPreferences(
                getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        // One editor is kept for the whole screen and reused by the connect callback to write the
        // account list.
        final SharedPreferences.Editor editor = prefs.edit();
        final TextInputLayout loginLayout = (TextInputLayout) findViewById(R.id.login);
        final TextInputLayout passwordLayout = (TextInputLayout) findViewById(R.id.password);
        final Button connect = (Button) findViewById(R.id.connect);
        final Button signUp = (Button) findViewById(R.id.sign_up);
        final CheckBox savePwd = (CheckBox) findViewById(R.id.save_pwd);
        final TextView name = (TextView) findViewById(R.id.name_login);
        final TextView error = (TextView) findViewById(R.id.error_tv);
        mainLayout = (RelativeLayout)findViewById(R.id.main_relative);

        loginLayout.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the soft keyboard as soon as the screen appears, with the login field focused.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        //hide keyboard when clicking elsewhere
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.hideKeyboard();
            }
        });

        //new variables
        currentAccount = new SelectableMember();
        // The text watchers are only added further down, so this setText and the prefills below
        // neither update currentAccount nor hide the name view.
        loginLayout.getEditText().setText("");

        //gets the saved account from last session
        Gson gson = new Gson();
        String accountsJson = prefs.getString("users", "");
        if (accountsJson.equals("")) {
            accounts = new UserList();
        } else {
            accounts = gson.fromJson(accountsJson, UserList.class);
        }

        //gets the licence and inscription success from the previous activity
        final String licence = getIntent().getStringExtra("login");
        if(getIntent().getBooleanExtra("inscriptionsuccess", false)){
            error.setVisibility(View.VISIBLE);
            error.setText(getString(R.string.creation_mail_sent));
        }
        // add_user asks for a blank form even when a stored account is selected.
        final boolean addUserRequest = getIntent().getBooleanExtra("add_user", false);
        //uses the licence passed in the intent if present
        if(licence == null || licence.isEmpty()){
            //fill login and password if an account is already present
            if(!accounts.users.isEmpty() && !addUserRequest) {
                // The loop has no break, so if several entries are flagged selected, the last one
                // fills the form. Because the watcher is not attached yet, currentAccount.licence
                // stays unset on this path until the user types.
                for (int i = 0; i < accounts.users.size(); i++) {
                    SelectableMember selectableMember = accounts.users.get(i);
                    if (selectableMember.selected) {
                        name.setText(selectableMember.toString());
                        name.setVisibility(View.VISIBLE);
                        // The field shows the licence after AppUtils.stripLeadingZeros, not the
                        // stored value itself.
                        loginLayout.getEditText().setText(AppUtils.stripLeadingZeros(selectableMember.licence));
                        passwordLayout.callOnClick();
                        passwordLayout.requestFocus();
                    }
                }
            }
        }else{
            // Set directly because the watcher that normally copies the field is not attached yet;
            // it also drives the lookup below.
            currentAccount.licence = licence;
            loginLayout.getEditText().setText(AppUtils.stripLeadingZeros(licence));
            passwordLayout.callOnClick();
            passwordLayout.requestFocus();
            // Looks for a stored entry equal, by SelectableMember's equals, to an account holding
            // only this licence, so that its name can be shown.
            int accountIndex = accounts.users.indexOf(currentAccount);
            if (accountIndex != -1) {
                SelectableMember oldAccount = accounts.users.get(accountIndex);
                name.setText(oldAccount.toString());
                name.setVisibility(View.VISIBLE);
            }
        }

        //resets connexion error message when typing
        loginLayout.getEditText().addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error.setVisibility(View.INVISIBLE);
                // Keeps currentAccount.licence in step with the field and hides the stored name,
                // which may no longer match what is typed.
                currentAccount.licence = loginLayout.getEditText().getText().toString();
                name.setVisibility(View.GONE);

            }
        });
        //resets connexion error message when typing
        passwordLayout.getEditText().addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error.setVisibility(View.INVISIBLE);
            }
        });
        //set up ui when pressing enter
        passwordLayout.getEditText().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-up event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    connect.callOnClick();
                    return true;
                }
                return false;
            }
        });

        // Read once when the screen is created; -1 means no device id is stored.
        final int deviceId = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE).getInt("DEVICE_ID", -1);
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!loginInProgress){
                    LoginActivity.this.hideKeyboard();
                    loginInProgress = true;
                    final String login = loginLayout.getEditText().getText().toString();
                    // The password is sent and stored only as its MD5 hash. It goes into
                    // currentAccount only when save password is checked; otherwise
                    // currentAccount.password is left unchanged here.
                    String pwd = AppUtils.md5(passwordLayout.getEditText().getText().toString());
                    if(savePwd.isChecked()){
                        currentAccount.password = pwd;
                    }
                    LoadingDialog.INSTANCE.showProgress(mainLayout,getApplicationContext(),getString(R.string.wait_connexion));
                    ApiService.INSTANCE.getApi().getAccess(login, pwd).enqueue(new Callback<MemberData>() {
                        @Override
                        public void onResponse(Call<MemberData> call, final Response<MemberData> response) {
                            if(response.isSuccessful()){
                                int finalDeviceId = deviceId;
                                // If no id was stored at creation, preferences are read again when
                                // the response arrives, so an id written in the meantime is used.
                                // It can still be -1.
                                if(finalDeviceId == -1){
                                    finalDeviceId = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE).getInt("DEVICE_ID", -1);
                                }
                                //add licence to deviceId
                                ApiService.INSTANCE.getApi().postLicenceToDevice(new DeviceLicence(finalDeviceId, login)).enqueue(new Callback<Notice>() {
                                    @Override
                                    public void onResponse(Call<Notice> call, Response<Notice> response) {
                                        //does nothing
                                    }

                                    @Override
                                    public void onFailure(Call<Notice> call, Throwable t) {
                                        //do nothing
                                    }
                                });

                                //set selected account
                                Session.INSTANCE.setUser(response.body(), false);
                                // The user goes into the Session before the list is touched, and
                                // refreshLicence further down reads it back. Previous selections
                                // are cleared so that the logged-in account ends up as the only
                                // selected one.
                                clearSelections(accounts);
                                currentAccount.setSelected(true);
                                // The flag is set first; copyFrom then fills in the server fields
                                // from the response member.
                                currentAccount.copyFrom(response.body().member);
                                //replace the stored account or add it to the list
                                int accountIndex = accounts.users.indexOf(currentAccount);
                                // An equal entry is replaced in place, keeping the list order;
                                // otherwise the account is appended.
                                if (accountIndex != -1) {
                                    accounts.users.remove(accountIndex);
                                    accounts.users.add(accountIndex, currentAccount);
                                } else {
                                    accounts.users.add(currentAccount);
                                }
                                //save in preferences
                                Gson gson = new Gson();
                                String accountsJson = gson.toJson(accounts);
                                // The remove and the putString go in the same edit, committed
                                // synchronously before the screen is left.
                                editor.remove("users");
                                editor.putString("users", accountsJson);
                                editor.commit();
                                //refresh licence state if the player is not licenced
                                if (!Session.INSTANCE.getUser().member.licenced) {
                                    Session.INSTANCE.refreshLicence();
                                }
                                Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                                // The comefromlogin extra tells HomeActivity the user arrives from
                                // this screen, and finish removes the login screen from the task.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("comefromlogin",true);
                                startActivity(i);
                                finish();
                            }
                            else{
                                // Each known status code picks its own message. Any other
                                // unsuccessful code shows the error view with whatever text it
                                // already held.
                                error.setVisibility(View.VISIBLE);
                                if(response.code() == PaymentResultCodes.CODE_LOGIN_FAILED){
                                    error.setText(R.string.error_connexion_fail);
                                } else if(response.code() == ApiService.UNKNOWN_ACCOUNT_CODE){
                                    error.setText(R.string.error_pwd_forgot_fail_404);
                                } else if (response.code() == 406) {
                                    error.setText(R.string.error_connexion_not_player);
                                } else if (response.code() == 423) {
                                    error.setText(R.string.error_inscription_not_activated);
                                }

                            }
                            // Runs after both branches so the dialog closes and connect works
                            // again; on success, finish has already been called by then.
                            LoadingDialog.INSTANCE.hideProgress();
                            loginInProgress = false;
                        }

                        @Override
                        public void onFailure(Call<MemberData> call, Throwable t) {
                            // A failed call shows both the no-internet snackbar and the server
                            // error text in the form.
                            LoadingDialog.INSTANCE.showErrorSnackbar(LoginActivity.this,mainLayout,getString(R.string.error_no_internet));
                            error.setVisibility(View.VISIBLE);
                            error.setText(R.string.error_server);
                            LoadingDialog.INSTANCE.hideProgress();
                            loginInProgress = false;
                        }
                    });
                }

            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), SignUpActivity.class);
                startActivity(i);
            }
        });

        TextView forgotPwd = (TextView) findViewById(R.id.forget_pwd);
        forgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), PasswordForget.class);
                // Passes the raw typed text, not a stored licence, as the "licence" extra that
                // PasswordForget reads to prefill its first page.
                i.putExtra("licence",loginLayout.getEditText().getText().toString());
                startActivity(i);
            }
        });

    }

    /**
     * A null list is tolerated. Each entry is unflagged in place, and the change is saved only
     * when the caller writes the list.
     */
    private void clearSelections(UserList accounts){
        if(accounts.users != null) {
            for (int i = 0; i < accounts.users.size(); i++) {
                SelectableMember member = accounts.users.get(i);
                member.setSelected(false);
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // The keyboard is dismissed on destroy because onCreate forced it open.
        hideKeyboard();
    }

}

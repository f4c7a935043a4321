/*
 * Decides at launch where the app goes and whether it can sign in silently. onCreate sets up the
 * API client, reads an optional "eventid" extra and loads the stored account list from the "users"
 * JSON in shared preferences. onResume then does one of three things: it forwards an existing
 * session user, tries an automatic login with the chosen stored account, or opens HomeActivity
 * without one. The automatic login reuses the saved hashed password, and its callback rewrites the
 * stored list (selection flags, removals) before handing over. The loginInProgress flag keeps a
 * repeated onResume from firing a second request while one is pending.
 */
package inscription.badnet.iclick.com.badnetinscription.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.MemberData;
import inscription.badnet.iclick.com.badnetinscription.model.SelectableMember;
import inscription.badnet.iclick.com.badnetinscription.model.UserList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PrimaryTypeface;
import inscription.badnet.iclick.com.badnetinscription.utils.SecondaryTypeface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splashscreen activity that redirects to HomeActivity on start.
 */

public class SplashActivity extends BaseActivity {

    /**
     * Accounts parsed from preferences; loadAccounts returns an empty list rather than null when
     * nothing is stored.
     */
    private UserList accounts;
    private SharedPreferences prefs;
    /**
     * Event id from the launching intent, forwarded to HomeActivity as "eventnotif" only on the
     * openHomeFromNotification path.
     */
    private String eventId;
    /**
     * The stored account flagged as selected, or the first stored one when none is flagged; null
     * only when the list is empty.
     */
    private SelectableMember currentAccount;
    private RelativeLayout mainLayout;
    private boolean loginInProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Retrofit client must be initialised here, before onResume can enqueue a login call.
        ApiService.INSTANCE.initRetrofit();
        PrimaryTypeface.loadTypeface(getAssets(),"fonts/CustomFont.ttf");
        SecondaryTypeface.loadTypeface(getAssets(),"fonts/IcoMoon.ttf");
        setContentView(R.layout.splashscreen);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            eventId = extras.getString("eventid");
        }
        mainLayout = (RelativeLayout)findViewById(R.id.main_relative);
        // Order matters: findSelectedAccount reads the accounts field set on this line.
        accounts = loadAccounts();
        currentAccount = findSelectedAccount();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // A user already in the session skips every login step and goes straight to HomeActivity.
        if(Session.INSTANCE.getUser() == null) {
            if(accounts != null) {
                if (accounts.users.size() != 0) {
                    if(currentAccount != null){
                        // With several stored accounts and no saved password for the chosen one,
                        // HomeActivity opens with no login so the user can pick. With a single
                        // account the login path is taken even without a password, and
                        // loginAccount then opens home with that licence. Example: two accounts,
                        // the selected one with password null, goes straight to HomeActivity.
                        if( accounts.users.size() > 1 && (currentAccount.password == null || currentAccount.password.isEmpty())){
                            startActivity(new Intent(this, HomeActivity.class));
                            finish();
                        }
                        else{
                            loginAccount(currentAccount);
                        }
                    }
                    else{
                        // Covers a null selection, although findSelectedAccount falls back to the
                        // first entry whenever the list is non-empty.
                        loginAccount(accounts.users.get(0));
                    }
                }
                else{
                    openHome(null);
                }
            }
            else{
                openHome(null);
            }
        }
        else{
            openHomeFromNotification();
            }
        }

        private void openHomeFromNotification(){
            Intent intent = new Intent(this, HomeActivity.class);
            if(eventId != null){
                intent.putExtra("eventnotif",eventId);
            }
            // The session's icon list is loaded before HomeActivity starts.
            Session.INSTANCE.loadIcnList();
            startActivity(intent);
            finish();

    }

    private void loginAccount(final SelectableMember account){
        // An account with no stored password cannot log in silently, so it goes to openHome and
        // its licence reaches HomeActivity as the "login" extra. An empty password is not null and
        // is still sent to the server.
        if(account == null || account.password == null){
            openHome(account);
        }
        else if(!loginInProgress) {
            // Set before enqueueing so that a repeated onResume while waiting does not start a
            // second request.
            loginInProgress = true;
            LoadingDialog.INSTANCE.showProgress(mainLayout, SplashActivity.this, getString(R.string.wait_connexion));
            ApiService.INSTANCE.getApi().getAccess(account.licence,account.password).enqueue(new Callback<MemberData>() {
                @Override
                public void onResponse(Call<MemberData> call, Response<MemberData> response) {
                    LoadingDialog.INSTANCE.hideProgress();
                    loginInProgress = false;
                    if(response.isSuccessful()){
                        // Every stored entry is unflagged before this one is flagged, leaving it
                        // the only selected account once saveAccount writes the list.
                        clearSelections();
                        // Fields from the server response overwrite the stored copy before it is
                        // saved.
                        account.copyFrom(response.body().member);
                        account.setSelected(true);
                        saveAccount(account);
                        Session.INSTANCE.setUser(response.body(), false);
                        // Reads the user just stored by setUser, so these two calls must stay in
                        // this order.
                        if (!Session.INSTANCE.getUser().member.licenced) {
                            Session.INSTANCE.refreshLicence();
                        }
                        openHomeFromNotification();
                    }
                    else{
                        // A not-found answer removes the stored account from the list and from
                        // preferences, and home opens with no login prefilled. Any other error
                        // code keeps the account and passes its licence on.
                        if(response.code() == ApiService.HTTP_NOT_FOUND){
                            removeAccount(account);
                            openHome(null);
                        }
                        else {
                            openHome(account);
                        }

                    }
                }

                @Override
                public void onFailure(Call<MemberData> call, Throwable t) {
                    // On a network failure, home opens without a prefilled login, and the error
                    // snackbar is then shown on this activity's layout.
                    openHome(null);
                    LoadingDialog.INSTANCE.hideProgress();
                    loginInProgress = false;
                    LoadingDialog.INSTANCE.showErrorSnackbar(SplashActivity.this,mainLayout,getString(R.string.error_no_internet));
                }
            });
        }
    }

    private void clearSelections(){
        for( int i = 0; i < accounts.users.size(); i++){
            SelectableMember member = accounts.users.get(i);
            member.setSelected(false);
        }
    }

    /**
     * Also sets the prefs field that saveAccount and removeAccount write through, so this must run
     * before either of them.
     */
    private UserList loadAccounts() {
        prefs = getSharedPreferences(
                getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        UserList differentAccounts;

        String jsonPreferences = prefs.getString("users", "");
        if (jsonPreferences.equals("")) {
            differentAccounts = new UserList();
        } else {
            differentAccounts = gson.fromJson(jsonPreferences, UserList.class);
        }
        return differentAccounts;
    }

    /**
     * Returns the first entry with selected set, scanning in list order.
     */
    private SelectableMember findSelectedAccount() {
        if (accounts == null || accounts.users.isEmpty()) {
            return null;
        }
        for (int i = 0; i < accounts.users.size(); i++) {
            SelectableMember selectableMember = accounts.users.get(i);
            if (selectableMember.selected) {
                return selectableMember;
            }
        }
        return accounts.users.get(0);
    }
    private void openHome(SelectableMember member){
        // The session is marked as set up on every path through openHome.
        Session.INSTANCE.markSetupDone();
        if (member == null) {
            Intent i = new Intent(this, HomeActivity.class);
            // With CLEAR_TOP, a HomeActivity already in the task is brought forward and the
            // activities above it are removed.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(this, HomeActivity.class);
            i.putExtra("login",member.licence);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }
    private void saveAccount(SelectableMember newAccount) {
        // Matching uses indexOf, so it depends on SelectableMember's equals. A match is replaced
        // at the same position, which keeps the list order; otherwise the account is appended.
        int accountIndex = accounts.users.indexOf(newAccount);
        if (accountIndex != -1) {
            accounts.users.remove(accountIndex);
            accounts.users.add(accountIndex, newAccount);
        } else {
            accounts.users.add(newAccount);
        }
        Gson gson = new Gson();

        String accountsJson = gson.toJson(accounts);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("users");
        // commit writes synchronously, so the list is on disk before the callback moves to the
        // next screen.
        editor.putString("users", accountsJson).commit();
    }
    private void removeAccount(SelectableMember oldAccount){
        // Nothing is written when the account is not in the list.
        int index = accounts.users.indexOf(oldAccount);
        if(index != -1){
            accounts.users.remove(index);

            Gson gson = new Gson();

            String accountsJson = gson.toJson(accounts);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("users");
            editor.putString("users", accountsJson).commit();
        }
    }
}

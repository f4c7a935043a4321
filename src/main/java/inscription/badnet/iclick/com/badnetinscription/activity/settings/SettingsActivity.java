/*
 * Lists the accounts saved in shared preferences and lets the user add, remove or switch between
 * them, with links to the about and notifications screens. Tapping the account already in the
 * session just goes back; tapping another one tries to sign in with its stored licence and
 * password hash, marks it selected, saves it, replaces the session user and opens the home screen.
 * The accounts list loaded in onCreate is shared with the UserAdapter, persisted as Gson JSON
 * under "users", and is the state that removeAccount, saveAccount and the count label all work on.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.HomeActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.connexionActivity.LoginActivity;
import inscription.badnet.iclick.com.badnetinscription.adapter.UserAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.MemberData;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.SelectableMember;
import inscription.badnet.iclick.com.badnetinscription.model.UserList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends BaseActivity {

    // Buttons
    private Button aboutButton, notificationsButton;
    private ButtonIcon addButton;

    // Views
    private TextView accountsLabel;
    private ListView userList;
    private RelativeLayout rootLayout6;

    // Data
    private UserList accounts;
    /**
     * Guards login so only one sign-in request runs at a time; cleared in both callbacks.
     */
    private boolean loggingIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        setTitle("");

        final Toolbar toolbar = findViewById(R.id.toolbar);
        final TextView title = toolbar.findViewById(R.id.toolbar_title);

        title.setText(R.string.settings_title);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        userList = findViewById(R.id.list_user);
        addButton = findViewById(R.id.icon_add);
        accountsLabel = findViewById(R.id.accounts);
        rootLayout6 = findViewById(R.id.relative);

        accounts = Session.INSTANCE.loadUser(this);

        updateAccountsCount();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in the task forward and
                // closes the activities above it, including this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("add_user", true);
                startActivity(intent);
            }
        });

        aboutButton = findViewById(R.id.about_button);
        notificationsButton = findViewById(R.id.notifications_button);

        // The notifications entry is hidden, so its click listener below cannot be reached from
        // this screen.
        notificationsButton.setVisibility(View.GONE);

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        notificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, NotificationsActivity.class);
                startActivity(intent);
            }
        });

        // The adapter is given the same list object as accounts.users, so removals and additions
        // made here change the list it reads.
        final UserAdapter adapter = new UserAdapter(this, accounts.users);

        userList.setAdapter(adapter);

        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SelectableMember sl = accounts.users.get(position);
                // Accounts are matched by licence; tapping the one already signed in returns to
                // the previous screen instead of signing in again.
                if (Session.INSTANCE.getUser() != null && Session.INSTANCE.getUser().member.licence.equals(sl.licence))
                    SettingsActivity.this.onBackPressed();
                else
                    login(sl);
            }
        });


    }

    /**
     * Removes an account from the saved list and unregisters its licence from this device on the
     * server. If it is the session user, the session caches are cleared first. An account not in
     * the list is ignored before anything is written. The server call's result is ignored, and
     * removing the last account closes the screen.
     */
    public void removeAccount(SelectableMember account) {

        // The current user is the one removed
        if (Session.INSTANCE.getUser() != null && account.licence.equals(Session.INSTANCE.getUser().member.licence)) {

            Session.INSTANCE.clearCaches();
        }

        int popId = accounts.users.indexOf(account);

        if (popId != -1) {
            accounts.users.remove(popId);
        }
        else
            return;

        Gson gson = new Gson();
        String json = gson.toJson(accounts);

        // apply writes asynchronously, unlike the commit used in saveAccount.
        getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE).edit().putString("users", json).apply();

        final int deviceId = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE).getInt("DEVICE_ID",-1);

        ApiService.INSTANCE.getApi().deleteLicenceToDevice(account.licence,deviceId).enqueue(new Callback<Notice>() {
            @Override
            public void onResponse(Call<Notice> call, Response<Notice> response) {

            }

            @Override
            public void onFailure(Call<Notice> call, Throwable t) {

            }
        });

        if (accounts.users.size() == 0) {
            finish();
        }

        updateAccountsCount();
    }

    /**
     * Picks the singular label only for exactly one account; 0 and 2 or more use the plural, e.g.
     * 3 gives "3 " plus the upper-cased plural string.
     */
    public void updateAccountsCount() {
        int accountCount = accounts.users.size();

        if (accountCount == 1)
            accountsLabel.setText(accountCount + " " + getString(R.string.settings_account).toUpperCase());
        else
            accountsLabel.setText(accountCount + " " + getString(R.string.settings_accounts).toUpperCase());
    }

    /**
     * Signs in silently with the stored licence and password hash. An account with no stored
     * password goes straight to the login screen with its licence prefilled.
     */
    private void login(final SelectableMember user) {
        if (user == null || user.password == null) {
            openLoginScreen(user);
            return;
        }

        if (loggingIn) {
            return;
        }

        loggingIn = true;

        LoadingDialog.INSTANCE.showProgress(rootLayout6, this, getString(R.string.wait_connexion));

        ApiService.INSTANCE.getApi().getAccess(user.licence, user.password).enqueue(new Callback<MemberData>() {
            @Override
            public void onResponse(Call<MemberData> call, Response<MemberData> response) {
                LoadingDialog.INSTANCE.hideProgress();
                loggingIn = false;

                if (response.isSuccessful()) {

                    // Every saved account is unselected before this one is marked selected, and
                    // copyFrom merges the server's member data into the stored account before it
                    // is saved.
                    logoutAll();
                    user.copyFrom(response.body().member);
                    user.setSelected(true);

                    // Saving user
                    saveAccount(user);

                    // Data save
                    Session.INSTANCE.setUser(response.body(), true);

                    // When the returned member is not marked licenced, Session.refreshLicence is
                    // asked to refresh it before home opens.
                    if (!Session.INSTANCE.getUser().member.licenced) {
                        Session.INSTANCE.refreshLicence();
                    }

                    openHome();
                }
                else {
                    // A 404 removes the account and opens an empty login form; any other error
                    // status reopens login prefilled with the licence.
                    if (response.code() == ApiService.HTTP_NOT_FOUND) {
                        removeAccount(user);
                        openLoginScreen(null);
                    }
                    else
                        openLoginScreen(user);
                }
            }

            @Override
            public void onFailure(Call<MemberData> call, Throwable t) {
                // A network failure opens the login screen without prefilling the licence.
                openLoginScreen(null);
                LoadingDialog.INSTANCE.hideProgress();
                loggingIn = false;
            }
        });
    }

    /**
     * Setting all logged in to false
     */
    private void logoutAll() {
        for (int i = 0; i < accounts.users.size(); i++) {
            SelectableMember member = accounts.users.get(i);
            member.setSelected(false);
        }
    }

    /**
     * Opens LoginActivity, prefilled with the licence when an account is given, and finishes this
     * screen itself only when the list is null or empty.
     */
    private void openLoginScreen(final SelectableMember user) {
        Intent intent = new Intent(this, LoginActivity.class);

        if (user != null) {
            intent.putExtra("login", user.licence);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        if (accounts.users == null)
            finish();
        else if (accounts.users.size() == 0)
            finish();
    }

    /**
     * Saving the account in the list and in the preferences
     */
    private void saveAccount(SelectableMember member) {
        // Same merge as ChangePwdActivity.saveUser: indexOf uses SelectableMember equality, a
        // match is replaced in place to keep its position, otherwise it is appended; the list is
        // then committed synchronously under "users".
        int index = accounts.users.indexOf(member);

        // Ajout dans la liste
        if (index != -1) {
            accounts.users.remove(index);
            accounts.users.add(index, member);
        }
        else {
            accounts.users.add(member);
        }

        // Mise à jour dans les prefs

        Gson gson = new Gson();

        String json = gson.toJson(accounts);

        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE).edit();

        editor.remove("users");
        editor.putString("users", json).commit();
    }

    /**
     * Finishing after starting home removes this screen from the back stack.
     */
    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

}

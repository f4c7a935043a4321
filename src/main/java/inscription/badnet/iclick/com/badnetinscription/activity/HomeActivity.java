/*
 * Runs the app's main screen: a drawer-navigated activity that swaps feature fragments into one
 * content frame and keeps the toolbar title and the checked drawer entry in step with them.
 * onResume decides what to show from the Session user, the saved account list and flags left by
 * activity and permission results. connectUser signs in a saved account through the access API; on
 * success it stores the account and shows the dashboard, otherwise it opens the login screen.
 * currentFragment holds the key of the visible screen, is written to the saved state, and is read
 * back on recreation. Picked images and permission grants are forwarded as messages to the shared
 * client from ClientHolder.
 */
package inscription.badnet.iclick.com.badnetinscription.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.stetho.Stetho;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.connexionActivity.LoginActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.dialog.HelpActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.dialog.MajActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.dialog.ProblemActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.events.EventActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.settings.SettingsActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.CardsActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.club.ClubFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.cards.DashboardFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.event.EventListFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.favorites.FavoritesFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.icn.IcnFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.club2.SearchFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.shop.ShopFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.shop.ShopsFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.simulator.SimulatorFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.top.TopFragment;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.model.Product;
import inscription.badnet.iclick.com.badnetinscription.model.MemberData;

import inscription.badnet.iclick.com.badnetinscription.model.SelectableMember;
import inscription.badnet.iclick.com.badnetinscription.model.SportHall;
import inscription.badnet.iclick.com.badnetinscription.model.UserList;
import inscription.badnet.iclick.com.badnetinscription.model2.EventRef;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.FilePathUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;
import inscription.badnet.iclick.com.badnetinscription.utils.client.message.DataBytes;
import inscription.badnet.iclick.com.badnetinscription.utils.client.message.KeyBytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own drawer listener, so every drawer tap, including the saved-account
 * entries, lands in onNavigationItemSelected.
 */
public class HomeActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private TextView titleView;
    /**
     * skipNextResume is set by some results so that the next onResume returns early; comeFromLogin
     * comes from the launch intent and lets connectUser show the dashboard once without a request;
     * connecting blocks a second access request while one is pending.
     */
    private boolean hasResumed, skipNextResume, comeFromLogin, connecting;
    private NavigationView navigationView;
    private EventListFragment eventsFragment;
    private SharedPreferences preferences;
    /**
     * Saved accounts, reloaded from Session.loadUser in onCreate and on every updateAccountMenu
     * call; saveUser and removeUser write the whole list back as JSON under "users".
     */
    private UserList accounts;
    /**
     * Drawer entry that currently carries the check mark; navigateTo and showFragment uncheck it
     * before they pick and check the entry for the new screen.
     */
    private MenuItem checkedMenuItem;
    private ShopFragment shopFragment;
    private FavoritesFragment favoritesFragment;
    private DashboardFragment dashboardFragment;
    private IcnFragment icnFragment;
    private ClubFragment clubFragment;
    private SelectableMember currentUser;
    /**
     * lastAccessToken is the signed-in member's token seen at the last logged-in resume; a
     * different token on a later resume forces the dashboard.
     */
    private String currentFragment, lastAccessToken;
    private FrameLayout contentFrame;
    /**
     * Set in onCreateOptionsMenu; until then it is null, and setShopActionsVisible does nothing.
     */
    Menu optionsMenu;
    private RelativeLayout mainLayout;
    private ShopsFragment shopListFragment;
    private SearchFragment searchFragment;
    private TopFragment topFragment;
    private SimulatorFragment simulatorFragment;


    /**
     * Screen keys, compared with equals in navigateTo, showFragment, updateTitle and onResume, and
     * stored in the saved state; a restored key only matches if these values are unchanged.
     */
    public String shopKey = "shop",
            icnKey = "icn",
            eventsKey = "events",
            dashboardKey = "dashboard",
            settingsKey = "settings",
            favoritesKey = "favorites",
            searchKey = "search",
            simulatorKey = "simulator",
            clubKey = "club",
            topKey = "top";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation of this activity, before any view or network work.
        Stetho.initializeWithDefaults(this);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        mainLayout = (RelativeLayout) findViewById(R.id.main_relative);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // When the drawer opens, the soft keyboard is hidden using the focused view's window
        // token; with no focused view there is no token, so it returns early.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() == null) {
                    return;
                }
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        preferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        contentFrame = (FrameLayout) findViewById(R.id.frame_layout);

        // The accounts must be loaded first, because findSelectedUser reads this field and returns
        // null while it is null or empty.
        accounts = Session.INSTANCE.loadUser(this);
        currentUser = findSelectedUser();

        // An optional MemberData JSON extra becomes the session user; an IllegalStateException
        // from parsing or from setUser is swallowed and the session is left as it was.
        String data = getIntent().getStringExtra("memberEvents");
        comeFromLogin = getIntent().getBooleanExtra("comefromlogin", false);

        Gson gson = new Gson();
        if (data != null) {
            try {
                Session.INSTANCE.setUser(gson.fromJson(data, MemberData.class), false);
            } catch (IllegalStateException ignored) {
            }
        }

        // On recreation the saved key is restored, and its title with it; only the seven keys
        // tested here set a title, and any other key leaves titleView as it is. Because
        // currentFragment is now non-null, onResume keeps this key instead of picking a default
        // screen.
        if (savedInstanceState != null) {
            currentFragment = savedInstanceState.getString("currentFragment");
            if (currentFragment.equals(searchKey)) {
                titleView.setText(getString(R.string.navigation_search));
            } else if (currentFragment.equals(dashboardKey)) {
                titleView.setText(getString(R.string.navigation_dashboard));
            } else if (currentFragment.equals(eventsKey)) {
                titleView.setText(getString(R.string.navigation_events));
            } else if (currentFragment.equals(clubKey)) {
                titleView.setText(getString(R.string.navigation_club));
            } else if (currentFragment.equals(simulatorKey)) {
                titleView.setText(getString(R.string.simulator_title));
            } else if (currentFragment.equals(topKey)) {
                titleView.setText("Classement Tocter");
            } else if (currentFragment.equals(favoritesKey)) {
                titleView.setText(getString(R.string.navigation_favorites));
            }
        }

        // A notification can carry an event reference: the event is fetched and opened in
        // EventActivity with its JSON and isfullyloaded set. CLEAR_TOP with SINGLE_TOP reuses an
        // EventActivity already on the stack. On failure or an unsuccessful response, only the
        // progress view is hidden.
        Intent intent = getIntent();
        if (intent != null) {
            String eventRef = intent.getStringExtra("eventnotif");
            if (eventRef != null) {
                LoadingDialog.INSTANCE.showProgress(mainLayout, this, getString(R.string.wait_load_event_infos));
                ApiService.INSTANCE.getService().getEvent(eventRef).enqueue(new Callback<EventRef>() {
                    @Override
                    public void onResponse(Call<EventRef> call, Response<EventRef> response) {
                        LoadingDialog.INSTANCE.hideProgress();
                        if (response.isSuccessful()) {
                            Intent intent = new Intent(getApplicationContext(), EventActivity.class);
                            intent.putExtra("event", new Gson().toJson(response.body().event));
                            intent.putExtra("isfullyloaded", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(Call<EventRef> call, Throwable t) {
                        LoadingDialog.INSTANCE.hideProgress();
                    }
                });
            }
        }

        // Setup is marked done before MajActivity is opened on top of this screen.
        if (Session.INSTANCE.hasPendingSync()) {
            Session.INSTANCE.markSetupDone();
            openMaj();
        }
    }

    /**
     * Request codes 10, 2 and 3 each post a message to the shared client, but only when the first
     * permission was granted. Only code 10 sets skipNextResume, so the onResume that follows the
     * permission dialog does no navigation; the other two return and let the next resume run in
     * full.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10:
                skipNextResume = true;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ClientHolder.INSTANCE.getClient().post(new SportHall());
                }
                break;
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ClientHolder.INSTANCE.getClient().post(new KeyBytes(null));
                }
                return;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                    ClientHolder.INSTANCE.getClient().post(new DataBytes(null));
                }
                return;
            }
        }
    }



    /**
     * Does nothing until navigateTo has created the single-shop fragment; the shop-list screen is
     * not touched.
     */
    public void refreshShopFragment() {
        if (shopFragment != null) {
            shopFragment.refreshCart();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Request code 1 skips the next resume and posts a SportHall message one second later
        // through a Handler on this thread's looper, so it runs after the activity has resumed.
        if (requestCode == 1) {
            skipNextResume = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ClientHolder.INSTANCE.getClient().post(new SportHall());
                }
            }, 1000);
        } else if (requestCode == 99) {
            if (resultCode == RESULT_OK && shopFragment != null) {
                shopFragment.loadItems();
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Gson gson = new Gson();
                Product item = gson.fromJson(data.getStringExtra("item"), Product.class);
                Session.INSTANCE.getCartItem(Session.INSTANCE.findShop(String.valueOf(item.assoId)).asso.id)
                        .addItem(item);
                if (shopFragment != null) {
                    shopFragment.refreshCart();
                }
            }
        } else if (requestCode == 2) {
            if (data == null) {
                return;
            }
            Uri selectedImageUri = data.getData();
            String imagePath = FilePathUtils.getPath(this, selectedImageUri);
            if (imagePath != null) {

                // FilePathUtils.getPath reports unsupported sources as a one-character code, which
                // is matched against the PaymentResultCodes constants; a one-character path that
                // matches none of them shows nothing.
                if (imagePath.length() == 1) {
                    {
                        if (imagePath.equals(PaymentResultCodes.FILE_ERROR_DRIVE)) { // drive
                            LoadingDialog.INSTANCE.showErrorSnackbar(this, mainLayout, getString(R.string.error_file_drive));
                        } else if (imagePath.equals(PaymentResultCodes.FILE_ERROR_VIDEO)) { //video
                            LoadingDialog.INSTANCE.showErrorSnackbar(this, mainLayout, getString(R.string.error_file_video));
                        } else if (imagePath.equals(PaymentResultCodes.FILE_ERROR_AUDIO)) { // audio
                            LoadingDialog.INSTANCE.showErrorSnackbar(this, mainLayout, getString(R.string.error_file_audio));
                        }
                    }
                } else {
                    // The image is loaded, downscaled and kept in Session, then sent as PNG bytes
                    // in a KeyBytes message. PNG is lossless, so the quality of 100 has no effect.
                    // A null bitmap after downscaling or a read error shows the server error.
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                        bitmap = FilePathUtils.downscaleBitmap(bitmap);
                        if (bitmap != null) {
                            Session.INSTANCE.setBitmap(bitmap);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] textContent = stream.toByteArray();
                            ClientHolder.INSTANCE.getClient().post(new KeyBytes(textContent));
                        } else {
                            LoadingDialog.INSTANCE.showErrorSnackbar(this, mainLayout, getString(R.string.error_server));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        LoadingDialog.INSTANCE.showErrorSnackbar(this, mainLayout, getString(R.string.error_server));
                    }
                }
            } else {
                // A null path means the Uri could not be resolved to a file, and the server error
                // snackbar is shown.
                LoadingDialog.INSTANCE.showErrorSnackbar(this, mainLayout, getString(R.string.error_server));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updateAccountMenu reloads accounts from Session, so the selected user found next
        // reflects changes made in other screens.
        updateAccountMenu();
        // An account removed in Settings is no longer the selected one to reconnect.
        currentUser = findSelectedUser();
        if (currentFragment == null) { // premier lancement, pas de l'activity reconstituée
            if (Session.INSTANCE.getUser() == null) {
                currentFragment = eventsKey;
            } else {
                currentFragment = dashboardKey;
            }
        }

        // The default key is chosen before this early return, so even a skipped resume leaves
        // currentFragment set.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }

        if (Session.INSTANCE.getUser() == null) { // pas connecté
            lastAccessToken = null;
            if (!hasResumed || currentFragment == null) { // premier affichage
                hasResumed = true;
                // With no saved account, the default screen is shown, which is events while logged
                // out.
                if (accounts == null || accounts.users.size() == 0) {// pas de compte enregistré
                    navigateTo(currentFragment);
                } else {
                    if (currentUser != null) {
                        // With several saved accounts and a selected one without a password,
                        // Settings is opened instead of signing in, and nothing else is done on
                        // this resume. For example, two accounts where the selected one has an
                        // empty password go to Settings; a single such account goes on to
                        // connectUser, which opens the login screen.
                        if (accounts.users.size() > 1
                                && (currentUser.password == null || currentUser.password.isEmpty())) {
                            startActivity(new Intent(this, SettingsActivity.class));
                            return;
                        }
                        connectUser(currentUser);
                    } else { // on prend le premier compte par défaut
                        connectUser(accounts.users.get(0));
                    }

                }
            } else {
                if (searchKey != null && currentFragment.equals(searchKey)) {
                    return; // pas de forcage de l'écran d'accueil si on est sur la recherche
                }
                navigateTo(currentFragment);
            }
        } else { // connecté : dashboard seulement si le compte a changé
            // The login this screen came from is shown now; a later account switch signs in.
            comeFromLogin = false;
            // A resume with the same token as last time leaves the screen alone. A first logged-in
            // resume (token still null) or an account switch made elsewhere gives a new token and
            // forces the dashboard.
            if (lastAccessToken != null
                    && Session.INSTANCE.getUser().member.accessToken.equals(lastAccessToken)) {
                lastAccessToken = Session.INSTANCE.getUser().member.accessToken;
            } else {
                lastAccessToken = Session.INSTANCE.getUser().member.accessToken;
                currentFragment = dashboardKey;
                navigateTo(currentFragment);
            }
        }
    }

    /**
     * Sets a title only for events (or no key), dashboard, favorites and club.
     * onNavigationItemSelected sets the title for other screens after navigateTo returns, so its
     * title line must stay after the navigateTo call or this method would overwrite it.
     */
    private void updateTitle() {
        if (currentFragment == null || currentFragment.equals(eventsKey)) {
            if (Session.INSTANCE.getUser() == null) {
                titleView.setText(getString(R.string.invited_title));
            } else {
                titleView.setText(Session.INSTANCE.getUser().member.toString());
            }
        } else if (currentFragment.equals(dashboardKey)) {
            titleView.setText(getString(R.string.navigation_dashboard));
        } else if (currentFragment.equals(favoritesKey)) {
            titleView.setText(getString(R.string.navigation_favorites));
        } else if (currentFragment.equals(clubKey)) {
            titleView.setText(getString(R.string.navigation_club));
        }
    }

    /**
     * Back closes an open drawer first. On the dashboard it finishes the activity; on any other
     * screen it goes to the dashboard rather than popping the fragment back stack.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (currentFragment.equals(dashboardKey)) {
            finish();
        } else {
            if (checkedMenuItem != null) {
                checkedMenuItem.setChecked(false);
            }
            navigateTo(dashboardKey);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentFragment", currentFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // The menu is kept so navigateTo can switch the shop actions later; it starts with help
        // visible and the card action hidden.
        optionsMenu = menu;
        setShopActionsVisible(false);
        return true;
    }

    private void openMaj() {
        Intent intent = new Intent(this, MajActivity.class);
        startActivity(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help and card each open their own activity and report the item as handled; other items
        // go to the base class.
        int id = item.getItemId();

        if (id == R.id.action_help) {
            Intent intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_card) {
            startActivity(new Intent(this, CardsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The title is first set to the member's name; screens whose branch sets no title afterwards,
     * such as events, get theirs from updateTitle inside navigateTo. Returning true marks the
     * tapped entry as the selected item, and the drawer is closed in every case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int menuId = item.getItemId();
        if (Session.INSTANCE.getUser() != null) {
            titleView.setText(Session.INSTANCE.getUser().member.toString());
        }
        if (menuId == R.id.add_user) {
            openAddUser();
        } else if (menuId == R.id.nav_events) {
            checkMenuItem(item);
            navigateTo(eventsKey);
        } else if (menuId == R.id.nav_icn) {
            checkMenuItem(item);
            navigateTo(icnKey);
            titleView.setText(getString(R.string.navigation_icn));
        } else if (menuId == R.id.nav_shop) {
            checkMenuItem(item);
            navigateTo(shopKey);
            titleView.setText(getString(R.string.navigation_shop));
        } else if (menuId == R.id.nav_dashboard) {
            checkMenuItem(item);
            navigateTo(dashboardKey);
            titleView.setText(getString(R.string.navigation_dashboard));
        } else if (menuId == R.id.nav_settings) {
            navigateTo(settingsKey);
        } else if (menuId == R.id.nav_problem) {
            openProblem();
        } else if (menuId == R.id.nav_fb) {
            openFacebook();
        } else if (menuId == R.id.nav_favorites) {
            checkMenuItem(item);
            navigateTo(favoritesKey);
            titleView.setText(getString(R.string.navigation_favorites));
        } else if (menuId == R.id.nav_club) {
            checkMenuItem(item);
            navigateTo(clubKey);
            titleView.setText(getString(R.string.navigation_club));
        } else if (menuId == R.id.nav_search) {
            checkMenuItem(item);
            navigateTo(searchKey);
            titleView.setText(getString(R.string.navigation_search));
        } else if (menuId == R.id.nav_top) {
            checkMenuItem(item);
            navigateTo(topKey);
            titleView.setText("Classement tocter");
        } else if (menuId == R.id.nav_simulator) {
            checkMenuItem(item);
            navigateTo(simulatorKey);
            titleView.setText(getString(R.string.simulator_title));
        } else if (accounts != null) {
            if (menuId == R.id.user1) {
                connectUser(accounts.users.get(0));
            } else if (menuId == R.id.user2) {
                connectUser(accounts.users.get(1));
            } else if (menuId == R.id.user3) {
                connectUser(accounts.users.get(2));
            } else if (menuId == R.id.user4) {
                connectUser(accounts.users.get(3));
            } else if (menuId == R.id.user5) {
                connectUser(accounts.users.get(4));
            }
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Also rebuilds the account entries, so their titles and check mark follow the account that
     * just signed in.
     */
    private void refreshTitle() {
        if (Session.INSTANCE.getUser() != null) {
            titleView.setText(Session.INSTANCE.getUser().member.toString());
        } else {
            titleView.setText(getString(R.string.invited_title));
        }
        updateAccountMenu();
    }

    /**
     * The link from AppUtils.getFacebookLink is tried first; if no activity can handle it,
     * FACEBOOK_URL is opened instead, and if that also fails nothing happens.
     */
    public void openFacebook() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String link = AppUtils.getFacebookLink();
            intent.setData(Uri.parse(link));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppUtils.FACEBOOK_URL));
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Reloads the account list from Session on each call, which replaces the in-memory list. While
     * logged out, the group is not checkable, so no account is marked.
     */
    public void updateAccountMenu() {
        boolean invited = Session.INSTANCE.getUser() == null;
        Menu menu = navigationView.getMenu();
        accounts = Session.INSTANCE.loadUser(this);
        int accountCount = accounts.users.size();
        updateMenuVisibility(accountCount);
        // While logged out the accounts are not checkable, so no check mark is left on the
        // account that was active before.
        menu.setGroupCheckable(R.id.group_accounts, !invited, true);
        menu.findItem(R.id.add_user).setCheckable(false);
        // Account i is titled at drawer index 9 + i. For example, three accounts fill indexes 9,
        // 10 and 11, and updateMenuVisibility hides 12 and 13.
        for (int i = 0; i < accounts.users.size(); i++) {
            menu.getItem(9 + i).setTitle(accounts.users.get(i).toString());
            if (accounts.users.get(i).selected) {
                if (!invited) {
                    menu.getItem(9 + i).setChecked(true);
                }
            }
        }
        // Entry 14 reads as a registration prompt when no account is saved and as "add account"
        // otherwise.
        if (accounts.users.size() == 0) {
            menu.getItem(14).setTitle(getString(R.string.invited_registered));
        } else {
            menu.getItem(14).setTitle(getString(R.string.settings_add_account));
        }
    }

    // entrées 9 à 13 : comptes enregistrés, entrée 14 : ajout de compte
    private void updateMenuVisibility(int hiddenTo) {
        Menu menu = navigationView.getMenu();
        // The count is shifted to the first hidden index. Count 0 shows only entry 14; count 5
        // shows all five accounts and hides entry 14, so a sixth account cannot be added from
        // here. A count above 5 matches no branch, and visibility is left unchanged.
        hiddenTo = hiddenTo + 9;
        if (hiddenTo == 9) {
            menu.getItem(9).setVisible(false);
            menu.getItem(10).setVisible(false);
            menu.getItem(11).setVisible(false);
            menu.getItem(12).setVisible(false);
            menu.getItem(13).setVisible(false);
            menu.getItem(14).setVisible(true);

        } else if (hiddenTo == 10) {
            menu.getItem(9).setVisible(true);
            menu.getItem(10).setVisible(false);
            menu.getItem(11).setVisible(false);
            menu.getItem(12).setVisible(false);
            menu.getItem(13).setVisible(false);
            menu.getItem(14).setVisible(true);
        } else if (hiddenTo == 11) {
            menu.getItem(9).setVisible(true);
            menu.getItem(10).setVisible(true);
            menu.getItem(11).setVisible(false);
            menu.getItem(12).setVisible(false);
            menu.getItem(13).setVisible(false);
            menu.getItem(14).setVisible(true);
        } else if (hiddenTo == 12) {
            menu.getItem(9).setVisible(true);
            menu.getItem(10).setVisible(true);
            menu.getItem(11).setVisible(true);
            menu.getItem(12).setVisible(false);
            menu.getItem(13).setVisible(false);
            menu.getItem(14).setVisible(true);
        } else if (hiddenTo == 13) {
            menu.getItem(9).setVisible(true);
            menu.getItem(10).setVisible(true);
            menu.getItem(11).setVisible(true);
            menu.getItem(12).setVisible(true);
            menu.getItem(13).setVisible(false);
            menu.getItem(14).setVisible(true);
        } else if (hiddenTo == 14) {
            menu.getItem(9).setVisible(true);
            menu.getItem(10).setVisible(true);
            menu.getItem(11).setVisible(true);
            menu.getItem(12).setVisible(true);
            menu.getItem(13).setVisible(true);
            menu.getItem(14).setVisible(false);
        }
    }

    /**
     * Clears the flag on every saved account, so after a successful sign-in only the connected one
     * is selected.
     */
    private void deselectAllUsers() {
        for (int i = 0; i < accounts.users.size(); i++) {
            accounts.users.get(i).setSelected(false);
        }
    }

    /**
     * Returns the first account flagged as selected, or null when the list is null or empty or no
     * account is flagged.
     */
    private SelectableMember findSelectedUser() {
        if (accounts == null || accounts.users.isEmpty()) {
            return null;
        } else {
            for (int i = 0; i < accounts.users.size(); i++) {
                if (accounts.users.get(i).selected) {
                    return accounts.users.get(i);
                }
            }
        }
        return null;
    }

    /**
     * With comeFromLogin set, the flag is cleared so it acts only once, and the dashboard is shown
     * without a request. Otherwise a request is made only when both licence and password are
     * present; if either is missing, the login screen opens prefilled with that account's licence.
     */
    private void connectUser(final SelectableMember user) {
        if (comeFromLogin) {
            comeFromLogin = false;
            showDashboard();
        } else if (user != null && user.password != null && user.licence != null) {
            // A second call while a request is pending is ignored; both callbacks reset
            // connecting.
            if (connecting) {
                return;
            }
            LoadingDialog.INSTANCE.showProgress(mainLayout, this, getString(R.string.wait_connexion));
            connecting = true;
            ApiService.INSTANCE.getService().getAccess(user.licence, user.password).enqueue(new Callback<MemberData>() {
                @Override
                public void onResponse(Call<MemberData> call, Response<MemberData> response) {
                    LoadingDialog.INSTANCE.hideProgress();
                    connecting = false;
                    // On success, the saved entry takes the server's member data, becomes the only
                    // selected account, and is written to preferences before it becomes the
                    // session user. A member without a licence triggers a licence refresh. The
                    // dashboard's cached favorites state is reset so that the new account's data
                    // is loaded.
                    if (response.isSuccessful()) {
                        deselectAllUsers();
                        user.copyFrom(response.body().member);
                        user.setSelected(true);
                        saveUser(user);
                        Session.INSTANCE.setUser(response.body(), false);
                        if (!Session.INSTANCE.getUser().member.licenced) {
                            Session.INSTANCE.refreshLicence();
                        }
                        if (dashboardFragment != null) {
                            dashboardFragment.loadingFavorites = false;
                            dashboardFragment.events = null;
                        }
                        showDashboard();
                    } else if (response.code() == ApiService.UNKNOWN_ACCOUNT_CODE) {
                        removeUser(user);
                        openLogin(null);
                    } else {
                        openLogin(user);
                    }
                }

                @Override
                public void onFailure(Call<MemberData> call, Throwable t) {
                    openLogin(null);
                    LoadingDialog.INSTANCE.hideProgress();
                    connecting = false;
                }
            });
        } else {
            openLogin(user);
        }
    }

    /**
     * The licence is passed under the "login" extra only when an account is given.
     */
    private void openLogin(SelectableMember user) {
        Intent intent = new Intent(this, LoginActivity.class);
        if (user != null) {
            intent.putExtra("login", user.licence);
        }
        startActivity(intent);
    }

    /**
     * Goes through showFragment, which builds a new dashboard fragment, and does not change the
     * shop action visibility.
     */
    private void showDashboard() {
        refreshTitle();
        currentFragment = dashboardKey;
        showFragment(currentFragment);
    }


    /**
     * indexOf relies on SelectableMember's equals. A known account is replaced at its own index,
     * so it keeps its drawer position; a new one is appended. commit writes synchronously, before
     * the method returns.
     */
    private void saveUser(SelectableMember user) {
        int i = accounts.users.indexOf(user);
        if (i == -1) {
            accounts.users.add(user);
        } else {
            accounts.users.remove(i);
            accounts.users.add(i, user);
        }
        Gson gson = new Gson();
        String users = gson.toJson(accounts);
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove("users");
        edit.putString("users", users).commit();
    }

    /**
     * An account not found in the list leaves the preferences untouched.
     */
    private void removeUser(SelectableMember user) {
        int i = accounts.users.indexOf(user);
        if (i != -1) {
            accounts.users.remove(i);
            Gson gson = new Gson();
            String users = gson.toJson(accounts);
            SharedPreferences.Editor edit = preferences.edit();
            edit.remove("users");
            edit.putString("users", users).commit();
        }
    }

    /**
     * CLEAR_TOP brings back a LoginActivity that is already on the stack, and the add_user extra
     * marks this as adding an account.
     */
    private void openAddUser() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("add_user", true);
        startActivity(intent);
    }

    /**
     * Moves the check mark only when an item is already tracked; every caller then calls
     * navigateTo, which picks and checks the entry for the target screen in any case.
     */
    private void checkMenuItem(MenuItem item) {
        if (checkedMenuItem != null) {
            checkedMenuItem.setChecked(false);
            checkedMenuItem = item;
            checkedMenuItem.setChecked(true);
        }
    }

    /**
     * Handles the events and dashboard keys, and always builds a new fragment; the events list
     * gets the Session matches. The key becomes the new fragment's title field. A commit that
     * throws IllegalStateException, for example after the state was saved, is swallowed and the
     * switch does not happen.
     */
    public void showFragment(String key) {

        KeyboardFragment fragment = null;

        if (key == null) {
            return;
        }

        if (checkedMenuItem != null) {
            checkedMenuItem.setChecked(false);
        }

        if (key.equals(eventsKey)) {
            fragment = EventListFragment.newInstance(Session.INSTANCE.getMatches(), this);
            checkedMenuItem = navigationView.getMenu().findItem(R.id.nav_events);
        } else if (key.equals(dashboardKey)) {
            fragment = DashboardFragment.newInstance();
            checkedMenuItem = navigationView.getMenu().findItem(R.id.nav_dashboard);
        }

        checkedMenuItem.setChecked(true);
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(contentFrame.getId(), fragment)
                    .addToBackStack(null)
                    .commit();
            currentFragment = fragment.title;
        } catch (IllegalStateException ignored) {
        }
    }


    /**
     * The card and help actions are switched first, for every key including null. A null key then
     * means events.
     */
    public void navigateTo(String key) {
        if (shopKey.equals(key)) {
            setShopActionsVisible(true);
        } else {
            setShopActionsVisible(false);
        }

        KeyboardFragment fragment = null;

        if (key == null) {
            key = eventsKey;
        }

        if (checkedMenuItem != null) {
            checkedMenuItem.setChecked(false);
        }

        // Location updates of the events list stop whenever navigation starts from the events
        // screen, including a move back to events itself.
        if (currentFragment != null && currentFragment.equals(eventsKey)) {
            if (eventsFragment != null) {
                eventsFragment.stopLocationUpdates();
            }
        }

        // The events list is created once with no matches; on later visits the same instance is
        // reused and asked to search nearby again.
        if (key.equals(eventsKey)) {
            if (eventsFragment == null) {
                eventsFragment = EventListFragment.newInstance(null, this);
            } else {
                eventsFragment.searchNearby();
            }
            fragment = eventsFragment;
            checkedMenuItem = navigationView.getMenu().findItem(R.id.nav_events);
            currentFragment = eventsKey;

        } else if (key.equals(dashboardKey)) {
            // The dashboard alone is built anew on each visit: a reused one gets its old pager
            // pages back (still in its child fragments), not the current events and teams.
            dashboardFragment = DashboardFragment.newInstance();
            fragment = dashboardFragment;
            checkedMenuItem = navigationView.getMenu().findItem(R.id.nav_dashboard);
            currentFragment = dashboardKey;

        } else if (key.equals(settingsKey)) {
            // Settings is a separate activity. The early return leaves currentFragment and the
            // content frame unchanged.
            startActivity(new Intent(this, SettingsActivity.class));
            return;

        } else if (key.equals(favoritesKey)) {
            // Favorites, search, simulator, top, club and ICN fragments are created on the first
            // visit and reused afterwards; favorites receives the Session events, teams and
            // players only when it is created.
            if (favoritesFragment == null) {
                favoritesFragment = FavoritesFragment.newInstance(Session.INSTANCE.getEvents()
                        , Session.INSTANCE.getFavoriteTeams(),
                        Session.INSTANCE.getFavoritePlayers());
            }
            fragment = favoritesFragment;
            checkedMenuItem = navigationView.getMenu().findItem(R.id.nav_favorites);
            currentFragment = favoritesKey;
        } else if (key.equals(searchKey)) {
            if (searchFragment == null) {
                searchFragment = SearchFragment.newInstance();
            }
            fragment = searchFragment;
            checkedMenuItem = navigationView.getMenu().findItem(R.id.nav_search);
            currentFragment = searchKey;
        } else if (key.equals(simulatorKey)) {
            if (simulatorFragment == null) {
                simulatorFragment = SimulatorFragment.newInstance();
            }
            fragment = simulatorFragment;
            checkedMenuItem = navigationView.getMenu().findItem(R.id.nav_simulator);
            currentFragment = simulatorKey;
        } else if (key.equals(topKey)) {
            if (topFragment == null) {
                topFragment = TopFragment.newInstance();
            }
            fragment = topFragment;
            checkedMenuItem = navigationView.getMenu().findItem(R.id.nav_top);
            currentFragment = topKey;
        } else if (key.equals(clubKey)) {
            if (clubFragment == null) {
                clubFragment = ClubFragment.newInstance();
            }
            fragment = clubFragment;
            checkedMenuItem = navigationView.getMenu().findItem(R.id.nav_club);
            currentFragment = clubKey;
        } else if (key.equals(icnKey)) {
            if (icnFragment == null) {
                icnFragment = IcnFragment.newInstance();
            }
            fragment = icnFragment;
            checkedMenuItem = navigationView.getMenu().findItem(R.id.nav_icn);
            currentFragment = icnKey;

        } else if (key.equals(shopKey)) {

            // With more than one shop, the shop list is shown. Otherwise a single shop screen is
            // shown for the first shop, or with null arguments when logged out or when the shop
            // list is missing or empty.
            if (Session.INSTANCE.shops != null && Session.INSTANCE.shops.size() > 1) {
                if (shopListFragment == null) {
                    if (Session.INSTANCE.getUser() != null) {
                        shopListFragment = ShopsFragment.newInstance();
                    } else {
                        shopListFragment = ShopsFragment.newInstance();
                    }
                }
                fragment = shopListFragment;
            } else {
                if (shopFragment == null) {
                    if (Session.INSTANCE.getUser() != null && Session.INSTANCE.shops != null
                            && Session.INSTANCE.shops.size() > 0) {
                        shopFragment = ShopFragment.newInstance(Session.INSTANCE.getUser().member.assoId, Session.INSTANCE.shops.get(0));
                    } else {
                        shopFragment = ShopFragment.newInstance((String) null, (AssociationItems) null);
                    }
                }
                fragment = shopFragment;
            }

            checkedMenuItem = navigationView.getMenu().findItem(R.id.nav_shop);
            currentFragment = shopKey;

        }

        // The requested key overrides what the branches set, then updateTitle runs. Every switch
        // is added to the back stack, and a commit that throws IllegalStateException is swallowed.
        currentFragment = key;
        updateTitle();
        checkedMenuItem.setChecked(true);
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(contentFrame.getId(), fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (IllegalStateException ignored) {
        }
    }

    private void openProblem() {
        Intent intent = new Intent(this, ProblemActivity.class);
        startActivity(intent);
    }

    /**
     * The card and help actions are always shown in opposite states: card only on the shop screen,
     * help everywhere else.
     */
    private void setShopActionsVisible(boolean visible) {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_card).setVisible(visible);
            optionsMenu.findItem(R.id.action_help).setVisible(!visible);
        }
    }
}

/*
 * Holds the app's shared in-memory state as a single enum instance: the logged-in member, their
 * events, favourite teams and players, club teams, shops, a cart and short-lived objects handed
 * between screens. setUser is the main entry point; it resets per-user caches and then fires
 * several asynchronous Retrofit requests whose callbacks fill the fields later, in whatever order
 * the responses arrive. The cart and a per-version setup flag are kept in the app's
 * SharedPreferences, serialized with Gson and org.json. Callers must set a user before using
 * methods that read getUser().member, because those dereference it without a null check.
 */
package inscription.badnet.iclick.com.badnetinscription.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.App;
import inscription.badnet.iclick.com.badnetinscription.model.Draw;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model.Cart;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.model.MemberData;
import inscription.badnet.iclick.com.badnetinscription.model.Ranking;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.model.Team;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model.UserList;
import inscription.badnet.iclick.com.badnetinscription.model2.AssocRef;
import inscription.badnet.iclick.com.badnetinscription.model2.ContactInfo;
import inscription.badnet.iclick.com.badnetinscription.model2.DrawList;
import inscription.badnet.iclick.com.badnetinscription.model2.EventList;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.model2.ShopList;
import inscription.badnet.iclick.com.badnetinscription.model2.TeamList;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public enum Session {
    INSTANCE;
    /**
     * Carts keyed by the string callers pass as a cart hash code; null until first added or
     * loaded, and mirrored to SharedPreferences by saveCart.
     */
    private HashMap<String, Cart> cart;
    /**
     * Objects parked by putTempObject and retrieved once by takeTempObject, keyed by type name
     * followed by the numeric id.
     */
    private HashMap<String, Object> tempObjects;
    private MemberData user;
    private List<Draw> icnList;
    private List<Team> favoriteTeams;
    private List<Participant> favoritePlayers;
    private Ranking selectedClub;
    private List<Team> clubTeams;
    /**
     * Filled asynchronously by the shop request in setUser, so it stays null until that response
     * succeeds.
     */
    public List<AssociationItems> shops;
    private List<Tournament> events;
    private List<Tournament> matches;
    private Bitmap bitmap;
    /**
     * Read by setEvents to decide whether to subscribe to the new events' messaging topics.
     */
    public boolean notificationsEnabled;

    public void reset() {

    }

    private List<Tournament> eventSnapshot;

    /**
     * Any existing cart under this key is replaced by an empty one, and the whole cart map is then
     * written to preferences.
     */
    public void addToCart(String cartHashCode) {
        if (cart == null)
            cart = new HashMap<>();
        cart.put(cartHashCode, new Cart());
        saveCart();
    }

    /**
     * Linear search on the association id; returns null both when no shop matches and when the
     * shop list has not loaded yet.
     */
    public AssociationItems findShop(String idAsso) {
        if (shops == null) return null;
        for (int i = 0; i < shops.size(); i++) {
            if (shops.get(i).asso.id.equals(idAsso))
                return shops.get(i);
        }
        return null;
    }

    /**
     * Lazily restores the cart from preferences on first use. A missing entry is created and
     * stored in memory but not persisted until saveCart runs.
     */
    public Cart getCartItem(String cartHashCode) {
        if (cart == null) {
            loadCart();
            if (cart == null)
            cart = new HashMap<>();
        }
        Cart cartItem = cart.get(cartHashCode);
        if (cartItem == null) {
            cartItem = new Cart();
            cart.put(cartHashCode, cartItem);
        }
        return cartItem;
    }

    /**
     * The entry is removed as it is read, so a second call with the same type and id returns null.
     */
    public Object takeTempObject(String type, int tempId) {


        if (tempObjects != null) {
            Object temp = tempObjects.get(type + tempId);
            tempObjects.remove(type + tempId);
            return temp;
        }
        return null;
    }

    /**
     * Ids are drawn from 0 to 99998 and appended to the type, so type "team" with id 42 uses the
     * key "team42". The return value is what callers later pass to takeTempObject.
     */
    public int putTempObject(Object obj, String type) {
        if (tempObjects == null)
            tempObjects = new HashMap<>();

        // Also stores a list under the bare type name, which occupies a key distinct from any
        // type-plus-number key.
        if (tempObjects.get(type) == null) {
            tempObjects.put(type, new ArrayList());
        }
        // Tries up to 100 random ids until a free key is found
        Random rand = new Random();
        int test = 0;
        int count = 0;
        int resultat = 0;
        while (test == 0 && count < 100) {
            count++;
            resultat = rand.nextInt(99999);
            if (tempObjects.get(type + resultat) == null) {
                tempObjects.put(type + resultat, obj);
                test = 1;
            }
        }
        return resultat;
    }

    /** True until markSetupDone has stored its flag for this app version. */
    public boolean hasPendingSync() {
        return !App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.shared_preferences), Context.MODE_PRIVATE)
                .getBoolean(ApiService.INSTANCE.getAppVersion(), false);
    }

    /**
     * Drops user-specific data only; the cart, favourites, shops, draw list and temp objects are
     * left as they are.
     */
    public void clearCaches() {
        selectedClub = null;
        user = null;
        events = null;
        clubTeams = null;
        matches = null;
        bitmap = null;
        eventSnapshot = null;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not affect the snapshot.
     */
    public void setEventSnapshot(List<Tournament> eventSnapshot2) {
        eventSnapshot = new ArrayList<>(eventSnapshot2);
    }

    public List<Tournament> getEventSnapshot() {
        return eventSnapshot;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Reads the "users" preference as Gson JSON; an absent or empty value yields a new empty
     * UserList instead of a parse.
     */
    public UserList loadUser(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPreferences.getString("users", "");
        if (json.equals(""))
            return new UserList();
        return gson.fromJson(json, UserList.class);
    }

    public MemberData getUser() {
        return user;
    }

    /**
     * A null member is ignored. The user is assigned before loadFavorites and the
     * favourite-players request because both read getUser().member.licence.
     */
    public void setUser(final MemberData userr, boolean isLogin) {
        if (userr == null)
            return;

        // Clears the avatar and events of any previous user so stale data is not shown while the
        // new requests are pending.
        bitmap = null;
        this.user = userr;
        events = null;

        loadFavorites(isLogin);

        // The club selection belongs to the previous user, so it is cleared.
        Session.INSTANCE.setSelectedClub(null);

        ApiService.INSTANCE.getApi().getShops().enqueue(new Callback<ShopList>() {
            @Override
            public void onResponse(Call<ShopList> call, Response<ShopList> response) {
                if (response.isSuccessful()) {
                    // On a failed response the previous shop list is kept; failures are ignored.
                    shops = response.body().shops;
                }
            }

            @Override
            public void onFailure(Call<ShopList> call, Throwable t) {

            }
        });

        // The response replaces the association of the user passed in, keeping that user's id
        // and contact.
        ApiService.INSTANCE.getApi().getAssoFromFede(userr.member.assoNumber).enqueue(new Callback<AssocRef>() {
            @Override
            public void onResponse(Call<AssocRef> call, Response<AssocRef> response) {
                if (response.isSuccessful()) {
                    // Keep the local id and contact when replacing the association data
                    ContactInfo assoContact = userr.member.asso.infos;
                    String idAsso = userr.member.asso.id;
                    // Only the received association body is replaced, and the object mutated is
                    // the one passed in, which may no longer be the current user when the response
                    // arrives.
                    userr.member.asso = response.body().asso;
                    userr.member.asso.id = idAsso;
                    userr.member.asso.infos = assoContact;
                }
            }

            @Override
            public void onFailure(Call<AssocRef> call, Throwable t) {

            }
        });

        ApiService.INSTANCE.getApi().getTeamsOfClub(userr.member.assoNumber).enqueue(new Callback<TeamList>() {
            @Override
            public void onResponse(Call<TeamList> call, Response<TeamList> response) {
                if (response.isSuccessful()) {
                    // Club teams are looked up by the member's association number, not by licence.
                    Session.INSTANCE.setClubTeams(response.body().teams);
                }
            }

            @Override
            public void onFailure(Call<TeamList> call, Throwable t) {
            }
        });

        ApiService.INSTANCE.getApi().getFavoritesPlayers(INSTANCE.getUser().member.licence).enqueue(new Callback<PlayerList>() {
            @Override
            public void onResponse(Call<PlayerList> call, Response<PlayerList> response) {
                if (response.isSuccessful()) {
                    Session.INSTANCE.setFavoritePlayers(response.body().players);
                }
            }

            @Override
            public void onFailure(Call<PlayerList> call, Throwable t) {
            }
        });
    }

    /**
     * Registered and favourite events are only requested on login, while favourite teams are
     * always refreshed; both replace the session lists when their responses succeed.
     */
    public void loadFavorites(boolean isLogin) {

        if (isLogin)
            ApiService.INSTANCE.getApi().getFavoritesAndRegistered(INSTANCE.getUser().member.licence).enqueue(new Callback<EventList>() {
                @Override
                public void onResponse(Call<EventList> call, Response<EventList> response) {
                    if (response.isSuccessful()) {
                        // Goes through setEvents so that messaging topic subscriptions move to the
                        // new list.
                        Session.INSTANCE.setEvents(response.body().events);
                    }
                }

                @Override
                public void onFailure(Call<EventList> call, Throwable t) {
                }
            });

        ApiService.INSTANCE.getApi().getFavoritesTeams(INSTANCE.getUser().member.licence).enqueue(new Callback<TeamList>() {
            @Override
            public void onResponse(Call<TeamList> call, Response<TeamList> response) {
                if (response.isSuccessful()) {
                    Session.INSTANCE.setFavoriteTeams(response.body().teams);
                }
            }

            @Override
            public void onFailure(Call<TeamList> call, Throwable t) {
            }
        });
    }

    /**
     * Captures the user at call time and, on success, copies the association and its number from
     * the response and marks the member as licensed.
     */
    public void refreshLicence() {
        final MemberData current = INSTANCE.getUser();
        ApiService.INSTANCE.getApi().getCheckLicence(current.member.licence).enqueue((new Callback<AssocRef>() {
            @Override
            public void onResponse(Call<AssocRef> call, Response<AssocRef> response) {
                if (response.isSuccessful()) {
                    current.member.assoNumber = (response.body()).asso.numAsso;
                    current.member.asso = (response.body()).asso;
                    current.member.licenced = true;
                }

            }

            @Override
            public void onFailure(Call<AssocRef> call, Throwable t) {
            }
        }));
    }

    /**
     * Never returns null; an empty new list is returned when nothing is loaded, so additions to it
     * are not kept.
     */
    public List<Tournament> getEvents() {
        if (events == null)
            return new ArrayList<>();
        return events;
    }

    public List<Team> getClubTeams() {
        return clubTeams;
    }

    /**
     * For an event with id 17 the topic is "event_17". Topics for the old list are dropped first
     * so only current events stay subscribed.
     */
    public void setEvents(List<Tournament> events2) {
        // Topic subscriptions follow the current event list
        if (events != null)
            for (int i = 0; i < events.size(); i++)
                FirebaseMessaging.getInstance().unsubscribeFromTopic("event_" + events.get(i).id);

        events = events2;

        // Subscription happens only when notifications are enabled, but unsubscription of the old
        // list happens regardless.
        if (INSTANCE.notificationsEnabled)
            for (int i = 0; i < events.size(); i++)
                FirebaseMessaging.getInstance().subscribeToTopic("event_" + events.get(i).id);
    }

    public Ranking getSelectedClub() {
        return selectedClub;
    }

    public void setSelectedClub(Ranking club) {
        selectedClub = club;
    }

    public void setClubTeams(List<Team> clubTeams) {
        this.clubTeams = clubTeams;
    }

    /**
     * Teams match by id, not by object identity.
     */
    public boolean containsFavoriteTeam(Team team) {
        if (favoriteTeams == null)
            return false;
        for (int i = 0; i < favoriteTeams.size(); i++) {
            if (favoriteTeams.get(i).id.equals(team.id)) return true;
        }
        return false;
    }

    /**
     * Compares each stored participant's member with the given player, so the rank is ignored.
     */
    public boolean containsFavoritePlayer(Player player) {
        if (favoritePlayers == null)
            return false;
        for (int i = 0; i < favoritePlayers.size(); i++) {
            if (favoritePlayers.get(i).member.equals(player)) return true;
        }
        return false;
    }

    public boolean containsEvent(Tournament tournament) {
        if (events == null)
            return false;
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).equals(tournament)) return true;
        }
        return false;
    }

    /**
     * Returns the stored instance, which may differ from the argument but is equal to it by
     * Tournament.equals.
     */
    public Tournament findEvent(Tournament tournament) {
        if (events == null)
            return null;
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).equals(tournament)) return events.get(i);
        }
        return null;
    }

    /**
     * Adds only when no team with the same id is already stored; the first add creates the list.
     */
    public void addFavoriteTeam(Team team) {
        if (favoriteTeams == null) {
            favoriteTeams = new ArrayList<>();
            favoriteTeams.add(team);
            return;
        }
        for (int i = 0; i < favoriteTeams.size(); i++) {
            if (favoriteTeams.get(i).id.equals(team.id)) return;
        }
        favoriteTeams.add(team);
    }

    public void removeFavoriteTeam(Team team) {
        if (favoriteTeams == null)
            return;
        for (int i = 0; i < favoriteTeams.size(); i++) {
            if (favoriteTeams.get(i).id.equals(team.id)) {
                favoriteTeams.remove(i);
            }
        }
    }

    /**
     * For a known event only the registration state is copied onto the stored instance; an unknown
     * event is appended. Nothing happens when no event list is loaded.
     */
    public void updateEvent(Tournament tournament) {
        if (events == null)
            return;
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).equals(tournament)) {
                events.get(i).isRegistered = tournament.isRegistered;
                return;
            }
        }
        events.add(tournament);
    }

    public void removeEvent(Tournament tournament) {
        if (events == null)
            return;
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).equals(tournament)) {
                events.remove(i);
            }
        }
    }

    /**
     * Wraps the player and rank in a new Participant; duplicates are detected through
     * Participant.equals.
     */
    public void addFavoritePlayer(Player player, Ranking rank) {
        Participant participant = new Participant();
        participant.member = player;
        participant.rank = rank;
        if (favoritePlayers == null) {
            favoritePlayers = new ArrayList<>();
            favoritePlayers.add(participant);
            return;
        }
        for (int i = 0; i < favoritePlayers.size(); i++) {
            if (favoritePlayers.get(i).equals(participant)) return;
        }
        favoritePlayers.add(participant);
    }

    /**
     * Same as addFavoritePlayer but takes an already built participant.
     */
    public void addFavoritePlayerEntry(Participant participant) {
        if (favoritePlayers == null) {
            favoritePlayers = new ArrayList<>();
            favoritePlayers.add(participant);
            return;
        }
        for (int i = 0; i < favoritePlayers.size(); i++) {
            if (favoritePlayers.get(i).equals(participant)) return;
        }
        favoritePlayers.add(participant);
    }

    /**
     * Matching uses a Participant carrying only the member, so whether the rank takes part depends
     * on Participant.equals.
     */
    public void removeFavoritePlayer(Player player) {
        Participant participant = new Participant();
        participant.member = player;
        if (favoritePlayers == null)
            return;
        for (int i = 0; i < favoritePlayers.size(); i++) {
            if (favoritePlayers.get(i).equals(participant)) {
                favoritePlayers.remove(i);
            }
        }
    }

    /**
     * Returns a new list of the user's events, minus excluded registrations, whose last day is
     * after a cutoff five days before now, sorted by first day with the latest first.
     */
    public ArrayList<Tournament> getUpcomingEvents() {
        if (getEvents() == null)
            return new ArrayList<>();

        ArrayList<Tournament> events = new ArrayList<>();

        for (int i = 0; i < getEvents().size(); i++) {
            Tournament event = getEvents().get(i);

            if (event.isRegistered == PaymentResultCodes.EXCLUDED_CODE)
                continue;

            // Keeps events whose last day is at most 5 days ago
            Calendar c = Calendar.getInstance();
            // The cutoff is now minus five days in seconds: at 1,000,000 s the cutoff is 1,000,000
            // minus 432,000, so 568,000, and an event ending at 600,000 is kept.
            c.add(Calendar.DAY_OF_YEAR, -5);
            long actualTimestamp = c.getTime().getTime() / 1000;
            if (event.lastDay > actualTimestamp) {
                events.add(event);
            }
        }
        Collections.sort(events, new Comparator<Tournament>() {
            @Override
            public int compare(Tournament o1, Tournament o2) {
                // Reversed operands give descending order, so the event starting latest comes
                // first.
                return (int) (o2.firstDay - o1.firstDay);
            }
        });
        return events;
    }

    public List<Tournament> getMatches() {
        // With a user present, matches live on the user object; otherwise a session-level list is
        // used. setMatches follows the same rule.
        if (user != null) return user.events;
        return matches;
    }

    public void setMatches(List<Tournament> matches) {
        if (user != null)
            user.events = matches;
        else
            this.matches = matches;
    }

    public List<Team> getFavoriteTeams() {
        return favoriteTeams;
    }

    public List<Participant> getFavoritePlayers() {
        return favoritePlayers;
    }

    public void setFavoriteTeams(List<Team> teams) {
        favoriteTeams = teams;
    }

    public void setFavoritePlayers(List<Participant> players) {
        favoritePlayers = players;
    }

    /**
     * Null until loadIcnList has received a successful response.
     */
    public List<Draw> getIcnList2() {
        return icnList;
    }

    /**
     * Fire-and-forget; callers read the result later through getIcnList2.
     */
    public void loadIcnList() {

        ApiService.INSTANCE.getApi().getIcnList().enqueue(new Callback<DrawList>() {
            @Override
            public void onResponse(Call<DrawList> call, Response<DrawList> response) {
                if (response.isSuccessful()) {
                    icnList = response.body().draws;
                }
            }

            @Override
            public void onFailure(Call<DrawList> call, Throwable t) {
            }
        });

    }

    /**
     * Stores true under the current app version key, which makes hasPendingSync return false for
     * that version; commit writes synchronously.
     */
    public void markSetupDone() {
        try {

            SharedPreferences mPreferences = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.shared_preferences), Context.MODE_PRIVATE);

            mPreferences.edit().putBoolean(ApiService.INSTANCE.getAppVersion(), true).commit();
        } catch (NullPointerException ex) {
            // Fallback to the literal preferences name
            SharedPreferences mPreferences = App.getInstance().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
            mPreferences.edit().putBoolean(ApiService.INSTANCE.getAppVersion(), true).commit();
        }
    }

    /**
     * Each Cart becomes a Gson string stored as a value of one JSON object, so the saved text is
     * an object whose values are JSON strings; loadCart expects exactly that shape.
     */
    public void saveCart() {
        SharedPreferences mPreferences = null;
        if (cart == null)
            return;
        mPreferences = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        if (mPreferences != null) {

            Map<String, String> map = new HashMap<>();

            Gson gson = new Gson();

            for (String key : cart.keySet()) {
                map.put(key, gson.toJson(cart.get(key)));
            }
            String jsonObject = new JSONObject(map).toString();

            SharedPreferences.Editor editor = mPreferences.edit();
            // The old entry is removed and committed before the new one is written and committed.
            editor.remove("cart").commit();
            editor.putString("cart", jsonObject);
            editor.commit();
        }
    }


    /**
     * Builds a fresh map and swaps it in only after every entry has parsed; on any error the
     * current cart is left unchanged.
     */
    public void loadCart() {
        SharedPreferences mPreferences = null;
        HashMap<String, Cart> inMemoryCart = new HashMap<>();

        mPreferences = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        if (mPreferences != null) {
            try {
                // Defaults to "{}" so a first launch loads an empty cart.
                String saved = mPreferences.getString("cart", new JSONObject().toString());
                JSONObject jsonObject = new JSONObject(saved);
                Iterator<String> keysItr = jsonObject.keys();
                Gson gson = new Gson();


                while (keysItr.hasNext()) {
                    String key = keysItr.next();

                    // The cast to String matches the format saveCart writes; a value of another
                    // type throws and is caught below.
                    Cart value = gson.fromJson((String) jsonObject.get(key), Cart.class);
                    inMemoryCart.put(key, value);
                }
                this.cart = inMemoryCart;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}

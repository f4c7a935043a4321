/*
 * Owns one Retrofit Api for the whole app. initRetrofit builds it with a Gson converter, a header
 * interceptor and a main-thread callback executor, and getApi builds it on first use. The
 * interceptor reads the signed-in member from Session on each request rather than at build time,
 * so signing in or out takes effect without rebuilding the client. Screens take the Api, create a
 * Call from one of its methods and enqueue it. Apart from that, the enum reports the installed
 * app's version name through three alias getters.
 */
package inscription.badnet.iclick.com.badnetinscription.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.List;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.App;
import inscription.badnet.iclick.com.badnetinscription.model.Account;
import inscription.badnet.iclick.com.badnetinscription.model.Card;
import inscription.badnet.iclick.com.badnetinscription.model.CardRegistration;
import inscription.badnet.iclick.com.badnetinscription.model.DeviceLicence;
import inscription.badnet.iclick.com.badnetinscription.model.DeviceNotification;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionData;
import inscription.badnet.iclick.com.badnetinscription.model.LicenceStatus;
import inscription.badnet.iclick.com.badnetinscription.model.Match2;
import inscription.badnet.iclick.com.badnetinscription.model.MatchList;
import inscription.badnet.iclick.com.badnetinscription.model.MemberData;
import inscription.badnet.iclick.com.badnetinscription.model.MemberList;
import inscription.badnet.iclick.com.badnetinscription.model.Message;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.Order;
import inscription.badnet.iclick.com.badnetinscription.model.PasswordChange;
import inscription.badnet.iclick.com.badnetinscription.model.PointsHolder;
import inscription.badnet.iclick.com.badnetinscription.model.Product;
import inscription.badnet.iclick.com.badnetinscription.model.RankHolder;
import inscription.badnet.iclick.com.badnetinscription.model.Review;
import inscription.badnet.iclick.com.badnetinscription.model.Round;
import inscription.badnet.iclick.com.badnetinscription.model.SecureRedirect;
import inscription.badnet.iclick.com.badnetinscription.model.Wallet;
import inscription.badnet.iclick.com.badnetinscription.model2.AssocList;
import inscription.badnet.iclick.com.badnetinscription.model2.AssocRef;
import inscription.badnet.iclick.com.badnetinscription.model2.BuvetteRef;
import inscription.badnet.iclick.com.badnetinscription.model2.CartRef;
import inscription.badnet.iclick.com.badnetinscription.model2.DrawList;
import inscription.badnet.iclick.com.badnetinscription.model2.EventList;
import inscription.badnet.iclick.com.badnetinscription.model2.EventLiveRef;
import inscription.badnet.iclick.com.badnetinscription.model2.EventRef;
import inscription.badnet.iclick.com.badnetinscription.model2.InscriptionRef;
import inscription.badnet.iclick.com.badnetinscription.model2.ItemList;
import inscription.badnet.iclick.com.badnetinscription.model2.ItemRef;
import inscription.badnet.iclick.com.badnetinscription.model2.MatchRef;
import inscription.badnet.iclick.com.badnetinscription.model2.PairingState;
import inscription.badnet.iclick.com.badnetinscription.model2.PlayerList;
import inscription.badnet.iclick.com.badnetinscription.model2.ResultRef;
import inscription.badnet.iclick.com.badnetinscription.model2.RoundList;
import inscription.badnet.iclick.com.badnetinscription.model2.SaleRef;
import inscription.badnet.iclick.com.badnetinscription.model2.SalesList;
import inscription.badnet.iclick.com.badnetinscription.model2.ShopList;
import inscription.badnet.iclick.com.badnetinscription.model2.SporthallList;
import inscription.badnet.iclick.com.badnetinscription.model2.TeamDrawSchedule;
import inscription.badnet.iclick.com.badnetinscription.model2.TeamList;
import inscription.badnet.iclick.com.badnetinscription.model2.TeamRankList;
import inscription.badnet.iclick.com.badnetinscription.model2.TeamRef;
import inscription.badnet.iclick.com.badnetinscription.model2.TieList;
import inscription.badnet.iclick.com.badnetinscription.model2.TieRef;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Enum singleton holding the Retrofit client of the server. The base URL is the api_base_url
 * string resource. getApi, getService and getBadnetAPI all return the same Api instance.
 */
public enum ApiService {
    /**
     * The single enum constant gives one shared instance, created when the enum class is first
     * used.
     */
    INSTANCE;

    /** Reply code of a missing resource, e.g. an unknown account at login. */
    public static final int HTTP_NOT_FOUND = 404;
    /** Reply code of getAccess for an account the server does not know. */
    public static final int UNKNOWN_ACCOUNT_CODE = HTTP_NOT_FOUND;

    /**
     * Null until initRetrofit runs. Each call to initRetrofit replaces it with a newly built
     * client.
     */
    private Api api;

    /**
     * Builds the Retrofit client from the api_base_url resource; replies reach their callbacks on
     * the main thread, where the screens update their views. Each request of a signed-in member
     * carries the access token of the login reply, by which the server knows the caller.
     * SplashActivity calls it at start; getApi calls it when nothing has built the client yet.
     */
    public void initRetrofit() {
        // The lambda runs for every request on OkHttp's side, so it sees the session as it is when
        // the request is sent.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            MemberData user = Session.INSTANCE.getUser();
            // With no member, no member record or no token, the request goes out unchanged.
            if (user == null || user.member == null || user.member.accessToken == null) {
                return chain.proceed(chain.request());
            }
            // header() replaces any Authorization value already on the request instead of adding a
            // second one.
            return chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "Bearer " + user.member.accessToken).build());
        }).build();
        // Retrofit resolves each relative path below against this base URL. When the base has a
        // path, it must end with a slash or the build fails.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(App.getInstance().getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        // Retrofit generates the Api implementation from the annotations below. A malformed
        // declaration only fails when that method is first called.
        api = retrofit.create(Api.class);
    }

    public Api getApi() {
        if (api == null) {
            initRetrofit();
        }
        return api;
    }

    /**
     * Alias of getApi that shares its lazily built instance. getBadnetAPI below does the same.
     */
    public Api getService() {
        return getApi();
    }

    public Api getBadnetAPI() {
        return getApi();
    }

    /**
     * Version name of the installed app, read from the PackageManager; empty if it cannot be read.
     */
    public String getVersionName() {
        Context context = App.getInstance();
        try {
            // Flag 0 asks for no extra package data; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown only if the package manager does not know this app's own package.
            return "";
        }
    }

    /**
     * Returns the same value as getVersionName, as getAppVersion below also does.
     */
    public String getVersion() {
        return getVersionName();
    }

    public String getAppVersion() {
        return getVersionName();
    }

    /**
     * Every call the app makes to the server. Paths are relative to api_base_url; the list is also
     * kept in notes/api-paths.md.
     */
    public interface Api {

        // Account and member

        @FormUrlEncoded
        @POST("access")
        Call<MemberData> getAccess(@Field("login") String login, @Field("password") String password);

        /**
         * The Account is written as the JSON request body by the Gson converter.
         */
        @POST("access/forgot")
        Call<Notice> postAccessForgot(@Body Account account);

        /**
         * Creates a member from the Account sent as the JSON body. The reply is a Notice.
         */
        @POST("members")
        Call<Notice> postMember(@Body Account account);

        /**
         * Form-encoded: dob goes in the body as a number, and the licence fills the path segment.
         */
        @FormUrlEncoded
        @POST("members/{licence}/validation")
        Call<Notice> validateMember(@Field("dob") long dob, @Path("licence") String licence);

        @POST("members/password")
        Call<Notice> postNewPwd(@Body PasswordChange change);

        @GET("members")
        Call<MemberList> getFedemembers(@Query("search") String search, @Query("mode") String mode);

        /**
         * Each {licence} segment is filled from the licence argument, which Retrofit URL-encodes.
         */
        @GET("members/{licence}/rank")
        Call<RankHolder> getRank(@Path("licence") String licence);

        @GET("members/{licence}/licence")
        Call<AssocRef> getCheckLicence(@Path("licence") String licence);

        @GET("members/{licence}/matches")
        Call<MatchList> getMatchsOfLicenced(@Path("licence") String licence);

        /**
         * asso is a query value here, not a path segment, so a null one simply drops out.
         */
        @GET("members/{licence}/teams")
        Call<TeamList> getTeamsOfLicence(@Path("licence") String licence, @Query("asso") String assoNumber);

        /**
         * Multipart: the caller builds the Part with its name, file name and media type, and the
         * licence fills the path.
         */
        @Multipart
        @POST("members/{licence}/avatar")
        Call<Notice> postUserAvatar(@Part MultipartBody.Part avatar, @Path("licence") String licence);

        /**
         * The CartRef goes as the JSON body, and the licence fills the path.
         */
        @POST("members/{licence}/cart")
        Call<Notice> postCartToLicence(@Body CartRef cart, @Path("licence") String licence);

        // Favorites

        @GET("members/{licence}/events")
        Call<EventList> getFavoritesAndRegistered(@Path("licence") String licence);

        @GET("members/{licence}/favorites/players")
        Call<PlayerList> getFavoritesPlayers(@Path("licence") String licence);

        @GET("members/{licence}/favorites/teams")
        Call<TeamList> getFavoritesTeams(@Path("licence") String licence);

        /**
         * This POST adds the event favorite and the DELETE below removes it. Both take the same
         * two path values and return a ResultRef, as the player and team pairs that follow also
         * do.
         */
        @POST("members/{licence}/favorites/events/{event}")
        Call<ResultRef> postFavForLicenceAndEvent(@Path("licence") String licence, @Path("event") String eventId);

        @DELETE("members/{licence}/favorites/events/{event}")
        Call<ResultRef> delFavForLicenceAndEvent(@Path("licence") String licence, @Path("event") String eventId);

        @POST("members/{licence}/favorites/players/{player}")
        Call<ResultRef> postFavForLicenceAndPlayer(@Path("licence") String licence, @Path("player") String playerLicence);

        @DELETE("members/{licence}/favorites/players/{player}")
        Call<ResultRef> delFavForLicenceAndPlayer(@Path("licence") String licence, @Path("player") String playerLicence);

        @POST("members/{licence}/favorites/teams/{team}")
        Call<ResultRef> postFavForLicenceAndTeam(@Path("licence") String licence, @Path("team") String teamId);

        @DELETE("members/{licence}/favorites/teams/{team}")
        Call<ResultRef> delFavForLicenceAndTeam(@Path("licence") String licence, @Path("team") String teamId);

        // Devices and notifications

        @POST("devices/licences")
        Call<Notice> postLicenceToDevice(@Body DeviceLicence deviceLicence);

        @DELETE("devices/{device}/licences/{licence}")
        Call<Notice> deleteLicenceToDevice(@Path("licence") String licence, @Path("device") int deviceId);

        /**
         * The DeviceNotification goes as the JSON body. The matching DELETE below takes the topic
         * and the device id in the path.
         */
        @POST("devices/notifications")
        Call<Notice> postNotifToDevice(@Body DeviceNotification deviceNotification);

        @DELETE("devices/{device}/notifications/{topic}")
        Call<Notice> deleteNotifToDevice(@Path("topic") String topic, @Path("device") int deviceId);

        /**
         * The Message is sent as the JSON body.
         */
        @POST("problems")
        Call<Notice> postProblem(@Body Message message);

        // Cards

        @GET("cards")
        Call<List<Card>> getUserCards();

        @GET("cards/registration")
        Call<CardRegistration> getCardRegistration();

        // Clubs

        @GET("clubs")
        Call<AssocList> getSearchAsso(@Query("search") String search);

        /**
         * Takes the same asso path value as the fede/clubs call below, and both reply with an
         * AssocRef.
         */
        @GET("clubs/{asso}")
        Call<AssocRef> getAsso(@Path("asso") String assoNumber);

        @GET("fede/clubs/{asso}")
        Call<AssocRef> getAssoFromFede(@Path("asso") String assoNumber);

        @GET("clubs/{asso}/teams")
        Call<TeamList> getTeamsOfClub(@Path("asso") String assoNumber);

        @GET("clubs/{asso}/members")
        Call<MemberList> getMembersForClub(@Path("asso") String assoNumber);

        @GET("clubs/{asso}/players")
        Call<PlayerList> getPlayersForClub(@Path("asso") String assoNumber, @Query("offset") int offset);

        // Events

        @GET("events")
        Call<EventList> getEvents(@Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("ligue") String ligue);

        /**
         * bytext is sent as true or false in the query string.
         */
        @GET("events/search")
        Call<EventList> getEventsThatMatch(@Query("text") String text, @Query("type") String type, @Query("bytext") boolean byText, @Query("ligue") String ligue);

        /**
         * lat, lng and radius are query values, as they are in the nearby search below, which adds
         * the text.
         */
        @GET("events/nearby")
        Call<EventList> getEventsWithLocation(@Query("type") String type, @Query("lat") double latitude, @Query("lng") double longitude, @Query("radius") int radiusKm, @Query("ligue") String ligue);

        @GET("events/nearby/search")
        Call<EventList> getEventsThatMatchWithLocation(@Query("text") String text, @Query("type") String type, @Query("lat") double latitude, @Query("lng") double longitude, @Query("radius") int radiusKm, @Query("ligue") String ligue);

        /**
         * The event id goes in as a String path segment, as it does in every event call.
         */
        @GET("events/{event}")
        Call<EventRef> getEvent(@Path("event") String eventId);

        @GET("events/{event}/draws")
        Call<DrawList> getEventDraws(@Path("event") String eventId);

        @GET("events/{event}/players")
        Call<PlayerList> getEventPlayersOnInstanceOfUser(@Path("event") String eventId);

        /**
         * Both the event id and the sports hall id fill path segments.
         */
        @GET("events/{event}/sporthalls/{sporthall}/live")
        Call<EventLiveRef> getEventLive(@Path("event") String eventId, @Path("sporthall") String sportHallId);

        @GET("events/{event}/buvette")
        Call<BuvetteRef> getBuvetteForLicence(@Path("event") String eventId);

        @GET("events/{event}/inscriptions/{licence}")
        Call<InscriptionRef> getInscriptionForEventAndLicence(@Path("event") String eventId, @Path("licence") String licence);

        /**
         * The InscriptionData goes as the JSON body, and the reply is a ResultRef.
         */
        @POST("events/{event}/inscriptions/price")
        Call<ResultRef> getInscriptionPrice(@Path("event") String eventId, @Body InscriptionData inscription);

        @POST("events/{event}/inscriptions")
        Call<InscriptionRef> postMemberToEvent(@Path("event") String eventId, @Body InscriptionData inscription);

        @GET("events/{event}/matches/toscore")
        Call<MatchRef> getMatchToScore(@Path("event") String eventId);

        /**
         * MyTournamentActivity calls this with limit 20 and rising offsets. A null licence or
         * sporthall drops out of the query.
         */
        @GET("events/{event}/matches")
        Call<MatchList> getEventMatchs(@Path("event") String eventId, @Query("licence") String licence,
                                       @Query("sporthall") String sportHallId, @Query("offset") int offset,
                                       @Query("limit") int limit);

        @POST("reviews")
        Call<Notice> postReview(@Body Review review);

        @DELETE("reviews/{review}")
        Call<ResultRef> deleteReview(@Path("review") String reviewId);

        // Draws, rounds and matches

        @GET("draws/{draw}/rounds")
        Call<RoundList> getDrawRounds(@Path("draw") String drawId);

        @GET("draws/{draw}/players")
        Call<PlayerList> getPlayersOnDraw(@Path("draw") String drawId);

        @GET("draws/{draw}/group")
        Call<TeamDrawSchedule> getIcnGroup(@Path("draw") String drawId);

        /**
         * Takes no parameters and returns a DrawList.
         */
        @GET("icn/draws")
        Call<DrawList> getIcnList();

        @GET("rounds/{round}")
        Call<Round> getRound(@Path("round") String roundId);

        @GET("rounds/{round}/matches")
        Call<MatchList> getRoundMatchs(@Path("round") String roundId);

        @GET("rounds/{round}/group")
        Call<TeamRankList> getIndivRoundGroup(@Path("round") String roundId);

        @GET("players/{player}/matches")
        Call<MatchList> getPlayerMatchs(@Path("player") String playerId);

        /**
         * The whole Match2 is serialized as the JSON body.
         */
        @POST("matches")
        Call<Notice> postMatch(@Body Match2 match);

        /**
         * As form fields, the JSONObject is sent in its string form and final as true or false.
         */
        @FormUrlEncoded
        @POST("matches/result")
        Call<Notice> postMatchResult(@Field("result") JSONObject result, @Field("final") boolean isFinal);

        // Teams and ties

        @GET("teams/{team}")
        Call<TeamRef> getTeam(@Path("team") String teamId);

        @GET("teams/{team}/group")
        Call<TeamDrawSchedule> getTeamGroup(@Path("team") String teamId);

        @GET("teams/{team}/players")
        Call<PlayerList> getTeamPlayers(@Path("team") String teamId);

        @GET("teams/{team}/rounds/{round}/ties")
        Call<TieList> getTeamTies(@Path("team") String teamId, @Path("round") String roundId);

        /**
         * Adds a member from the LicenceStatus JSON body. The DELETE below removes one by the
         * licence in the path.
         */
        @POST("teams/{team}/members")
        Call<Notice> postMemberInTeam(@Path("team") String teamId, @Body LicenceStatus licenceStatus);

        @DELETE("teams/{team}/members/{licence}")
        Call<Notice> deleteMemberInTeam(@Path("team") String teamId, @Path("licence") String licence);

        /**
         * Mixes form fields (event, draw, licence) with the team id in the path.
         */
        @FormUrlEncoded
        @POST("teams/{team}/captain")
        Call<Notice> postAskCaptain(@Field("event") String eventId, @Path("team") String teamId, @Field("draw") String drawId, @Field("licence") String licence);

        @GET("ties/{tie}")
        Call<TieRef> getTieInterclub(@Path("tie") String tieId);

        @GET("ties/{tie}/matches")
        Call<MatchList> getTieMatchs(@Path("tie") String tieId);

        @GET("ties/{tie}/teams/{team}/compo")
        Call<PairingState> getTieCompo(@Path("tie") String tieId, @Path("team") String teamId);

        /**
         * The GET above reads a PairingState for the tie and team, and this POST sends one back
         * for the same pair.
         */
        @POST("ties/{tie}/teams/{team}/compo")
        Call<Notice> postCompoForTie(@Path("tie") String tieId, @Path("team") String teamId, @Body PairingState compo);

        // Rankings and simulator

        @GET("top")
        Call<PlayerList> getTopForCatageAndGender(@Query("catage") String ageCategory, @Query("gender") int gender, @Query("page") int page, @Query("search") String search, @Query("ligue") String ligue);

        /**
         * mode, instance and discipline go as integer query values alongside two licences. The
         * doubles call below takes four licences.
         */
        @GET("simulator/singles")
        Call<PointsHolder> getSimulatorPointsTwoLicence(@Query("mode") int mode, @Query("instance") int instanceType, @Query("discipline") int discipline, @Query("licence1") String licence1, @Query("licence2") String licence2);

        @GET("simulator/doubles")
        Call<PointsHolder> getSimulatorPointsFourLicence(@Query("mode") int mode, @Query("instance") int instanceType, @Query("discipline") int discipline, @Query("licence1") String licence1, @Query("licence2") String licence2, @Query("licence3") String licence3, @Query("licence4") String licence4);

        // Shops, items and sales

        @GET("shops")
        Call<ShopList> getShops();

        @GET("shops/{asso}/items")
        Call<ItemList> getItemsOfAsso(@Path("asso") String assoId);

        /**
         * The ItemRef goes as the JSON body, and the created Product comes back.
         */
        @POST("shops/{asso}/items")
        Call<Product> postItem(@Path("asso") String assoId, @Body ItemRef item);

        @GET("shops/{asso}/manager")
        Call<Notice> getIsUserManagerOfShop(@Path("asso") String assoId);

        @GET("shops/{asso}/schedules")
        Call<SporthallList> getShopSchedules(@Path("asso") String assoId);

        @GET("shops/{asso}/commands")
        Call<SalesList> getCommands(@Path("asso") String assoId);

        @GET("shops/{asso}/sales")
        Call<SalesList> getVentesOfAsso(@Path("asso") String assoId);

        @DELETE("items/{item}")
        Call<Notice> deleteItem(@Path("item") String itemId);

        /**
         * Follows the same multipart pattern as the avatar upload, with the item id in the path.
         */
        @Multipart
        @POST("items/{item}/image")
        Call<Notice> postImageToItem(@Part MultipartBody.Part image, @Path("item") String itemId);

        @POST("sales")
        Call<Notice> postVente(@Body SaleRef sale);

        @DELETE("sales/{sale}")
        Call<Notice> deleteVente(@Path("sale") String saleId);

        /**
         * paid and delivered are sent as integer form fields, with the sale id in the path.
         */
        @FormUrlEncoded
        @POST("sales/{sale}/status")
        Call<Notice> postVenteStatus(@Path("sale") String saleId, @Field("paid") int paidStatus, @Field("delivered") int deliveryStatus);

        /**
         * The Order is sent as the JSON body.
         */
        @POST("sales/payments")
        Call<Notice> postShopPaiement(@Body Order sale);

        // Payments

        @GET("payments/fees")
        Call<Notice> getFeesForAmount(@Query("amount") String amount, @Query("event") String eventId, @Query("asso") String assoId, @Query("buvette") boolean buvette);

        /**
         * This call and the two after it all return a SecureRedirect. The cart, the wallet or the
         * inscription goes as the JSON body.
         */
        @POST("payments/cart")
        Call<SecureRedirect> postCart(@Body CartRef cart);

        @POST("payments/buvette")
        Call<SecureRedirect> postBuvettePaiement(@Body Wallet order);

        @POST("payments/inscription")
        Call<SecureRedirect> postInscriptionPayment(@Body InscriptionData inscription);
    }
}

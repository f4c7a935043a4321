/*
 * Tournament as returned by the server: dates in Unix seconds, venue, level, draws, age
 * categories, disciplines, judges, reviews, registration rules and visibility levels. Field
 * initializers give defaults that stay in place when Gson builds through the no-arg constructor
 * and the JSON omits that key. equals matches tournaments by id, and getCleanName is the only read
 * access to the private name.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

public class Tournament
{
    @SerializedName("id")
    public String id;
    @SerializedName("onlinepayment")
    public int onlinePayment;
    @SerializedName("deadline")
    public long deadline = this.trueDeadline;
    @SerializedName("truedeadline")
    public long trueDeadline;
    @SerializedName("isbuvette")
    public boolean isBuvette;
    @SerializedName("openline")
    public long openLine;
    @SerializedName("firstday")
    public long firstDay;
    @SerializedName("lastday")
    public long lastDay;
    @SerializedName("organizer")
    public String organizer;
    @SerializedName("level")
    public Level level;
    @SerializedName("place")
    public Venue place;
    @SerializedName("prices")
    public List<NamedValue> prices;
    @SerializedName("draws")
    public List<Draw> draws;
    @SerializedName("catages")
    public List<AgeCategory> catAges;
    @SerializedName("disciplines")
    public List<Discipline> disciplines;
    @SerializedName("judges")
    public List<Participant> judges;
    @SerializedName("reviews")
    public List<Review> reviews;
    @SerializedName("rating")
    public double rating;
    @SerializedName("comment")
    public String comment;
    /**
     * Holds further Tournament objects, deserialized recursively with the same mapping.
     */
    @SerializedName("reviewsevent")
    public List<Tournament> reviewsEvent;

    @SerializedName("publicregi")
    public int publicRegi;

    @SerializedName("regideptnumber")
    public int regiDeptNumber;

    @SerializedName("regiligueid")
    public int regiLigueId;

    @SerializedName("regiassoid")
    public int regiAssoId;

    @SerializedName("nbrmaxdraw")
    public int nbrMaxDraw;

    @SerializedName("maxplayer")
    public int maxPlayer;

    /**
     * Defaults to PaymentResultCodes.DEFAULT_PUBLIC_LEVEL, as publicDraws, publicSchedule and
     * publicPlayers do, whenever the JSON lacks the key.
     */
    @SerializedName("publicconvoc")
    public int publicConvoc = PaymentResultCodes.DEFAULT_PUBLIC_LEVEL;

    @SerializedName("publicdraws")
    public int publicDraws = PaymentResultCodes.DEFAULT_PUBLIC_LEVEL;

    @SerializedName("publicschedule")
    public int publicSchedule = PaymentResultCodes.DEFAULT_PUBLIC_LEVEL;

    @SerializedName("publicplayers")
    public int publicPlayers = PaymentResultCodes.DEFAULT_PUBLIC_LEVEL;

    @SerializedName("isfav")
    public boolean isFav;

    /**
     * Private, so it is written by Gson or setName and read only through getCleanName.
     */
    @SerializedName("name")
    private String name;

    @SerializedName("pointsmin")
    public double pointsMin;
    @SerializedName("pointsmax")
    public double pointsMax;
    @SerializedName("cltmin")
    public RankDefinition cltMin;
    @SerializedName("cltmax")
    public RankDefinition cltMax;

    @SerializedName("isliveregistration")
    public boolean isLiveRegistration;

    @SerializedName("isregistered")
    public int isRegistered;

    @SerializedName("nbplayers")
    public int nbPlayers;

    @SerializedName("isliveupdate")
    public boolean isLiveUpdate;

    @SerializedName("ispromoted")
    public boolean isPromoted;

    @SerializedName("urlaffiche")
    public String posterUrl;

    @SerializedName("urlpartner")
    public String partnerUrl;

    @SerializedName("linkpartner")
    public String partnerLink;

    @SerializedName("onlylicenced")
    public boolean onlyLicenced;
    /**
     * TOURNOI_FERME_INSCRI once registrations are closed and the draws are settled.
     */
    @SerializedName("inscriptionstate")
    public int inscriptionState;

    /**
     * Multiplies openLine seconds by 1000 to compare with the current time in milliseconds. It
     * returns true only while openLine lies after now, so an openLine of 0 gives false.
     */
    public boolean isOpen() {
        final Date now = new Date();
        final long nowSec = now.getTime();
        final long openLineMs = openLine * 1000L;

        return openLineMs > nowSec;
    }

    /**
     * Collapses a doubled Tournoi whose second copy is capitalized or lowercase, so "Tournoi
     * Tournoi Open" becomes "Tournoi Open". A null name throws a NullPointerException.
     */
    public String getCleanName() {
        return name.replace("Tournoi Tournoi", "Tournoi").replace("Tournoi tournoi", "Tournoi");
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Tournament))
            return false;

        Tournament other = (Tournament)o;
        // id must be non-null on this instance; a null argument fails the instanceof test and
        // returns false.
        return id.equals(other.id);
    }
}

/*
 * Represents a player as exchanged with Gson: identity, association, federation and licence data,
 * personal details, age category, avatar and access token. copy() makes a partial copy, clone()
 * delegates to it, and toString() returns displayName(). Code that compares players through equals
 * relies on the id and licence rules described at that method.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class Player
{
    @SerializedName("id")
    public String        id;

    @SerializedName("assoid")
    public String        assoId;
    @SerializedName("assoname")
    public String        assoName;
    @SerializedName("assostamp")
    public String        assoStamp;

    @SerializedName("fedeid")
    public String        fedeId;

    @SerializedName("firstname")
    public String        firstName;
    @SerializedName("lastname")
    public String        lastName;
    @SerializedName("dob")
    public long          dob;
    @SerializedName("gender")
    public int           gender;

    @SerializedName("licence")
    public String        licence;
    @SerializedName("password")
    public String        password;
    @SerializedName("ibfnumber")
    public String        ibfNumber;
    @SerializedName("country")
    public String        country;

    @SerializedName("asso")
    public Association asso;
    @SerializedName("numasso")
    public String        assoNumber;
    @SerializedName("catage")
    public AgeCategory categoryAge;
    @SerializedName("islicenced")
    public boolean               licenced;
    @SerializedName("avatarurl")
    public String avatarUrl;
    @SerializedName("region")
    public String        region;
    /**
     * Changes with each login, so a new value means another session.
     */
    @SerializedName("accesstoken")
    public String        accessToken;

    public Player()
    {
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    /**
     * Copies only the identity, personal, licence and association-id fields. assoName, assoStamp,
     * asso, categoryAge, licenced, avatarUrl, region and accessToken are left at their defaults.
     */
    public Player copy()
    {
        Player playerCopy = new Player();
        playerCopy.id = id;
        playerCopy.firstName = firstName;
        playerCopy.lastName = lastName;
        playerCopy.dob = dob;
        playerCopy.gender = gender;
        playerCopy.licence = licence;
        playerCopy.password = password;
        playerCopy.ibfNumber = ibfNumber;
        playerCopy.country = country;
        playerCopy.assoNumber = assoNumber;
        playerCopy.fedeId = fedeId;
        playerCopy.assoId = assoId;
        return playerCopy;
    }

    @Override
    public String toString()
    {
        return displayName();
    }

    /**
     * Example: lastName "dupont" and firstName "marie" give "DUPONT Marie". StringUtils.capitalize
     * upper-cases only the first letter and leaves the rest unchanged. A null lastName throws a
     * NullPointerException.
     */
    public String displayName()
    {
        return lastName.toUpperCase() + " " + StringUtils.capitalize(firstName);
    }

    // Compares by id, or by licence when either id is the "-1" placeholder
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof Player))
        {
            return false;
        }
        Player player = (Player) obj;
        // If either id is null the players are unequal, whatever their licences.
        if (id == null || player.id == null)
        {
            return false;
        }
        // Example: ids "-1" and "42" with equal licences give true, while a null licence on either
        // side gives false.
        if ((id.equals("-1") || player.id.equals("-1")))
        {
            if (player.licence == null || licence == null)
            {
                return false;
            }
            return licence.equals(player.licence);
        }
        // When both ids are real, licences play no part in the result.
        return id.equals(player.id);
    }
}

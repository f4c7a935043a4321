/*
 * Holds players under the "members" key, with a list that starts empty instead of null.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MemberList
{
    @SerializedName("members")
    public List<Player> members = new ArrayList<>();
}

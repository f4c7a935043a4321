/*
 * Holds members under users; the list starts empty, so a reply without that key leaves an empty
 * list rather than null.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserList
{
    @SerializedName("users")
    public List<SelectableMember> users = new ArrayList<>();
}

/*
 * Gson reads and writes the JSON "assocs" array as this wrapper's list of Association objects.
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Association;

import java.util.List;

public class AssocList {

    @SerializedName("assocs")
    public List<Association> assocs;

}

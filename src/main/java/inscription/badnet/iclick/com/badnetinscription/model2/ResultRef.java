/*
 * Holds one Notice that Gson maps to the JSON key "result".
 */
package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Notice;

public class ResultRef {
    @SerializedName("result")
    public Notice result;

}

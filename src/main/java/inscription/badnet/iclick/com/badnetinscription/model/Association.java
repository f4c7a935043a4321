/*
 * Gson-mapped association record, with JSON keys such as ligueid, urllogo and numasso mapped onto
 * the Java field names. Nested ContactInfo, SportHall and Official objects and lists are filled by
 * the same mapping.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model2.ContactInfo;

import java.util.List;

public class Association {
    @SerializedName("id")
	public String id;
    @SerializedName("ligueid")
	public int leagueId;
    @SerializedName("urllogo")
	public String logoUrl;
    @SerializedName("numasso")
    public String numAsso;
    @SerializedName("name")
	public String name;
    @SerializedName("infos")
	public ContactInfo infos;
    @SerializedName("paymentobligatory")
	public boolean paymentObligatory;
    @SerializedName("urlweb")
	public String webUrl;
    /**
     * Gson leaves a list null when the JSON omits its key, so check before iterating.
     */
    @SerializedName("sporthalls")
	public List<SportHall> sportHalls;
    @SerializedName("officials")
	public List<Official> officials;
    @SerializedName("deptnumber")
    public int deptNumber;
}

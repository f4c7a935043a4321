/*
 * Gson-mapped pair of a licence number and an integer status, filled directly by the two-argument
 * constructor.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class LicenceStatus {
	@SerializedName("licence")
	public String licence;
	@SerializedName("status")
	public int status;

	public LicenceStatus(String licence, int status) {
		this.licence = licence;
		this.status = status;
	}
}

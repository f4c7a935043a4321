/*
 * Gson-mapped password change request holding the licence, the current password under pwd and the
 * new one under newpwd, all set by the constructor.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class PasswordChange {
	@SerializedName("licence")
	public String licence;
	@SerializedName("pwd")
	public String password;
	@SerializedName("newpwd")
	public String newPassword;

	public PasswordChange(String licence, String password, String newPwd) {
		this.licence = licence;
		this.password = password;
		this.newPassword = newPwd;
	}
}

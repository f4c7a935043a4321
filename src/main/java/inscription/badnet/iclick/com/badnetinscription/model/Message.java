/*
 * Chat-style message that is valid only with a non-empty sender and text. A sender without an @
 * passes only when Session.INSTANCE has a user.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.session.Session;

public class Message {
    @SerializedName("sender")
	public String sender;
    @SerializedName("message")
	public String text;

	public boolean isValid() {
        if (sender == null || text == null || sender.isEmpty()) {
        	return false;
		}

        // anonymous senders must give a mail address
        if (Session.INSTANCE.getUser() != null || sender.contains("@")) {
        	return !text.isEmpty();
		}
        return false;
	}
}

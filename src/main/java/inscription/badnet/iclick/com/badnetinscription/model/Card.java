/*
 * Gson-mapped stored-card record whose capitalised JSON keys map to lower-case fields.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class Card {
	@SerializedName("ExpirationDate")
	public String expirationDate;

	@SerializedName("Alias")
	public String alias;

	@SerializedName("CardProvider")
	public String cardProvider;

	@SerializedName("Id")
	public String id;

	/**
	 * Two cards are equal when their ids match, including when both ids are null; alias, provider
	 * and expiry date are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		Card card = (Card) obj;

		return id != null ? id.equals(card.id) : card.id == null;

	}
}

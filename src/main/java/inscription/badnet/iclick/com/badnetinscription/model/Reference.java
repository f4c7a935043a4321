/*
 * Gson-mapped id reference whose equality and hash use only id, so two instances with equal ids
 * collapse into one hash-set entry whatever their mrgl.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class Reference {
	@SerializedName("id")
	public String id;
	@SerializedName("mrgl")
	public int mrgl;

	@Override
	public boolean equals(Object object)
	{
		boolean sameSame = false;

		if (object != null && getClass() == object.getClass())
		{
			Reference other = (Reference) object;
			sameSame = this.id != null ? this.id.equals(other.id) : other.id == null;
		}

		return sameSame;
	}

	@Override
	public int hashCode()
	{
		return id != null ? id.hashCode() : 0;
	}
}

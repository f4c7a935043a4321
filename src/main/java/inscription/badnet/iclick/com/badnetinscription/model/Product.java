/*
 * Describes a product read by Gson, with name, text, photo, price, stock, visibility, association
 * id, textile sizes and a quantity. toItem() wraps this very instance in an ItemRef. Equality
 * needs the same class, id and textile, while hashCode uses id alone. The two stay consistent
 * because equal products always share an id.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model2.ItemRef;

public class Product
{
	@SerializedName("id")
	public int	id;

	@SerializedName("name")
	public String	name;

	@SerializedName("text")
	public String	text;

	@SerializedName("photo")
	public String	photo;

	@SerializedName("price")
	public float	price;

	@SerializedName("stock")
	public int		stock;

	@SerializedName("visibility")
	public int		visibility;

	@SerializedName("assoId")
	public int		assoId;

	@SerializedName("textile")
	public ItemSizes	textile;

	@SerializedName("qte")
	public int		qte;

	/**
	 * The ItemRef holds this object, not a copy, so later changes to its fields show through the
	 * ItemRef.
	 */
	public ItemRef toItem()
	{
		ItemRef itemRef = new ItemRef();
		itemRef.item = this;
		return itemRef;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getPhoto()
	{
		return photo;
	}

	public float getPrice()
	{
		return price;
	}

	public void setPrice(float price)
	{
		this.price = price;
	}

	public int getStock()
	{
		return stock;
	}

	public void setStock(int stock)
	{
		this.stock = stock;
	}

	public int getVisibility()
	{
		return visibility;
	}

	public void setVisibility(int visibility)
	{
		this.visibility = visibility;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) { return true; }
		if (o == null || getClass() != o.getClass()) { return false; }

		Product product = (Product) o;

		if (id != product.id) { return false; }
		// Two null textiles count as equal; otherwise ItemSizes.equals decides.
		return textile != null ? textile.equals(product.textile) : product.textile == null;

	}

	@Override
	public int hashCode()
	{
		return id;
	}
}

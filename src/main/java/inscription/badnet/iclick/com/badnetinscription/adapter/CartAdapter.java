/*
 * Feeds a ListView with the products of one association's shop or cart, and shows a single
 * placeholder row when the list is null or empty. Each row takes its displayed state from the
 * session cart for shopContext.asso.id, so quantity and stock reflect that shared cart. The add,
 * remove and edit buttons either change that cart directly or open a dialog activity with the
 * product serialized as JSON. After a direct change, the adapter asks the hosting activity to
 * refresh. The flags editable, isCart and readOnly are read each time a row is bound, and they
 * decide which buttons are visible.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.HomeActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.CartActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.ShopClubActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddEditItemActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.shop.dialog.AddTextileActivity;
import inscription.badnet.iclick.com.badnetinscription.model.AssociationItems;
import inscription.badnet.iclick.com.badnetinscription.model.Product;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.ImageLoader;

import java.util.List;

/**
 * adapte les items du panier au listview
 */
public class CartAdapter extends BaseAdapter {

	/** la liste des items que le model manipule */
	protected List<Product> items;

	/**
	 * Built once from the activity in the constructor and reused for every row.
	 */
	private LayoutInflater inflater;

	/**
	 * When true, the edit button is visible on every row, unless readOnly hides it.
	 */
	private boolean editable;

	/**
	 * Used to look up strings and colours, to start dialog activities for a result, and as the
	 * target of the casts that pick which screen to refresh.
	 */
	private Activity activity;

	/**
	 * True on the cart screen, where it changes the empty text, appends the textile to names and
	 * skips the textile dialog on add. It also requires the activity to be a CartActivity, because
	 * the add and remove handlers cast it.
	 */
	private boolean isCart;
	/**
	 * Its asso.id selects which session cart every row reads and changes, so it must be set before
	 * any non-empty list is bound.
	 */
	private AssociationItems shopContext;
	/**
	 * Read at each bind and applied last, so it hides edit, remove, add and quantity whatever
	 * editable says; changing it triggers no refresh by itself.
	 */
	public boolean readOnly;


	public CartAdapter(Activity activity, List<Product> items, boolean editable, boolean isCart, AssociationItems shopContext) {
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
		this.items = items;
		this.editable = editable;
		this.isCart = isCart;
		this.shopContext = shopContext;
	}

	@Override
	public int getCount() {
		// Null or empty gives 1 so the placeholder row is drawn; for example, 0 items gives 1 row
		// and 3 items give 3 rows.
		return (this.items == null || this.items.size() == 0) ? 1 : this.items.size();
	}

	/**
	 * methode pour mettre a jour dynamiquement la liste des items
	 * issu du model
	 * @param items
	 */
	public  void setItems(List<Product> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the placeholder position and for any position past the end.
		return (this.items == null || this.items.size() == 0 || this.items.size() <= position) ? 
				null : this.items.get(position);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		CartHolder holder;
		// The placeholder is inflated fresh and gets no tag, so if it is later recycled for a
		// product row, getTag returns null and a product layout is inflated.
		if (this.items == null || this.items.size() == 0) {
			// si la liste est vide, on retourne le composant à afficher.
			convertView = inflater.inflate(R.layout.cartouche_empty, null);
			TextView empty = (TextView) convertView.findViewById(R.id.empty);
			if(isCart)
				empty.setText(activity.getString(R.string.shop_cart_empty));
			else
				empty.setText(activity.getString(R.string.shop_empty_short));
		} else {
			if (convertView == null) {
				// on essaye de recycler le view donne
				convertView = inflater.inflate(R.layout.cartouche_item, null);

				holder = new CartHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.removeButton = (ButtonIcoMoon) convertView.findViewById(R.id.button_remove);
				holder.addButton = (ButtonIcoMoon) convertView.findViewById(R.id.button_add);
				holder.editButton = (ButtonIcoMoon) convertView.findViewById(R.id.button_edit);
				holder.beginItem = convertView.findViewById(R.id.begin_item);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
				holder.stock = (TextView) convertView.findViewById(R.id.stock);
				convertView.setTag(holder);
			} else {
				holder = (CartHolder) convertView.getTag();
				// A view from the empty layout carries no holder, so it cannot be reused and a
				// product layout replaces it.
				if (holder == null) {
					// on essaye de recycler le view donne
					convertView = inflater.inflate(R.layout.cartouche_item, null);

					holder = new CartHolder();
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.price = (TextView) convertView.findViewById(R.id.price);
					holder.removeButton = (ButtonIcoMoon) convertView.findViewById(R.id.button_remove);
					holder.addButton = (ButtonIcoMoon) convertView.findViewById(R.id.button_add);
					holder.editButton = (ButtonIcoMoon) convertView.findViewById(R.id.button_edit);
					holder.beginItem = convertView.findViewById(R.id.begin_item);
					holder.image = (ImageView) convertView.findViewById(R.id.image);
					holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
					holder.stock = (TextView) convertView.findViewById(R.id.stock);
					convertView.setTag(holder);
				}
			}

			final Product product = this.items.get(position);
			// The list entry serves only as a key; the matching session cart entry p is what is
			// shown and changed, so quantities stay consistent across screens.
			final Product p = Session.INSTANCE.getCartItem(shopContext.asso.id).findItem(product);

			if(isCart && p.textile != null)
				holder.name.setText(p.name+" ("+p.textile.toString()+")");
			else
				holder.name.setText(p.name);

			holder.price.setText(p.price+" \u20ac");

			// Quantity and remove are shown only for a quantity above zero, so the interface
			// offers no removal below zero.
			if(p.qte > 0){
				holder.quantity.setText(String.valueOf(p.qte));
				holder.removeButton.setVisibility(View.VISIBLE);

				holder.quantity.setVisibility(View.VISIBLE);
			}else{
				holder.removeButton.setVisibility(View.GONE);

				holder.quantity.setVisibility(View.GONE);
			}

			// Rows alternate background colours by even and odd position.
			if (position % 2 == 0) {
				int acc;
				acc = ContextCompat.getColor(activity, R.color.cartBlueEven);
				holder.beginItem.setBackgroundColor(acc);
			} else {
				int acc;
				acc = ContextCompat.getColor(activity, R.color.cartBlueOdd);
				holder.beginItem.setBackgroundColor(acc);
			}

			//on masque le bouton edit si ce n'est pas que l'on a dans le panier
			if(editable){
				holder.editButton.setVisibility(View.VISIBLE);
			}else{
				holder.editButton.setVisibility(View.GONE);
			}
			if (readOnly) {
				holder.editButton.setVisibility(View.GONE);
				holder.removeButton.setVisibility(View.GONE);
				holder.addButton.setVisibility(View.GONE);
				holder.quantity.setVisibility(View.GONE);
			}

			// Listeners are reassigned on every bind because a recycled row may now show a
			// different product captured as p.
			holder.addButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A textile product on the shop screen opens the textile picker with request
					// code 100, and the hosting activity handles the result; the cart screen adds
					// directly.
					if (p.textile != null  && !isCart) {
						Intent intent = new Intent(activity, AddTextileActivity.class);
						Gson gson = new Gson();
						intent.putExtra("item", gson.toJson(p));
						activity.startActivityForResult(intent, 100);
					} else {
						//on ajoute comme d'habitude
						Session.INSTANCE.getCartItem(shopContext.asso.id).addItem(p);
						notifyDataSetChanged();

						// Refreshes the cart summary, the home shop fragment or the club shop
						// fragment, depending on the hosting activity's type.
						if(isCart){
							((CartActivity)activity).updateSummary();
						}else if (activity instanceof HomeActivity) {
							((HomeActivity)activity).refreshShopFragment();
						} else if (activity instanceof ShopClubActivity) {
							((ShopClubActivity)activity).refreshFragment();
						} else {
							notifyDataSetChanged();
						}
					}
				}
			});

			holder.removeButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Session.INSTANCE.getCartItem(shopContext.asso.id).removeItem(p);

					if(isCart){
						// The removal may drop the entry from the cart, so the list is reloaded
						// from the session to stay in step with it.
						reloadItems();
						((CartActivity)activity).updateSummary();
					}else if (activity instanceof HomeActivity) {
						((HomeActivity) activity).refreshShopFragment();
					} else if (activity instanceof ShopClubActivity) {
						((ShopClubActivity)activity).refreshFragment();
					} else {
						notifyDataSetChanged();
					}
				}
			});

			// Below API 21, the button backgrounds are tinted by multiplying them with fontBlue.
			if(Build.VERSION.SDK_INT < 21){
				int acc = ContextCompat.getColor(activity, R.color.fontBlue);
				holder.addButton.getBackground().setColorFilter(acc, PorterDuff.Mode.MULTIPLY);
				holder.removeButton.getBackground().setColorFilter(acc, PorterDuff.Mode.MULTIPLY);
				holder.editButton.getBackground().setColorFilter(acc, PorterDuff.Mode.MULTIPLY);
			}

			holder.editButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent  = new Intent(activity, AddEditItemActivity.class);
					Gson gson = new Gson();
					intent.putExtra("item", gson.toJson(p));
					// The hosting activity handles the edit result under request code 99.
					activity.startActivityForResult(intent, 99);
				}
			});

			holder.stock.setText(activity.getString(R.string.shop_item_stock) + " : " + p.stock);

			// Zero stock disables add and dims it to 0.7 alpha; any other value re-enables it,
			// because a recycled row may have been disabled before.
			if(p.stock == 0){
				holder.addButton.setEnabled(false);
				holder.addButton.setAlpha((float) 0.7);
			}else{
				holder.addButton.setEnabled(true);
				holder.addButton.setAlpha((float) 1.0);
			}

			//charge le bitmap
			new ImageLoader(holder.image, 0, p.getPhoto(),false);
		}

		return convertView;
	}

	/**
	 * rend editable les items si c'est les items de l'utilisateur 
	 * @param editable
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;

		notifyDataSetChanged();
	}

	public void reloadItems() {
		// Replaces the list with the session cart's own list for this association, so the rows
		// show exactly what the cart holds.
		items = Session.INSTANCE.getCartItem(shopContext.asso.id).getItems();
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views and is stored as the row's tag, to avoid repeated lookups.
	 */
	public static class CartHolder {
		public TextView name;
		public TextView price;
		public View beginItem;
		public TextView quantity;
		public ButtonIcoMoon removeButton;
		public ButtonIcoMoon addButton;
		public ButtonIcoMoon editButton;
		public ImageView image;
		public TextView stock;


	}

}

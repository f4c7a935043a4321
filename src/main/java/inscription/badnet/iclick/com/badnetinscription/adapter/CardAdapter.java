package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.Card;

import java.util.List;

/**
 * adapte les cartes de l'utilisateur au listview
 */
public class CardAdapter extends BaseAdapter {

	/**
	 * application context
	 */
	private Context context;
	/**
	 * la liste des cartes que le model manipule
	 */
	protected List<Card> items;

	private LayoutInflater inflater;

	/**
	 * items may be null. getCount then reports 0 rows.
	 */
	public CardAdapter(Context context, List<Card> items) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.items = items;
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	/**
	 * methode pour mettre a jour dynamiquement la liste des cartes
	 * issu du model
	 *
	 * @param items
	 */
	public void setItems(List<Card> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		if (items == null || items.size() <= position)
			return null;
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		CardHolder holder;
		// on essaye de recycler le view donne
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cartouche_card, null);
			holder = new CardHolder();
			holder.name = (TextView) convertView.findViewById(R.id.card_name);
			convertView.setTag(holder);
		} else {
			holder = (CardHolder) convertView.getTag();
		}

		Card card = items.get(position);
		// Same text as the card choice on the payment screen.
		holder.name.setText(card.cardProvider + " " + card.alias + " " + card.expirationDate);

		return convertView;
	}


	public static class CardHolder {
		public TextView name;
	}

}

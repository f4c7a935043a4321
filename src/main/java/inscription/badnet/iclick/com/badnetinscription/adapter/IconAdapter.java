/*
 * Feeds a ListView with draws, one row per draw showing its name on backgrounds that alternate
 * between two colours. Rows are recycled through a holder kept in the view tag, and setItems swaps
 * the list and refreshes the view.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.Draw;

import java.util.List;

/**
 * adapte les icn du site vers les listview (page echeances)
 */
public class IconAdapter extends BaseAdapter {

	/**
	 * application context
	 */
	private Context context;
	/**
	 * la liste des icn que le model manipule
	 */
	protected List<Draw> items;

	private LayoutInflater inflater;

	public IconAdapter(Context context, List<Draw> items) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows; unlike the cart and event lists, no placeholder row is
		// drawn.
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	/**
	 * methode pour mettre a jour dynamiquement la liste des icn
	 * issu du model
	 *
	 * @param items
	 */
	public void setItems(List<Draw> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end of the list.
		if (items.size() <= position)
			return null;
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		IconHolder holder;
		// on essaye de recycler le view donne
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cartouche_icn, null);
			holder = new IconHolder();
			holder.name = (TextView) convertView.findViewById(R.id.draw_name);
			holder.beginItem = convertView.findViewById(R.id.begin_item);
			convertView.setTag(holder);
		} else {
			holder = (IconHolder) convertView.getTag();
		}

		Draw draw = items.get(position);
		holder.name.setText(draw.name);

		// Even positions take cartBlueEven and odd positions take cartBlueOdd.
		if (position % 2 == 0) {
			int acc;
			acc = ContextCompat.getColor(context, R.color.cartBlueEven);
			holder.beginItem.setBackgroundColor(acc);
		} else {
			int acc;
			acc = ContextCompat.getColor(context, R.color.cartBlueOdd);
			holder.beginItem.setBackgroundColor(acc);
		}

		return convertView;
	}


	public static class IconHolder {
		public TextView name;
		public View beginItem;
	}

}

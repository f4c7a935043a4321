/*
 * Adapts a list of NamedValue entries into rows that show a name and an amount in euros. Row views
 * are reused, with their child views cached through the PriceViewHolder tag.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.NamedValue;

import java.util.List;

public class PriceListAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	protected List<NamedValue> items;

	public PriceListAdapter(Context context, List<NamedValue> items)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);

		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		PriceViewHolder holder;
		// A recycled view already carries its holder, so findViewById runs only for newly inflated
		// rows.
		if(view == null) {
			view = inflater.inflate(R.layout.cartouche_price, null);

			holder = new PriceViewHolder();
			holder.drawName = (TextView) view.findViewById(R.id.draw_name);
			holder.valueView = (TextView) view.findViewById(R.id.value);
			view.setTag(holder);
		}
		else {
			holder = (PriceViewHolder) view.getTag();
		}

		// The amount divides value by 100 as a double and prints it as a float, so 1250 shows as
		// 12.5 € and 1200 as 12.0 €.
		NamedValue price = items.get(position);
		holder.drawName.setText(price.name);
		// value is stored in cents
		holder.valueView.setText(String.valueOf((float) (price.value / 100.0)) + " \u20ac");

		return view;
	}

	public static class PriceViewHolder
	{
		public TextView drawName;
		public TextView valueView;
	}
}

/*
 * Feeds association names to a list view, one row each, and swaps in new search results through
 * setAssos. getCount, getItem and getView all test the same null-or-empty condition, so the
 * placeholder row sits at position 0 and its item is null.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.Association;

import java.util.List;

/**
 * Lists the associations found by a search. A null or empty list shows one row with the
 * caller-supplied emptyText.
 */
public class AssoListAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * May be null, and setAssos replaces it as a whole.
     */
    private List<Association> assos;
    private LayoutInflater inflater;
    private String emptyText;

    public AssoListAdapter(Context ctx, List<Association> assos, String emptyText) {

        this.ctx = ctx;
        this.assos = assos;
        this.inflater = LayoutInflater.from(this.ctx);
        this.emptyText = emptyText;
    }

    public void setAssos(List<Association> assos) {
        this.assos = assos;
        // Makes the list view ask again for the count and the rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // Returns 1 on a null or empty list so the placeholder row is drawn.
        if (this.assos == null || this.assos.size() == 0)
            return 1;
        // With one association this returns 1, the same count as the placeholder case, but getView
        // then draws a real row.
        return this.assos.size();
    }

    @Override
    public Object getItem(int i) {
        // The placeholder row has no association behind it.
        if (this.assos == null || this.assos.size() <= i)
            return null;
        return this.assos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is also the row id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The placeholder is inflated anew each time and gets no tag, so it is never taken for a
        // recycled association row.
        if (this.assos == null || this.assos.size() == 0) {
            View cartouche = this.inflater.inflate(R.layout.cartouche_empty, null);
            TextView empty = (TextView) cartouche.findViewById(R.id.empty);

            empty.setText(this.emptyText);

            return cartouche;
        }

        ViewHolder holder;
        // A recycled view with no tag is the placeholder row, so a fresh association row is
        // inflated instead of reading a holder that is not there.
        if (convertView == null || convertView.getTag() == null) {
            convertView = this.inflater.inflate(R.layout.cartouche_asso, null);

            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.asso_name);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position is below the list size here, because getCount returned that size.
        holder.name.setText(this.assos.get(position).name);

        return convertView;
    }

    /**
     * Keeps the name view found at inflation, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView name;
    }
}

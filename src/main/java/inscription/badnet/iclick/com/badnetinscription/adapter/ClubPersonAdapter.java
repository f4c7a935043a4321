/*
 * Feeds a list view with one row per Official, showing a function line and a contact line, or a
 * single placeholder row with the caller's text when the list is null or empty. getCount and
 * getView share that empty test, so in that case the view reports exactly one row and getView
 * builds it from the empty layout instead of the person layout.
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
import inscription.badnet.iclick.com.badnetinscription.model.Official;

import java.util.List;

public class ClubPersonAdapter extends BaseAdapter {

    private Context ctx;
    private List<Official> persons;
    private LayoutInflater inflater;
    private String emptyText;

    public ClubPersonAdapter(Context ctx, List<Official> persons, String emptyText) {

        this.ctx = ctx;
        this.persons = persons;
        this.inflater = LayoutInflater.from(this.ctx);
        this.emptyText = emptyText;
    }

    @Override
    public int getCount() {

        // A null or empty list still counts as one row, so the placeholder that getView builds
        // gets shown.
        if (this.persons == null || this.persons.size() == 0)
            return 1;
        return this.persons.size();
    }

    @Override
    public Object getItem(int i) {
        return this.persons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The placeholder row is inflated fresh on every call and is never tagged, so it carries
        // no holder for reuse.
        if (this.persons == null || this.persons.size() == 0) {
            View cartouche = this.inflater.inflate(R.layout.cartouche_empty, null);
            ViewHolder holder = new ViewHolder();
            holder.function = (TextView) cartouche.findViewById(R.id.empty);

            holder.function.setText(this.emptyText);

            return cartouche;
        }

        ViewHolder holder;
        // Person rows reuse the recycled view and its tagged holder; a new view is inflated only
        // when none is supplied.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.cartouche_personne_club, null);

            holder = new ViewHolder();

            holder.function = (TextView) convertView.findViewById(R.id.function);
            holder.mail = (TextView) convertView.findViewById(R.id.mail);
            holder.divider = convertView.findViewById(R.id.begin_item);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        Official item = this.persons.get(position);

        if(item.function != null)
        {
            holder.function.setText(item.function);
        }
        else
            holder.function.setText("");

        // The contact line prefers the mail. Without one it falls back to first and last name
        // joined by a space, or stays blank when firstName is null.
        if (this.persons.get(position).mail == null)
        {
            if (item.firstName != null)
                holder.mail.setText(item.firstName + " " + item.lastName);
            else
                holder.mail.setText("");
        }
        else
        {
            holder.mail.setText(item.mail);
        }

        // The stripe colour alternates by position: even rows such as 0 and 2 get cartBlueOdd, and
        // odd rows get cartBlueEven.
        if (position%2 == 0)
            holder.divider.setBackgroundColor(ContextCompat.getColor(this.ctx, R.color.cartBlueOdd));
        else
            holder.divider.setBackgroundColor(ContextCompat.getColor(this.ctx, R.color.cartBlueEven));

        return convertView;
    }

    public static class ViewHolder {
        public TextView function;
        public TextView mail;
        public View divider;
    }
}

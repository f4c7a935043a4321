/*
 * Lists the sport halls of an event: name, court count, address and up to sixteen schedule slots,
 * each drawn as two-part styled text. When the list is null or empty, getCount reports one row and
 * getView draws a single empty-message row instead. Filled rows recycle their views through a
 * holder stored as the view's tag. Each bind resets visibility and text, so a recycled row shows
 * nothing of its previous hall.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.SportHall;

import java.util.ArrayList;
import java.util.List;

public class SporthallListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null, which every method treats the same as an empty list.
     */
    private List<SportHall> sporthalls;

    public SporthallListAdapter(Context context, List<SportHall> sporthalls) {
        this.context = context;
        this.sporthalls = sporthalls;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Reports one row for the empty message, so the list never appears blank.
        if(sporthalls == null || sporthalls.size() == 0) {
            return 1;
        }else {
            return sporthalls.size();
        }
    }

    @Override
    public java.lang.Object getItem(int i) {
        // Valid only when sporthalls has elements; the empty-message row has no backing item.
        return sporthalls.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // The empty row is inflated anew on each call, and its holder is used only locally, never
        // stored as a tag.
        if(sporthalls == null || sporthalls.size() == 0) {
            convertView = inflater.inflate(R.layout.cartouche_empty, null);

            SporthallViewHolder holder = new SporthallViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.empty);
            holder.nameView.setText(context.getString(R.string.event_no_sporthalls));

            return convertView;
        }else {

            SporthallViewHolder holder;

            // A new row and holder are built only when nothing is offered for reuse; otherwise the
            // tagged holder is read back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cartouche_sporthall, null);

                holder = new SporthallViewHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.sporthall_name);
                holder.courtsView = (TextView) convertView.findViewById(R.id.court_number);
                holder.addressView = (TextView) convertView.findViewById(R.id.adress);
                holder.cityView = (TextView) convertView.findViewById(R.id.city);
                holder.dayView1 = (TextView) convertView.findViewById(R.id.day_1);
                holder.dayView2 = (TextView) convertView.findViewById(R.id.day_2);
                holder.dayView3 = (TextView) convertView.findViewById(R.id.day_3);
                holder.dayView4 = (TextView) convertView.findViewById(R.id.day_4);
                holder.dayView5 = (TextView) convertView.findViewById(R.id.day_5);
                holder.dayView6 = (TextView) convertView.findViewById(R.id.day_6);
                holder.dayView7 = (TextView) convertView.findViewById(R.id.day_7);
                holder.dayView8 = (TextView) convertView.findViewById(R.id.day_8);
                holder.dayView9 = (TextView) convertView.findViewById(R.id.day_9);
                holder.dayView10 = (TextView) convertView.findViewById(R.id.day_10);
                holder.dayView11 = (TextView) convertView.findViewById(R.id.day_11);
                holder.dayView12 = (TextView) convertView.findViewById(R.id.day_12);
                holder.dayView13 = (TextView) convertView.findViewById(R.id.day_13);
                holder.dayView14 = (TextView) convertView.findViewById(R.id.day_14);
                holder.dayView15 = (TextView) convertView.findViewById(R.id.day_15);
                holder.dayView16 = (TextView) convertView.findViewById(R.id.day_16);

                holder.beginView = convertView.findViewById(R.id.begin_item);
                holder.beginView2 = convertView.findViewById(R.id.begin_item2);

                convertView.setTag(holder);

            } else {
                holder = (SporthallViewHolder) convertView.getTag();
            }

            // Both accent views share the same colour: cartBlueEven on even positions and
            // cartBlueOdd on odd ones.
            if (i % 2 == 0) {
                holder.beginView.setBackgroundColor(ContextCompat.getColor(context, R.color.cartBlueEven));
                holder.beginView2.setBackgroundColor(ContextCompat.getColor(context, R.color.cartBlueEven));
            } else {
                holder.beginView.setBackgroundColor(ContextCompat.getColor(context, R.color.cartBlueOdd));
                holder.beginView2.setBackgroundColor(ContextCompat.getColor(context, R.color.cartBlueOdd));
            }

            SportHall sportHall = sporthalls.get(i);

            holder.nameView.setText(sportHall.name);
            // courts is compared as a string. The value "0" hides the label, while INVISIBLE keeps
            // its space; any other value shows the courts label followed by the value. The text is
            // cleared as well, so a recycled row does not keep the old count.
            if (sportHall.courts.equals("0")) {
                holder.courtsView.setVisibility(View.INVISIBLE);
                holder.courtsView.setText("");
            } else {
                holder.courtsView.setVisibility(View.VISIBLE);
                holder.courtsView.setText(context.getString(R.string.global_courts) + " : " + sportHall.courts);
            }

            holder.addressView.setText(sportHall.address);
            // A postcode of 0 prints the city alone. Any other value is prefixed, so 12345 gives
            // "12345 " followed by the city.
            if (sporthalls.get(i).postcode == 0) {
                holder.cityView.setText(sportHall.city);
            } else {
                holder.cityView.setText(sportHall.postcode + " " + sportHall.city);
            }

            // Slot i of listDay is the layout's day view numbered i + 1. The list is rebuilt from
            // the holder on each bind.
            ArrayList<TextView> listDay = new ArrayList<>();

            listDay.add(holder.dayView1);
            listDay.add(holder.dayView2);
            listDay.add(holder.dayView3);
            listDay.add(holder.dayView4);
            listDay.add(holder.dayView5);
            listDay.add(holder.dayView6);
            listDay.add(holder.dayView7);
            listDay.add(holder.dayView8);
            listDay.add(holder.dayView9);
            listDay.add(holder.dayView10);
            listDay.add(holder.dayView11);
            listDay.add(holder.dayView12);
            listDay.add(holder.dayView13);
            listDay.add(holder.dayView14);
            listDay.add(holder.dayView15);
            listDay.add(holder.dayView16);


            // With no schedule list, all sixteen slots are hidden.
            if (sportHall.schedules == null) {
                for (int j = 0; j < listDay.size(); j++) {
                    listDay.get(j).setVisibility(View.GONE);
                }
            } else {
                for (int k = 0; k < listDay.size(); k++) {

                    // One slot per schedule entry. With 4 schedules, slots 0 to 3 are
                    // visible and 4 to 15 hidden; an empty list hides every slot.
                    boolean empty = k >= sportHall.schedules.size();

                    TextView textDay = listDay.get(k);
                    if (empty) {
                        textDay.setVisibility(View.GONE);
                    } else {
                        textDay.setVisibility(View.VISIBLE);

                        // Each slot's text comes from the schedule entry's toString.
                        String date = sportHall.schedules.get(k).toString();

                        // First 6 characters in small regular type, the rest from index 7 larger and bold
                        SpannableString spannableString = new SpannableString(date);
                        // The spans from 7 to the string's length need toString to return at least
                        // 7 characters, or setSpan throws. The character at index 6 gets no span
                        // and keeps the TextView's own style.
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fontBlue)), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(new RelativeSizeSpan(0.7f), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // StyleSpan uses flag 0 while the colour and size spans use
                        // SPAN_INCLUSIVE_INCLUSIVE. The flags only matter when text is later
                        // inserted at a span's edge, which this code never does.
                        spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, 6, 0);
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fontBlue)), 7, date.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(new RelativeSizeSpan(0.9f), 7, date.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 7, spannableString.length(), 0);
                        textDay.setText(spannableString);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Holds the views of one filled row. The sixteen day views set the maximum number of schedule
     * slots a hall can show.
     */
    public static class SporthallViewHolder {
        TextView nameView;
        TextView courtsView;
        public TextView addressView;
        TextView cityView;

        TextView dayView1;
        TextView dayView2;
        TextView dayView3;
        TextView dayView4;
        TextView dayView5;
        TextView dayView6;
        TextView dayView7;
        TextView dayView8;
        TextView dayView9;
        TextView dayView10;
        TextView dayView11;
        TextView dayView12;
        TextView dayView13;
        TextView dayView14;
        TextView dayView15;
        TextView dayView16;

        public View beginView;
        public View beginView2;
    }
}

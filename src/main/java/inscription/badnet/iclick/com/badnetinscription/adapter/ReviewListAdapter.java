/*
 * Feeds a list view with tournaments that carry reviews, and expands one tournament at a time to
 * show its reviews as extra rows beneath it. The constructor copies the tournament's reviewsEvent
 * list into events, the master list, and into items, the rows actually displayed. toggleReviews
 * rebuilds items from events and inserts the chosen tournament's reviews after it. getView draws
 * either a tournament header or a review from the same inflated layout, hiding the half that does
 * not apply. Deleting a review removes it from its tournament in events and from items, refreshes
 * the list, then sends the delete request.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.Review;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.ResultRef;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewListAdapter extends BaseAdapter {

    /**
     * Rows currently displayed: Tournament and Review objects mixed, in display order.
     * toggleReviews replaces this list wholesale, and a deletion shrinks it in place.
     */
    private List<Object> items;
    /**
     * Master list of tournaments, holding no reviews itself. It is non-null after construction, so
     * getView's empty check and toggleReviews can read its size.
     */
    private List<Tournament> events;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Tournament whose reviews are currently expanded, or null when all are collapsed. It is
     * compared by id, not by reference.
     */
    private Tournament selectedEvent;

    /**
     * A null event or a null reviewsEvent list both leave the adapter with two empty lists, which
     * getView renders as the single empty-message row.
     */
    public ReviewListAdapter(Context context, Tournament event) {
        if(event != null) {
            events = event.reviewsEvent;
        }
        if(events != null) {
            items = new ArrayList<>(events);
        }else {
            events = new ArrayList<>();
            items = new ArrayList<>();
        }
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }


    @Override
    public int getCount() {
        // An empty list still reports one row so getView can show the empty message. That row has
        // no backing element, so getItem must not be called for it.
        if (items.size() == 0) {
            return 1;
        }
        return items.size();
    }

    @Override
    public java.lang.Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public int getViewTypeCount() {
        // Only one view type is declared, so getItemViewType returns 0 and the type check in
        // getView always takes its branch. Tournament and review rows share one layout.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A fresh holder and a freshly inflated layout are made on every call, and convertView is
        // never reused, so nothing from a previously bound row carries over.
        ReviewViewHolder holder = new ReviewViewHolder();
        if (type == 0) {
            // The check is on events, not items, and it returns before items.get(position), which
            // would throw IndexOutOfBoundsException on an empty items list.
            if (events.size() == 0) {
                convertView = inflater.inflate(R.layout.cartouche_empty, null);
                TextView text = (TextView) convertView.findViewById(R.id.empty);
                text.setText(context.getString(R.string.review_empty));
                return convertView;
            } else {
                convertView = inflater.inflate(R.layout.cartouche_review, null);

                holder.eventLayout = (RelativeLayout) convertView.findViewById(R.id.relative_event);
                holder.reviewLayout = (RelativeLayout) convertView.findViewById(R.id.relative_review);

                holder.ratingLayout = (LinearLayout) convertView.findViewById(R.id.rating_layout);
                holder.reviewCountView = (TextView) convertView.findViewById(R.id.tv_nb_reviews);
                holder.ratingView = (TextView) convertView.findViewById(R.id.tv_rating);

                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.eventDateView = (TextView) convertView.findViewById(R.id.tv_event_date);
                holder.userView = (TextView) convertView.findViewById(R.id.tv_user);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);

                holder.foodIcon1 = (FontIcon) convertView.findViewById(R.id.icon_rating_food_1);
                holder.foodIcon2 = (FontIcon) convertView.findViewById(R.id.icon_rating_food_2);
                holder.foodIcon3 = (FontIcon) convertView.findViewById(R.id.icon_rating_food_3);
                holder.foodIcon4 = (FontIcon) convertView.findViewById(R.id.icon_rating_food_4);
                holder.foodIcon5 = (FontIcon) convertView.findViewById(R.id.icon_rating_food_5);

                holder.organisationIcon1 = (FontIcon) convertView.findViewById(R.id.icon_rating_orga_1);
                holder.organisationIcon2 = (FontIcon) convertView.findViewById(R.id.icon_rating_orga_2);
                holder.organisationIcon3 = (FontIcon) convertView.findViewById(R.id.icon_rating_orga_3);
                holder.organisationIcon4 = (FontIcon) convertView.findViewById(R.id.icon_rating_orga_4);
                holder.organisationIcon5 = (FontIcon) convertView.findViewById(R.id.icon_rating_orga_5);

                holder.scheduleIcon1 = (FontIcon) convertView.findViewById(R.id.icon_rating_schedule_1);
                holder.scheduleIcon2 = (FontIcon) convertView.findViewById(R.id.icon_rating_schedule_2);
                holder.scheduleIcon3 = (FontIcon) convertView.findViewById(R.id.icon_rating_schedule_3);
                holder.scheduleIcon4 = (FontIcon) convertView.findViewById(R.id.icon_rating_schedule_4);
                holder.scheduleIcon5 = (FontIcon) convertView.findViewById(R.id.icon_rating_schedule_5);

                holder.deleteButton = (ButtonIcon) convertView.findViewById(R.id.button_delete);

                convertView.setTag(holder);
            }
        }

        // position indexes items, so it reaches tournaments and expanded reviews alike.
        Object item = items.get(position);

        if(item instanceof Tournament) {
            holder.eventLayout.setVisibility(View.VISIBLE);
            holder.reviewLayout.setVisibility(View.GONE);

            final Tournament tournament = (Tournament) item;

            // The listener captures the tournament rather than the position, so it still refers to
            // the right tournament after toggleReviews rebuilds items.
            holder.eventLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleReviews(tournament);
                }
            });

            holder.nameView.setText(tournament.getCleanName());

            holder.eventDateView.setText(DateUtils.formatDateRange(tournament.firstDay, tournament.lastDay));

            // Without reviews, the count and rating are hidden. Otherwise the count shows the
            // number of reviews followed by the lowercased review label in brackets, and the
            // rating reads as a score out of 5; a rating of 4 shows as 4/5.
            if(tournament.reviews == null || tournament.reviews.size() == 0) {
                holder.reviewCountView.setVisibility(View.GONE);
                holder.ratingLayout.setVisibility(View.GONE);
            }else {
                holder.reviewCountView.setVisibility(View.VISIBLE);
                holder.ratingLayout.setVisibility(View.VISIBLE);
                holder.reviewCountView.setText("(" + tournament.reviews.size() + " " + context.getString(R.string.global_review).toLowerCase() + ")");
                holder.ratingView.setText(tournament.rating + "/" + 5);
            }

        }else if(item instanceof Review) {
            // Each list orders its category's five icons so that index i is the (i+1)th star,
            // which the colouring loops below rely on.
            final ArrayList<FontIcon> EventIcons = new ArrayList<>();
            final ArrayList<FontIcon> OrganisationIcons = new ArrayList<>();
            final ArrayList<FontIcon> ScheduleIcons = new ArrayList<>();

            EventIcons.add(holder.foodIcon1);
            EventIcons.add(holder.foodIcon2);
            EventIcons.add(holder.foodIcon3);
            EventIcons.add(holder.foodIcon4);
            EventIcons.add(holder.foodIcon5);
            OrganisationIcons.add(holder.organisationIcon1);
            OrganisationIcons.add(holder.organisationIcon2);
            OrganisationIcons.add(holder.organisationIcon3);
            OrganisationIcons.add(holder.organisationIcon4);
            OrganisationIcons.add(holder.organisationIcon5);
            ScheduleIcons.add(holder.scheduleIcon1);
            ScheduleIcons.add(holder.scheduleIcon2);
            ScheduleIcons.add(holder.scheduleIcon3);
            ScheduleIcons.add(holder.scheduleIcon4);
            ScheduleIcons.add(holder.scheduleIcon5);

            holder.eventLayout.setVisibility(View.GONE);
            holder.reviewLayout.setVisibility(View.VISIBLE);

            final Review review = (Review) item;

            // Text, author line and formatted date are set on every bind, since the row is always
            // freshly inflated.
            holder.textView.setText(review.getText());

            holder.userView.setText(context.getString(R.string.global_by) + " " + review.getAuthor());

            holder.dateView.setText(DateUtils.formatFullDate(review.getTime()));

            // Only the author of a review (matched by licence) may delete it
            if((review.getLicence() != null) && Session.INSTANCE.getUser() != null && review.getLicence().equals(Session.INSTANCE.getUser().member.licence)) {

                // The confirmation dialog's positive button performs the deletion; the negative
                // button only closes the dialog.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The ContextThemeWrapper makes the dialog take the DrawDoubleDialog style
                        // rather than the host context's theme.
                        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DrawDoubleDialog))
                                .setTitle(context.getString(R.string.review_delete_title))
                                .setMessage(context.getString(R.string.review_delete_sentence))
                                .setIcon(R.drawable.ic_warning)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // This stops at the first review with a matching id.
                                        // Tournaments with a null reviews list are skipped while
                                        // scanning for a match.
                                        boolean isReviewDeleted = false;
                                        final String idReview = review.getId();
                                        // Every tournament in events is searched, not only the
                                        // expanded one. This removes the review from the master
                                        // list, so it stays gone when toggleReviews later rebuilds
                                        // items.
                                        for(int i = 0; i < events.size(); i++){
                                            Tournament event = events.get(i);
                                            for(int j = 0; event.reviews != null && j < event.reviews.size(); j++){
                                                // The comparison calls getId().equals, so each
                                                // stored review needs a non-null id.
                                                if(event.reviews.get(j).getId().equals(idReview)){
                                                    // Removing by index and breaking right away means
                                                    // the index shift after removal is never stepped
                                                    // over.
                                                    event.reviews.remove(j);
                                                    isReviewDeleted = true;
                                                    break;
                                                }
                                            }
                                            if(isReviewDeleted) break;
                                        }
                                        // Removes the Review object this row was bound to. The
                                        // tournament header shares its reviews list with events,
                                        // so the redraw triggered by notifyDataSetChanged shows
                                        // the lowered count.
                                        items.remove(review);
                                        notifyDataSetChanged();
                                        // The request is queued only after the local lists have
                                        // changed. Retrofit's enqueue runs it in the background,
                                        // and neither callback touches the lists.
                                        ApiService.INSTANCE.getApi().deleteReview(idReview).enqueue(new Callback<ResultRef>(){
                                            @Override
                                            public void onResponse(Call<ResultRef> call, Response<ResultRef> response) {
                                                response.isSuccessful();
                                            }

                                            @Override
                                            public void onFailure(Call<ResultRef> call, Throwable throwable) {
                                                // On failure, only the shared loading dialog is
                                                // hidden; the review stays removed locally.
                                                LoadingDialog.INSTANCE.hideProgress();
                                            }
                                        });
                                    }})
                                .setNegativeButton(android.R.string.no, null).show();
                    }
                });
                // The button is shown only for the author, and the listener is attached only in
                // that case.
                holder.deleteButton.setVisibility(View.VISIBLE);
            }else {
                holder.deleteButton.setVisibility(View.GONE);
            }

            // Colours the first getRatingSchedule() icons yellow and the rest grey. A rating of 3
            // lights icons 0, 1 and 2 and greys 3 and 4; a rating of 0 greys all five, and
            // anything above 5 lights all five.
            for(int i = 0; i < ScheduleIcons.size(); i++) {
                FontIcon icon = ScheduleIcons.get(i);
                if(review.getRatingSchedule() > i ) {
                    icon.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                }else {
                    icon.setTextColor(ContextCompat.getColor(context, R.color.heartGreyInactive));
                }
            }

            // Same rule, applied to the organisation rating.
            for(int i = 0; i < OrganisationIcons.size(); i++) {
                FontIcon icon = OrganisationIcons.get(i);
                if(review.getRatingOrga() > i ) {
                    icon.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                }else {
                    icon.setTextColor(ContextCompat.getColor(context, R.color.heartGreyInactive));
                }
            }

            // Same rule, applied to the food rating through the icons gathered in EventIcons.
            for(int i = 0; i < EventIcons.size(); i++) {
                FontIcon icon = EventIcons.get(i);
                if(review.getRatingFood() > i ) {
                    icon.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                }else {
                    icon.setTextColor(ContextCompat.getColor(context, R.color.heartGreyInactive));
                }
            }
        }




        // Returns the newly inflated row; the empty case has already returned above.
        return convertView;
    }

    // Expands the reviews of the clicked event below its row, or collapses them if it was already open
    private void toggleReviews(Tournament event) {
        // items is rebuilt from events on every toggle, which drops reviews expanded under any
        // other tournament, so at most one tournament is open at a time.
        items = new ArrayList<>(events);

        // Tapping the open tournament again leaves items as the plain tournament list, collapsing
        // it.
        if(selectedEvent != null && event.id.equals(selectedEvent.id)) {
            selectedEvent = null;
            notifyDataSetChanged();
        }else {
            selectedEvent = event;

            // Finds the tournament by id and inserts its reviews after it. Each review goes in at
            // i + 1 and pushes the earlier ones down, so they end up reversed: for reviews r0, r1
            // and r2 of the tournament at index 2, positions 3, 4 and 5 hold r2, r1 and r0.
            for(int i = 0; i < events.size(); i++) {
                if(events.get(i).id.equals(event.id)) {
                    Tournament e = events.get(i);

                    // A null reviews list inserts nothing, but the tournament is still recorded as
                    // selected.
                    for(int j = 0; e.reviews != null && j < e.reviews.size(); j++) {
                        items.add(i + 1, e.reviews.get(j));
                    }
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's views; getView builds a new holder on each call.
     */
    private static class ReviewViewHolder {

        public RelativeLayout eventLayout;
        public RelativeLayout reviewLayout;

        public LinearLayout ratingLayout;
        public TextView reviewCountView;
        public TextView ratingView;

        public TextView nameView;
        public TextView eventDateView;
        public TextView userView;
        public TextView dateView;
        public TextView textView;

        /**
         * Five icons per rating category, read from the layout ids numbered 1 to 5.
         */
        private FontIcon foodIcon1, foodIcon2, foodIcon3, foodIcon4, foodIcon5;
        private FontIcon organisationIcon1, organisationIcon2, organisationIcon3, organisationIcon4, organisationIcon5;
        private FontIcon scheduleIcon1, scheduleIcon2, scheduleIcon3, scheduleIcon4, scheduleIcon5;
        private ButtonIcon deleteButton;
    }
}

/*
 * Renders one tournament as a list card with its name, place, date range, deadline, disciplines,
 * age categories, optional partner and poster images and a status icon. A tap opens EventActivity
 * with the tournament serialized to JSON. newInstance sets the tournament and position straight on
 * fields rather than in arguments. After recreation the tournament comes back only through
 * onSaveInstanceState, which parks it in Session and saves the returned int key; onCreateView
 * takes it back with that key. Promoted events use the promotion colour scheme, and other events
 * use blue text with a background that alternates by position parity.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.events.EventActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.ImageLoader;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;

public class EventCardFragment extends KeyboardFragment
{
    /**
     * Null when the system recreates the fragment without saved state; onCreateView then returns
     * the bare layout.
     */
    private Tournament event;
    /**
     * The list index; for non-promoted cards, its parity picks the background colour.
     */
    private int position;

    public TextView disciplinesText;
    public FontIcon locationIcon;
    public TextView categoriesText;
    public TextView deadlineText;
    public TextView nameText;
    public TextView locationText;
    public TextView dateText;
    public View beginItem;
    public FontIcon statusIcon;
    public FontIcon dateIcon;
    public ImageView promotionImage;
    public ImageView partnerImage;

    /**
     * Nothing goes into the arguments, so these field values are lost on recreation unless
     * onSaveInstanceState ran first.
     */
    public static EventCardFragment newInstance(Tournament event,int position)
    {
        EventCardFragment fragment = new EventCardFragment();
        fragment.event =event;
        fragment.position =position;
        return fragment;
    }

    public EventCardFragment()
    {
        ClientHolder.INSTANCE.getClient().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle save)
    {
        super.onSaveInstanceState(save);
        // Only int keys go into the bundle. The tournament itself is parked in the Session
        // under the class name, and onCreateView takes it back by that key.
        save.putInt("event", Session.INSTANCE.putTempObject(event, getClass().toString()));
        // Saved so that the alternating background stays the same after recreation.
        save.putInt("position", position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.cartouche_event,container,false);

        disciplinesText =view.findViewById(R.id.disciplines_textview);
        categoriesText=view.findViewById(R.id.catages_textview);
        deadlineText=view.findViewById(R.id.deadline);
        nameText=view.findViewById(R.id.event_name);
        locationText=view.findViewById(R.id.location);
        dateText=view.findViewById(R.id.date);
        beginItem=view.findViewById(R.id.begin_item);
        statusIcon=view.findViewById(R.id.status_icon);
        dateIcon=view.findViewById(R.id.icon_date);
        locationIcon=view.findViewById(R.id.icon_location);
        partnerImage=view.findViewById(R.id.partner_image);
        promotionImage=view.findViewById(R.id.image_promotion);


        // The default of -1 marks a missing key; only a real key triggers the lookup in Session.
        if(savedInstanceState != null && savedInstanceState.getInt("event",-1) != -1)
            event = (Tournament)Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("event"));
        // Using the current position as the default keeps the field unchanged when the key is
        // absent.
        if(savedInstanceState != null)
            position = savedInstanceState.getInt("position", position);

        // With no tournament the card stays as the inflated layout, with no text set and no click
        // listener.
        if(event == null)
            return view;

        nameText.setText(event.getCleanName());
        locationText.setText(event.place.toString());
        dateText.setText(DateUtils.formatDateRange(event.firstDay,event.lastDay));
        deadlineText.setText(getString(R.string.event_deadline)+" : "+DateUtils.formatWithPattern(event.deadline, getString(R.string.global_date_format_short)));

        // The partner image is shown only when a URL exists, and it becomes clickable only when a
        // link exists too; with a URL but no link it is visible but inert.
        if(event.partnerUrl != null)
        {
            new ImageLoader(partnerImage, R.drawable.affiche_default, event.partnerUrl, false);
            partnerImage.setVisibility(View.VISIBLE);
            if(event.partnerLink != null)
            {
                partnerImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AppUtils.openUrl(getActivity(), event.partnerLink);
                    }
                });
            }
        } else
            partnerImage.setVisibility(View.GONE);

        // Promoted cards show the poster, a blue name, and the promotion colour on the band and on
        // every secondary text and icon.
        if(event.isPromoted)
        {
            //begin-card-promotion
            new ImageLoader(promotionImage, R.drawable.affiche_default, event.posterUrl, false);
            promotionImage.setVisibility(View.VISIBLE);

            nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.fontBlue));

            int promotionColor = ContextCompat.getColor(getContext(), R.color.promotion);

            beginItem.setBackgroundColor(promotionColor);
            locationText.setTextColor(promotionColor);
            deadlineText.setTextColor(promotionColor);
            disciplinesText.setTextColor(promotionColor);
            categoriesText.setTextColor(promotionColor);
            dateText.setTextColor(promotionColor);
            dateIcon.setTextColor(promotionColor);
            locationIcon.setTextColor(promotionColor);
        } else {

            promotionImage.setVisibility(View.GONE);
            nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

            int blue = ContextCompat.getColor(getContext(), R.color.fontBlue);

            beginItem.setBackgroundColor(blue);
            locationText.setTextColor(blue);
            deadlineText.setTextColor(blue);
            disciplinesText.setTextColor(blue);
            dateText.setTextColor(blue);
            categoriesText.setTextColor(blue);
            dateIcon.setTextColor(blue);
            locationIcon.setTextColor(blue);


            // This overrides the blue background set just above: positions 0 and 2 get the even
            // colour, 1 and 3 the odd one, and a negative position such as -1 gives -1 % 2 == -1,
            // so it falls to the odd colour.
            if(position % 2 == 0)
                beginItem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cartBlueEven));
            else
                beginItem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cartBlueOdd));
        }

        // begin-card-status
        statusIcon.setVisibility(View.GONE);
        // The registration checks run after this one, so a favourite that is pending, waiting or
        // validated shows the clock or check icon rather than the star.
        if(event.isFav)
        {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setText(getActivity().getString(R.string.ic_star));
            statusIcon.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow));
        }

        // Any other registration code leaves the icon as the star or hidden.
        if(event.isRegistered == PaymentResultCodes.CODE_PENDING || event.isRegistered == PaymentResultCodes.CODE_WAITING)
        {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setText(getActivity().getString(R.string.ic_time));
            statusIcon.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange));
        } else if(event.isRegistered == PaymentResultCodes.CODE_VALIDATED)
        {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setText(getActivity().getString(R.string.ic_check));
            statusIcon.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        }

        // The text is cleared first and then rebuilt by appending each name after a space, so two
        // disciplines named X and Y give "X Y" with no leading space.
        disciplinesText.setText("");
        if(event.disciplines != null)
            for(int i=0;i< event.disciplines.size(); i++)
            {
                // The text read back from the view is the accumulator, so the first name is set
                // alone and each later one is appended with a space.
                CharSequence t = disciplinesText.getText();
                if(t.length() > 0)
                    disciplinesText.setText(t+" "+event.disciplines.get(i).name);
                else
                    disciplinesText.setText(event.disciplines.get(i).name);
            }

        // The age categories are built the same way; a null list leaves the text empty.
        categoriesText.setText("");
        if(event.catAges != null)
            for(int i=0;i< event.catAges.size(); i++)
            {
                CharSequence t = categoriesText.getText();
                if(t.length() > 0)
                    categoriesText.setText(t+" "+event.catAges.get(i).name);
                else
                    categoriesText.setText(event.catAges.get(i).name);
            }

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), EventActivity.class);
                // The whole tournament travels as a JSON string under the key "event", so the
                // receiving activity must parse it with that key.
                intent.putExtra("event",new Gson().toJson(event));
                // CLEAR_TOP with SINGLE_TOP closes activities above an existing EventActivity and
                // delivers the intent to it instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);
            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

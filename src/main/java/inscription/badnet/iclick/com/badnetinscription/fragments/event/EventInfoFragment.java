/*
 * Shows one tournament and the current user's registration in it: place, dates, the opening or
 * deadline date, player and draw limits, disciplines, age categories, prices, amount due,
 * registration status and the draws the user entered with their convocations. newInstance hands in
 * the tournament and the registration, and onCreateView binds the views and calls showEvent.
 * showEvent fills every view and ends by calling updateDraws for the per-draw rows. The fragment
 * registers itself on the ClientHolder client when constructed, so refreshEvent can receive a
 * newer Tournament and redraw until onDestroy unregisters it.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.event;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.PriceListAdapter;
import inscription.badnet.iclick.com.badnetinscription.activity.events.DrawResultActivity;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionData;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionDraw;
import inscription.badnet.iclick.com.badnetinscription.model.NamedValue;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.IconTextView;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;

import org.apache.commons.lang3.text.WordUtils;

import java.util.ArrayList;
import java.util.List;

public class EventInfoFragment extends KeyboardFragment {

    /**
     * Assigns the fields directly instead of through an arguments Bundle, so only what
     * onSaveInstanceState stores comes back after the framework recreates the fragment with the
     * no-arg constructor.
     */
    public static EventInfoFragment newInstance(Tournament event, InscriptionData inscription) {
        EventInfoFragment fragment = new EventInfoFragment();
        fragment.event = event;
        fragment.inscription = inscription;
        return fragment;
    }

	/**
	 * Tournament shown by showEvent; set by newInstance, taken back from the Session temp store in
	 * onCreateView after recreation, and replaced by refreshEvent.
	 */
	private Tournament event;
	/**
	 * Registration of the user in the tournament. When null, the amount is hidden, the status
	 * comes from event.isRegistered and no draw rows are shown.
	 */
	private InscriptionData inscription;

	/**
	 * Bound in onCreateView; null before that, so showEvent must not run earlier.
	 */
	private IconTextView placeView;
	private IconTextView dateView;
	private TextView maxPlayerView;
	private TextView maxDrawsView;
	private TextView disciplinesView;
	private TextView categoriesView;
	private TextView deadlineView;
	private TextView priceView;
	private ListView priceList;
	private IconTextView statusView;

	/**
	 * Convocation lines per discipline group; filled and shown by updateDraws only for draws that
	 * have a place.
	 */
	private TextView singleConvocView;
	private TextView doubleConvocView;
	private TextView mixedConvocView;

	/**
	 * Registration lines per discipline group; each shows the draw name, the partner where
	 * relevant and the waiting-list position.
	 */
	private TextView singleInscriptionView;
	private TextView doubleInscriptionView;
	private TextView mixedInscriptionView;

	/**
	 * Registration runs for every instance, including those recreated by the framework, so
	 * refreshEvent can receive posted Tournament objects; onDestroy undoes it.
	 */
	public EventInfoFragment(){
		ClientHolder.INSTANCE.getClient().register(this);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		Gson gson = new Gson();
		// The id returned by putTempObject is stored under "event"; restoring uses the same
		// getClass().toString() key.
		bundle.putInt("event", Session.INSTANCE.putTempObject(event,getClass().toString()));
	}

	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without attaching; the fragment machinery adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_event_info, container, false);

		placeView = (IconTextView) view.findViewById(R.id.event_place);
		dateView = (IconTextView) view.findViewById(R.id.event_date);
		maxPlayerView = (TextView) view.findViewById(R.id.event_max_player);
		maxDrawsView = (TextView) view.findViewById(R.id.event_max_draws);
		disciplinesView = (TextView) view.findViewById(R.id.disciplines);
		deadlineView = (TextView) view.findViewById(R.id.deadline);
		categoriesView = (TextView) view.findViewById(R.id.catages);
		priceList = (ListView) view.findViewById(R.id.list_price);
		priceView = (TextView) view.findViewById(R.id.price);
		statusView = (IconTextView) view.findViewById(R.id.status);

		singleConvocView = (TextView) view.findViewById(R.id.single_convoc);
		doubleConvocView = (TextView) view.findViewById(R.id.double_convoc);
		mixedConvocView = (TextView) view.findViewById(R.id.mixed_convoc);

		singleInscriptionView = (TextView) view.findViewById(R.id.single_inscription);
		doubleInscriptionView = (TextView) view.findViewById(R.id.double_inscription);
		mixedInscriptionView = (TextView) view.findViewById(R.id.mixed_inscription);

		// Sizes come from getDimension, which returns pixels, and are handed to setTextSize and
		// setTextIconSize as they are.
		statusView.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange));
		statusView.setTextSize(getResources().getDimension(R.dimen.size_little));

		placeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.fontBlue));
		dateView.setTextColor(ContextCompat.getColor(getActivity(), R.color.fontBlue));

		placeView.setTextSize(getResources().getDimension(R.dimen.size_little));
		dateView.setTextSize(getResources().getDimension(R.dimen.size_little));
		
		placeView.setTextIconSize(getResources().getDimension(R.dimen.size_icon));
		dateView.setTextIconSize(getResources().getDimension(R.dimen.size_icon));

		// The -1 default marks a bundle with no stored event; only a real id is used to take the
		// tournament back from the Session store under this class's name.
		if(savedInstanceState != null){
			if(savedInstanceState.getInt("event", -1) != -1){
				event = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("event"));
			}
		}

		// Tapping the place opens a map search for the venue.
		placeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});

		// Runs after the views are bound and any saved event is restored; showEvent returns at
		// once if event is still null.
		showEvent();
		return view;
	}

	/**
	 * Builds a geo query on the place's location and targets the Google Maps app package. If that
	 * app is absent, ActivityNotFoundException is caught and the tap does nothing.
	 */
	private void openMap(){
		try {
			// The location is percent-encoded for the query: "Main Hall" becomes
			// "geo:0,0?q=Main%20Hall".
			Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(event.place.location));
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");
			startActivity(mapIntent);
		}catch(ActivityNotFoundException ex){
		}
	}

	/**
	 * Fills every view from event and inscription, then calls updateDraws. It can run more than
	 * once, from onCreateView and from refreshEvent, so each text view it fills is first cleared
	 * or overwritten.
	 */
	private void showEvent() {
		if (event == null)
			return;

		placeView.setText(event.place.toString());

		dateView.setText(DateUtils.formatDateRange(event.firstDay, event.lastDay));
		dateView.invalidate();

        // An open event shows its openLine date under the opening label; otherwise the deadline
        // date is shown under the deadline label. Both are formatted with the same pattern and
        // capitalized word by word.
        if (event.isOpen()) {
            String d = WordUtils.capitalize(DateUtils.formatWithPattern(event.openLine, getString(R.string.global_date_format_deadline)));
            deadlineView.setText(getString(R.string.event_openline).toUpperCase() + " : " + d);
        } else {
            String d = WordUtils.capitalize(DateUtils.formatWithPattern(event.deadline, getString(R.string.global_date_format_deadline)));
            deadlineView.setText(getString(R.string.event_deadline).toUpperCase() + " : " + d);
        }

        // One color is used for the labels of both the player line and the max-draws line.
        int color = ContextCompat.getColor(getActivity(), R.color.fontBlueClear);

        String playersLabel = getString(R.string.global_players) + " : ";
        String maxPlayersText = "/" + String.valueOf(event.maxPlayer);

        String playerCount = String.valueOf(event.nbPlayers);
        // A max of 0 hides the player line. Otherwise the label and the "/max" suffix take the
        // color and the count keeps the default color.
        if (event.maxPlayer != 0) {
            Spannable wordtoSpan = new SpannableString(playersLabel + playerCount + maxPlayersText);
            wordtoSpan.setSpan(new ForegroundColorSpan(color), 0, playersLabel.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);//Selectionne l'intervalle de debut de la chaine
            // Example: label "Players : " (10 chars), count "12" (2), suffix "/64" (3) give
            // colored ranges 0..10 and 12..15, leaving "12" at 10..12 uncolored.
            wordtoSpan.setSpan(new ForegroundColorSpan(color), playersLabel.length() + playerCount.length(), playersLabel.length() + playerCount.length() + maxPlayersText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            maxPlayerView.setText(wordtoSpan);
            maxPlayerView.setVisibility(View.VISIBLE);
        } else {
            maxPlayerView.setVisibility(View.GONE);
        }

        String maxDrawsLabel = getString(R.string.event_draw_number_max) + " : ";
        String maxDraws = String.valueOf(event.nbrMaxDraw);
        // The max-draws line is always shown; only its label takes the color.
        Spannable wordtoSpan = new SpannableString(maxDrawsLabel + maxDraws);
        wordtoSpan.setSpan(new ForegroundColorSpan(color), 0, maxDrawsLabel.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);//Selectionne l'intervalle de debut de la chaine
        maxDrawsView.setText(wordtoSpan);

        disciplinesView.setText("");
        // A null list shows "-". An empty list leaves the view empty, because the loop below adds
        // nothing.
        if (event.disciplines == null) {
            disciplinesView.setText("-");
        } else {
            for (int i = 0; i < event.disciplines.size(); i++) {
                // Names are joined by reading back the view's own text: ["A", "B"] gives "A" and
                // then "A B".
                CharSequence currentText = disciplinesView.getText();
                if (currentText.length() > 0) {
                    disciplinesView.setText(currentText + " " + event.disciplines.get(i).name);
                } else {
                    disciplinesView.setText(event.disciplines.get(i).name);
                }
            }
        }


		// Cleared first so a status from an earlier render does not stay when no branch below sets
		// one.
		statusView.setText("");
		if(inscription != null){

			// The amounts are divided by 100 for display. dif is what remains to pay, price minus
			// paid.
			float amount = inscription.price;
			float dif = amount - inscription.paid;

            // Example: price 2000, paid 500 gives dif 1500, shown in red as "15.0 €". Overpayment,
            // say paid 2500, shows "-5.0 €" in green.
            if (dif > 0) {
                priceView.setText(dif / 100 + " €");
                priceView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            } else if (dif < 0) {
                priceView.setText(dif / 100 + " €");
                priceView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            } else {
                // Fully paid shows the whole price: price 1000, paid 1000 gives "10.0 €" in green.
                priceView.setText((amount / 100) + " €");
                priceView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            }

            // A registration that is not registered hides the amount entirely (GONE).
            if (inscription.status == PaymentResultCodes.INSCRIPTION_NOT_REGISTERED) {
                statusView.setText(getString(R.string.inscription_state_not_registered));
                statusView.setIconText(getString(R.string.ic_warning));
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow));
                priceView.setVisibility(View.GONE);
            } else if (inscription.status == PaymentResultCodes.INSCRIPTION_VALIDATED) {
                // A validated registration with no draws is told apart by checking whether the
                // user is one of the event's judges.
                if (inscription.inscriptionDraws == null || inscription.inscriptionDraws.size() == 0) {

                    boolean joinable = false;
                    // With no judge list or no signed-in user the check is skipped and the
                    // registration counts as validated but deleted.
                    if (event.judges != null && Session.INSTANCE.getUser() != null) {
                        for (int i = 0; i < event.judges.size(); i++) {
                            // Compares the judge's licence to the user's and stops at the first
                            // match.
                            if (event.judges.get(i).member.licence.equals(Session.INSTANCE.getUser().member.licence)) {
                                joinable = true;
                                break;
                            }
                        }
                    }

                    if (joinable) {
                        statusView.setText(getString(R.string.inscription_state_ja));
                        statusView.setIconText(getString(R.string.ic_check));
                        statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                        // INVISIBLE hides the amount while keeping its space in the layout, unlike
                        // GONE.
                        priceView.setVisibility(View.INVISIBLE);
                    } else {
                        statusView.setText(getString(R.string.inscription_state_validated_but_deleted));
                        statusView.setIconText(getString(R.string.ic_warning));
                        statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        priceView.setVisibility(View.VISIBLE);
                    }
                } else {
                    statusView.setText(getString(R.string.inscription_state_validated));
                    statusView.setIconText(getString(R.string.ic_check));
                    statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                    priceView.setVisibility(View.VISIBLE);
                }
            } else if (inscription.status == PaymentResultCodes.INSCRIPTION_WAIT_ORGA) {
                statusView.setText(getString(R.string.inscription_state_wait_orga));
                statusView.setIconText(getString(R.string.ic_sablier));
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                priceView.setVisibility(View.VISIBLE);
            } else if (inscription.status == PaymentResultCodes.INSCRIPTION_WAIT_CLUB) {
                statusView.setText(getString(R.string.inscription_state_wait_club));
                statusView.setIconText(getString(R.string.ic_time));
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                priceView.setVisibility(View.VISIBLE);
            } else {
                statusView.setText(getString(R.string.inscription_state_prepared));
                statusView.setIconText(getString(R.string.ic_sablier));
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                priceView.setVisibility(View.VISIBLE);
            }


            // Runs after the status branches so a zero price always hides the amount. It also
            // turns the GONE set for a non-registered registration into INVISIBLE.
            if (inscription.price == 0) {
                priceView.setVisibility(View.INVISIBLE);
            }
        } else {
			// Without a registration object the amount is never shown and the status comes from
			// the event's isRegistered code. Here the wait-for-club status uses the hourglass
			// icon, while the registration branch uses the time icon.
			priceView.setVisibility(View.GONE);

            if (event.isRegistered == PaymentResultCodes.INSCRIPTION_NOT_REGISTERED) {
                statusView.setText(getString(R.string.inscription_state_not_registered));
                statusView.setIconText(getString(R.string.ic_warning));
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow));
            } else if (event.isRegistered == PaymentResultCodes.INSCRIPTION_VALIDATED) {
                statusView.setText(getString(R.string.inscription_state_validated));
                statusView.setIconText(getString(R.string.ic_check));
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            } else if (event.isRegistered == PaymentResultCodes.INSCRIPTION_WAIT_ORGA) {
                statusView.setText(getString(R.string.inscription_state_wait_orga));
                statusView.setIconText(getString(R.string.ic_sablier));
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
            } else if (event.isRegistered == PaymentResultCodes.INSCRIPTION_WAIT_CLUB) {
                statusView.setText(getString(R.string.inscription_state_wait_club));
                statusView.setIconText(getString(R.string.ic_sablier));
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
            } else {
                statusView.setText(getString(R.string.inscription_state_prepared));
                statusView.setIconText(getString(R.string.ic_sablier));
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
            }
        }

        // Same space-joined build as the disciplines; a null list leaves the view empty.
        categoriesView.setText("");
        if (event.catAges != null)
            for (int i = 0; i < event.catAges.size(); i++) {
                CharSequence currentText = categoriesView.getText();
                if (currentText.length() > 0) {
                    categoriesView.setText(currentText + " " + event.catAges.get(i).name);
                } else {
                    categoriesView.setText(event.catAges.get(i).name);
                }
            }

        // Only prices above zero reach the adapter. With a null list the adapter is left as it
        // was.
        if (event.prices != null) {
            PriceListAdapter adapter = new PriceListAdapter(getContext(), filterPrices(event.prices));
            priceList.setAdapter(adapter);
        }

        // Called last so the draw rows use the same event and inscription state as the rest of the
        // screen.
        updateDraws();

    }

	/**
	 * Shows one registration line, and optionally one convocation line, per discipline group.
	 */
	private void updateDraws(){

		// All six rows start hidden on each call. Without this, a row shown by an earlier render
		// would stay visible after refreshEvent brings data without that draw.
		singleConvocView.setVisibility(View.GONE);
		doubleConvocView.setVisibility(View.GONE);
		mixedConvocView.setVisibility(View.GONE);

		singleInscriptionView.setVisibility(View.GONE);
		doubleInscriptionView.setVisibility(View.GONE);
		mixedInscriptionView.setVisibility(View.GONE);
		
		// No registration or no draw list leaves every row hidden.
		if(inscription == null || inscription.inscriptionDraws == null){

			singleConvocView.setVisibility(View.GONE);
			doubleConvocView.setVisibility(View.GONE);
			mixedConvocView.setVisibility(View.GONE);

			singleInscriptionView.setVisibility(View.GONE);
			doubleInscriptionView.setVisibility(View.GONE);
			mixedInscriptionView.setVisibility(View.GONE);
		} else {

            int colorBlue = ContextCompat.getColor(getActivity(), R.color.fontBlueClear);
            int colorDraw = ContextCompat.getColor(getActivity(), R.color.white);

            int colorRed = ContextCompat.getColor(getActivity(), R.color.red);

            // Draws of the same group share one pair of views, so when the user has two draws of
            // one group the later one in the list overwrites the earlier.
            for (int i = 0; i < inscription.inscriptionDraws.size(); i++) {

                InscriptionDraw inscriptionDraw = inscription.inscriptionDraws.get(i);
                // The discipline id picks the row: single men, women and open use the single row,
                // double men and women use the double row, and any other id uses the mixed row.
                int type = inscriptionDraw.draw.discipline.id;

                SpannableString ss = null;
                // The convocation text is built only when the draw has a place. Otherwise ss stays
                // null and the convocation view for that draw is never made visible.
                if (inscriptionDraw.place != null) {
                    String hour = DateUtils.formatHourMinute(inscriptionDraw.date);
                    ss = AppUtils.buildConvocationText(inscriptionDraw.place, hour, DateUtils.formatDayMonth(inscriptionDraw.date), getActivity());
                }

                // Each listener captures its own draw. A click does nothing unless the event's
                // draw status is published. The event goes through KeyValueStore under "event" and the
                // draw as a JSON extra, both as JSON.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (event.publicDraws == PaymentResultCodes.DRAWS_PUBLIC) {
                            Intent intent_ = new Intent(getActivity(), DrawResultActivity.class);

                            Gson gson = new Gson();
                            KeyValueStore.getInstance().put("event", gson.toJson(event));

                            intent_.putExtra("draw", gson.toJson(inscriptionDraw.draw));
                            intent_.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent_);
                        }
                    }
                };


                if (type == PaymentResultCodes.DISCIPLINE_SINGLE_MEN || type == PaymentResultCodes.DISCIPLINE_SINGLE_OPEN || type == PaymentResultCodes.DISCIPLINE_SINGLE_WOMEN) {
                    singleInscriptionView.setVisibility(View.VISIBLE);

                    String label = getString(R.string.match_single) + " : ";
                    String drawText = inscriptionDraw.draw.name.toUpperCase();
                    // Built for every draw but appended only for a non-zero waiting position.
                    // Example: position 3 gives " (3 " + the waiting-list string + ")".
                    String waitText = " (" + inscriptionDraw.waitPosition + " " + getString(R.string.inscription_draw_waiting_list) + ")";

                    String text = label + drawText;
                    if (inscriptionDraw.waitPosition != 0)
                        text = text + waitText;
                    Spannable wordtoSpan = new SpannableString(text);
                    wordtoSpan.setSpan(new ForegroundColorSpan(colorBlue), 0, label.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);//Selectionne l'intervalle de debut de la chaine
                    // Example: "Single : " (9) and "SH" (2) color 0..9 blue and 9..11 as the draw.
                    // The waiting text, when present, is red from 11 to the end.
                    wordtoSpan.setSpan(new ForegroundColorSpan(colorDraw), label.length(), label.length() + drawText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    if (inscriptionDraw.waitPosition != 0)
                        wordtoSpan.setSpan(new ForegroundColorSpan(colorRed), label.length() + drawText.length(), label.length() + drawText.length() + waitText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    singleInscriptionView.setText(wordtoSpan);

                    if (inscriptionDraw.place != null) {
                        singleConvocView.setVisibility(View.VISIBLE);
                        singleConvocView.setText(ss);
                        singleConvocView.setOnClickListener(onClickListener);
                    }

                    // Both the registration line and the convocation line open the draw result
                    // through the same listener.
                    singleInscriptionView.setOnClickListener(onClickListener);
                } else if (type == PaymentResultCodes.DISCIPLINE_DOUBLE_MEN || type == PaymentResultCodes.DISCIPLINE_DOUBLE_WOMEN) {
                    doubleInscriptionView.setVisibility(View.VISIBLE);

                    String label = getString(R.string.match_double) + " : ";
                    String drawText = inscriptionDraw.draw.name.toUpperCase() + " ";

                    String partnerText;
                    // With no partner the line ends with the lowercase "in" and partner-search
                    // strings. With a partner, drawText gains the lowercase "with" word and the
                    // partner's display name follows.
                    if (inscriptionDraw.member == null) {
                        partnerText = getString(R.string.global_in).toLowerCase() + " " + getString(R.string.inscription_search_partner).toLowerCase();
                    } else {
                        drawText = drawText + getString(R.string.global_with).toLowerCase() + " ";
                        partnerText = inscriptionDraw.member.displayName();
                    }
                    String waitText = " (" + inscriptionDraw.waitPosition + " " + getString(R.string.inscription_draw_waiting_list) + ")";

                    String text = label + drawText + partnerText;
                    if (inscriptionDraw.waitPosition != 0)
                        text = text + waitText;
                    Spannable wordtoSpan = new SpannableString(text);
                    wordtoSpan.setSpan(new ForegroundColorSpan(colorBlue), 0, label.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);//Selectionne l'intervalle de debut de la chaine
                    // The end index drops one character so the trailing space of drawText keeps the
                    // default color. With a partner, drawText ends in the "with" word plus a space, so
                    // that word takes the draw color. Example: "Double : " (9) and "DX " (3) give
                    // a span over 9..11, covering only "DX".
                    wordtoSpan.setSpan(new ForegroundColorSpan(colorDraw), label.length(), label.length() + drawText.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // The partner span starts right after drawText's last space, so it covers only
                    // the partner text or the partner-search wording.
                    wordtoSpan.setSpan(new ForegroundColorSpan(colorBlue), label.length() + drawText.length(), label.length() + drawText.length() + partnerText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    if (inscriptionDraw.waitPosition != 0)
                        wordtoSpan.setSpan(new ForegroundColorSpan(colorRed), label.length() + drawText.length() + partnerText.length(), text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    doubleInscriptionView.setText(wordtoSpan);

                    doubleInscriptionView.setOnClickListener(onClickListener);

                    if (inscriptionDraw.place != null) {
                        doubleConvocView.setVisibility(View.VISIBLE);
                        doubleConvocView.setText(ss);
                        doubleConvocView.setOnClickListener(onClickListener);
                    }
                } else {
                    // This row takes every discipline id not matched by the single and double
                    // checks.
                    mixedInscriptionView.setVisibility(View.VISIBLE);

                    String label = getString(R.string.match_mixed) + " : ";
                    String drawText = inscriptionDraw.draw.name.toUpperCase() + " ";

                    String partnerText;
                    if (inscriptionDraw.member == null) {
                        partnerText = getString(R.string.global_in).toLowerCase() + " " + getString(R.string.inscription_search_partner).toLowerCase();
                    } else {
                        drawText = drawText + getString(R.string.global_with).toLowerCase() + " ";
                        partnerText = inscriptionDraw.member.displayName();
                    }
                    String waitText = " (" + inscriptionDraw.waitPosition + " " + getString(R.string.inscription_draw_waiting_list) + ")";

                    String text = label + drawText + partnerText;
                    if (inscriptionDraw.waitPosition != 0)
                        text = text + waitText;
                    Spannable wordtoSpan = new SpannableString(text);
                    wordtoSpan.setSpan(new ForegroundColorSpan(colorBlue), 0, label.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);//Selectionne l'intervalle de debut de la chaine
                    // Same rule as the double row: the -1 leaves the last space of drawText uncolored.
                    wordtoSpan.setSpan(new ForegroundColorSpan(colorDraw), label.length(), label.length() + drawText.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    wordtoSpan.setSpan(new ForegroundColorSpan(colorBlue), label.length() + drawText.length(), label.length() + drawText.length() + partnerText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    if (inscriptionDraw.waitPosition != 0)
                        wordtoSpan.setSpan(new ForegroundColorSpan(colorRed), label.length() + drawText.length() + partnerText.length(), text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    mixedInscriptionView.setText(wordtoSpan);

                    mixedInscriptionView.setOnClickListener(onClickListener);

                    if (inscriptionDraw.place != null) {
                        mixedConvocView.setVisibility(View.VISIBLE);
                        mixedConvocView.setText(ss);
                        mixedConvocView.setOnClickListener(onClickListener);
                    }
                }
            }

            // Checked after the loop so private convocations hide all three convocation lines,
            // whatever the loop set. The registration lines stay visible.
            if (event.publicConvoc == PaymentResultCodes.CONVOCATIONS_PRIVATE) {
                mixedConvocView.setVisibility(View.GONE);
                doubleConvocView.setVisibility(View.GONE);
                singleConvocView.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * Keeps only prices whose value is above zero, in their original order. A null list gives an
	 * empty list.
	 */
	private List<NamedValue> filterPrices(List<NamedValue> prices){
		List<NamedValue> res = new ArrayList<>();
		if(prices != null){
			for(NamedValue price : prices){
				if(price.value > 0){
					res.add(price);
				}
			}
		}
		return res;
	}

	/**
	 * Receives a Tournament posted on the client. The field is replaced even when the fragment has
	 * no activity, so the next onCreateView shows the newer data.
	 */
	@Subscribe
	public void refreshEvent(Tournament event){
		this.event = event;
		Activity activity = getActivity();
		if (activity == null)
			return;
		// The handler may be called off the main thread, and the views may only be changed on the
		// UI thread, so showEvent is posted there.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(event != null) {
					// An IllegalStateException (for example from getString once the fragment is
					// detached) or a NullPointerException (for example views not yet bound) skips
					// this refresh without crashing.
					try{
						showEvent();
					} catch (IllegalStateException | NullPointerException e){

					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the register(this) call in the constructor.
		ClientHolder.INSTANCE.getClient().unregister(this);
	}

}

/*
 * Shows the live state of one tournament the user is entered in: the registration status, the
 * price still owed, the draws entered with their convocations, a list of upcoming matches and a
 * button to score the user's own match. EventInProcessFragment is built through newInstance,
 * subscribes to an Otto bus from its constructor until onDestroy, and redraws everything through
 * updateViews. That redraw runs when the view is created and again whenever a Tournament or an
 * ItemList arrives on the bus. updateViews calls updateDrawButtons and then asks the API for the
 * match to score, which fills scoredMatch for the score button.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.events.DrawResultActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.events.MyTournamentActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.events.ScoreMatch;
import inscription.badnet.iclick.com.badnetinscription.adapter.EventAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionData;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionDraw;
import inscription.badnet.iclick.com.badnetinscription.model.Match2;
import inscription.badnet.iclick.com.badnetinscription.model.NextMatchInfo;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.MatchRef;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.IconTextView;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;
import inscription.badnet.iclick.com.badnetinscription.utils.client.message.ItemList;

import java.util.List;

import retrofit2.Call;

/**
 * Fragment whose fields are filled by newInstance and by bus events, not by the arguments Bundle;
 * only event is carried across recreation, through Session temp storage.
 */
public class EventInProcessFragment extends KeyboardFragment {

	/**
	 * Replaced by refreshEvent and restored in onCreateView; updateViews draws nothing while it is
	 * null.
	 */
	private Tournament event;
	/**
	 * May be null, in which case status comes from event.isRegistered and no draw lines are shown.
	 */
	private InscriptionData inscription;
	/**
	 * Shared with the adapter and replaced wholesale by refreshLiveEvent; a null list leaves the
	 * list visibility to event.isLiveUpdate alone.
	 */
	private List<NextMatchInfo> entries;
	private TextView maxPlayerText;
	private TextView priceText;
	private IconTextView statusText;
	private RelativeLayout inscriptionLayout;
	private TextView doubleConvocText;
	private TextView singleConvocText;
	private TextView mixedConvocText;
	private TextView singleInscriptionText;
	private TextView doubleInscriptionText;
	private TextView mixedInscriptionText;
	private ListView matchList;
	private TextView noLiveText;
	private EventAdapter adapter;

    private Button scoreMatchButton;
    /**
     * Filled only by the getMatchToScore response; it stays null when the response body is empty,
     * and is then serialized as such by the button.
     */
    private Match2 scoredMatch;

	/**
	 * The register(this) call here is matched by unregister(this) in onDestroy(); keep the two paired.
	 */
	public EventInProcessFragment() {
		// Registering here, before any view exists, means bus events can arrive before
		// onCreateView; the handlers then either return because there is no activity or let the
		// update fail inside their catch.
		ClientHolder.INSTANCE.getClient().register(this);
	}

	/**
	 * Fields are assigned directly on the new instance, so after the system recreates the fragment
	 * only event comes back (see onSaveInstanceState); inscription and entries are not saved.
	 */
	public static EventInProcessFragment newInstance(Tournament event, InscriptionData inscription, List<NextMatchInfo> entries) {
		EventInProcessFragment eventInProcessFragment = new EventInProcessFragment();
		eventInProcessFragment.event = event;
		eventInProcessFragment.inscription = inscription;
		eventInProcessFragment.entries = entries;
		return eventInProcessFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putTempObject returns an int key for the stored event, keyed by this class name;
		// onCreateView passes the same key and class name to takeTempObject to get it back.
		outState.putInt("event", Session.INSTANCE.putTempObject(event, getClass().toString()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container, as Fragment.onCreateView expects; the host
		// attaches it.
		View rootView = inflater.inflate(R.layout.fragment_event_info_in_process, container, false);

		maxPlayerText = (TextView) rootView.findViewById(R.id.event_max_player);
		priceText = (TextView) rootView.findViewById(R.id.price);
		noLiveText = (TextView) rootView.findViewById(R.id.no_live_tv);

		inscriptionLayout = (RelativeLayout) rootView.findViewById(R.id.relative_inscription);
		statusText = (IconTextView) rootView.findViewById(R.id.status);

		singleConvocText = (TextView) rootView.findViewById(R.id.single_convoc);
		doubleConvocText = (TextView) rootView.findViewById(R.id.double_convoc);
		mixedConvocText = (TextView) rootView.findViewById(R.id.mixed_convoc);
		singleInscriptionText = (TextView) rootView.findViewById(R.id.single_inscription);
		doubleInscriptionText = (TextView) rootView.findViewById(R.id.double_inscription);
		mixedInscriptionText = (TextView) rootView.findViewById(R.id.mixed_inscription);
		matchList = (ListView) rootView.findViewById(R.id.list_view);

        scoreMatchButton = (Button) rootView.findViewById(R.id.button_score_match);
        // Hidden until the getMatchToScore call issued from updateViews answers.
        scoreMatchButton.setVisibility(View.GONE);
        scoreMatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match and the event go to ScoreMatch as Gson JSON strings under "match" and
                // "event"; when no match was returned the "match" extra is the JSON for null.
                Intent scoreMatchIntent = new Intent(getActivity(), ScoreMatch.class);
                Gson gson = new Gson();
                String json = gson.toJson(scoredMatch);
                String eventJson = gson.toJson(event);
                scoreMatchIntent.putExtra("match", json);
                scoreMatchIntent.putExtra("event", eventJson);
                startActivity(scoreMatchIntent);
            }
        });

		// Starting colour only; updateViews sets the final colour for each status.
		statusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange));
		statusText.setTextSize(getResources().getDimension(R.dimen.size_little));

		// The adapter is built on the list held at this moment; later lists reach it through
		// setEvents in updateViews.
		adapter = new EventAdapter(getContext(), entries);

		matchList.setAdapter(adapter);

		// A value of -1 means nothing was saved; the restore must come before updateViews, which
		// returns at once while event is null.
		if (savedInstanceState != null && savedInstanceState.getInt("event", -1) != -1) {
			event = (Tournament) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("event"));
		}

		matchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks are ignored while there are no entries, so position is only read from a
				// non-empty list.
				if (entries == null || entries.size() == 0) {
					return;
				}
				Intent eventInProcess = new Intent(getActivity(), MyTournamentActivity.class);
				Gson gson = new Gson();
				NextMatchInfo data = entries.get(position);
				eventInProcess.putExtra("event", gson.toJson(event));
				// The sporthall id is only added when this entry still has a next match, so
				// MyTournamentActivity may receive the event without one.
				if (data.nextMatch != null) {
					eventInProcess.putExtra("sporthall", data.nextMatch.sporthall.id);
				}
				// CLEAR_TOP with SINGLE_TOP brings back an existing MyTournamentActivity in the
				// task instead of stacking a new copy.
				eventInProcess.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(eventInProcess);
			}
		});

		updateViews();

		return rootView;
	}

	/**
	 * Redraws all views from event, entries and inscription, then starts a new getMatchToScore
	 * request; each call sends one request, so every bus refresh also refreshes the score button.
	 */
	private void updateViews() {
		if (event == null) {
			return;
		}

		// This first choice is overridden below whenever entries is non-null: one entry with a
		// next match shows the list even when isLiveUpdate is false.
		if (event.isLiveUpdate) {
			noLiveText.setVisibility(View.GONE);
			matchList.setVisibility(View.VISIBLE);
		} else {
			noLiveText.setVisibility(View.VISIBLE);
			matchList.setVisibility(View.GONE);
		}
		if (entries != null) {
			// The live part is over once no entry has a next match left
			boolean empty = true;
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).nextMatch != null) {
					empty = false;
					break;
				}
			}
			// When no entry has a next match, the end-of-live text replaces the list; the adapter
			// is only notified, not given the list.
			if(empty) {
				noLiveText.setVisibility(View.VISIBLE);
				matchList.setVisibility(View.GONE);
				noLiveText.setText(getString(R.string.event_live_end));
				adapter.notifyDataSetChanged();
			}else{
				noLiveText.setVisibility(View.GONE);
				matchList.setVisibility(View.VISIBLE);
				adapter.setEvents(entries);
			}
		}

		// Example: nbPlayers 12 and maxPlayer 32 give the label, then "12/32"; the label and "/32"
		// are coloured while "12" keeps the default colour.
		int fontOrange = ContextCompat.getColor(getActivity(), R.color.fontBlueClear);
		String playerString = getString(R.string.global_players) + " : ";
		String maxPlayers = "/" + String.valueOf(event.maxPlayer);
		String nbPlayers = String.valueOf(event.nbPlayers);
		// A maxPlayer of 0 hides the line entirely instead of showing "12/0".
		if (event.maxPlayer != 0) {
			SpannableString spannableEventSize = new SpannableString(playerString + nbPlayers + maxPlayers);
			spannableEventSize.setSpan(new ForegroundColorSpan(fontOrange), 0, playerString.length(), spannableEventSize
					.SPAN_INCLUSIVE_INCLUSIVE);
			spannableEventSize.setSpan(new ForegroundColorSpan(fontOrange), playerString.length() +
					nbPlayers.length(), playerString.length() + nbPlayers.length() + maxPlayers.length(), spannableEventSize
					.SPAN_INCLUSIVE_INCLUSIVE);
			maxPlayerText.setText(spannableEventSize);
			maxPlayerText.setVisibility(View.VISIBLE);
		} else {
			maxPlayerText.setVisibility(View.GONE);
		}

		// Reset before the branches so that a refresh coming after a not-registered state shows
		// the layout and status again unless the new state hides them.
		inscriptionLayout.setVisibility(View.VISIBLE);
		statusText.setText("");

		if (inscription != null) {
			float inscriptionPrice = inscription.price;
			// Remaining amount is price minus paid, shown divided by 100 as a float: price 2000
			// and paid 500 give 1500, printed "15.0 €" in red.
			float inscriptionAmount = inscriptionPrice - inscription.paid;
			if (inscriptionAmount > 0) {
				priceText.setText(inscriptionAmount / 100 + " €");
				priceText.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
			} else if (inscriptionAmount < 0) {
				priceText.setText(inscriptionAmount / 100 + " €");
				priceText.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
			}else {
				// Fully paid shows the full price instead of zero, e.g. "20.0 €" in green.
				priceText.setText(inscriptionPrice / 100 + " €");
				priceText.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
			}
			if (inscription.status == PaymentResultCodes.INSCRIPTION_NOT_REGISTERED) {
				statusText.setText(getString(R.string.inscription_state_not_registered));
				statusText.setIconText(getString(R.string.ic_warning));
				statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow));
				priceText.setVisibility(View.GONE);
				inscriptionLayout.setVisibility(View.GONE);
			} else if (inscription.status == PaymentResultCodes.INSCRIPTION_VALIDATED) {
				// A validated registration with no draws is checked against the event's judge list
				// before being shown as a deleted registration.
				if (inscription.inscriptionDraws == null || inscription.inscriptionDraws.size() == 0) {
					// Without draws, the user may still take part as a judge of the event
					boolean isJudging = false;
					if (event.judges != null) {
						if(Session.INSTANCE.getUser() != null) {
							for (int i = 0; i < event.judges.size(); i++) {
								// Matches by member id with equals; without a logged-in user or a
								// judge list, isJudging stays false.
								if (event.judges.get(i).member.id.equals(Session.INSTANCE
										.getUser().member.id)) {
									isJudging = true;
									break;
								}
							}
						}
					}
					if (isJudging) {
						statusText.setText(getString(R.string.inscription_state_ja));
						statusText.setIconText(getString(R.string.ic_check));
						statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
						priceText.setVisibility(View.INVISIBLE);
					} else {
						statusText.setText(getString(R.string.inscription_state_validated_but_deleted));
						statusText.setIconText(getString(R.string.ic_warning));
						statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
						priceText.setVisibility(View.VISIBLE);
					}
				} else {
					statusText.setText(getString(R.string.inscription_state_validated));
					statusText.setIconText(getString(R.string.ic_check));
					statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
					priceText.setVisibility(View.VISIBLE);
				}
			} else if (inscription.status == PaymentResultCodes.INSCRIPTION_WAIT_ORGA) {
				statusText.setText(getString(R.string.inscription_state_wait_orga));
				statusText.setIconText(getString(R.string.ic_sablier));
				statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
				priceText.setVisibility(View.VISIBLE);
			} else if(inscription.status == PaymentResultCodes.INSCRIPTION_WAIT_CLUB){
				statusText.setText(getString(R.string.inscription_state_wait_club));
				statusText.setIconText(getString(R.string.ic_time));
				statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
				priceText.setVisibility(View.VISIBLE);
			}else{
				statusText.setText(getString(R.string.inscription_state_prepared));
				statusText.setIconText(getString(R.string.ic_sablier));
				statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
				priceText.setVisibility(View.VISIBLE);
			}
			// A zero price hides the price whatever visibility the status branch above set, while
			// keeping its space in the layout.
			if (inscription.price == 0) {
				priceText.setVisibility(View.INVISIBLE);
			}
		} else {
			// With no inscription object, the status comes from the event's isRegistered code and
			// no price is shown.
			priceText.setVisibility(View.GONE);
			if (event.isRegistered == PaymentResultCodes.INSCRIPTION_NOT_REGISTERED) {
				statusText.setText(getString(R.string.inscription_state_not_registered));
				statusText.setIconText(getString(R.string.ic_warning));
				inscriptionLayout.setVisibility(View.GONE);
				statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow));
			} else if (event.isRegistered == PaymentResultCodes.INSCRIPTION_VALIDATED) {
				statusText.setText(getString(R.string.inscription_state_validated));
				statusText.setIconText(getString(R.string.ic_check));
				statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
			} else if (event.isRegistered == PaymentResultCodes.INSCRIPTION_WAIT_ORGA) {
				statusText.setText(getString(R.string.inscription_state_wait_orga));
				statusText.setIconText(getString(R.string.ic_sablier));
				statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
			} else if(event.isRegistered == PaymentResultCodes.INSCRIPTION_WAIT_CLUB){
				statusText.setText(getString(R.string.inscription_state_wait_club));
				statusText.setIconText(getString(R.string.ic_sablier));
				statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
			}else{
				statusText.setText(getString(R.string.inscription_state_prepared));
				statusText.setIconText(getString(R.string.ic_sablier));
				statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
			}
		}
		// Draw lines depend on inscription and event, both already checked above.
		updateDrawButtons();


        retrofit2.Callback<MatchRef> returnSporthalListener = new retrofit2.Callback<MatchRef>() {
            @Override
            public void onResponse(retrofit2.Call<MatchRef> call, retrofit2.Response<MatchRef> response2) {
                // An empty body still shows the button, with the generic label and no match; e.g.
                // match number 12 instead gives "SCORER MON MATCH (N°12)".
                MatchRef matchRef = response2.body();
                if (matchRef == null) {
                    scoreMatchButton.setVisibility(View.VISIBLE);
                    scoreMatchButton.setText("SCORER MON MATCH");
                    scoredMatch = null;
                } else {
                    Match2 match = matchRef.match;
                    scoredMatch = match;
                    scoreMatchButton.setVisibility(View.VISIBLE);
                    scoreMatchButton.setText("SCORER MON MATCH (N°" + match.number + ")");
                }
            }
            @Override
            public void onFailure(retrofit2.Call<MatchRef> call, Throwable t) {
                // A failed request hides the button even if an earlier response had shown it.
                scoreMatchButton.setVisibility(View.GONE);
            }
        };

        Call<MatchRef> callSporthall = ApiService.INSTANCE.getApi().getMatchToScore(event.id);
        callSporthall.enqueue(returnSporthalListener);
	}

	/**
	 * Rebuilds the single, double and mixed lines from inscription.inscriptionDraws; each
	 * discipline has one text pair, so a later draw of the same discipline overwrites an earlier
	 * one.
	 */
	private void updateDrawButtons() {

		// All six views are hidden first so a refresh that drops a draw leaves no stale line
		// visible.
		singleConvocText.setVisibility(View.GONE);
		doubleConvocText.setVisibility(View.GONE);
		mixedConvocText.setVisibility(View.GONE);
		singleInscriptionText.setVisibility(View.GONE);
		doubleInscriptionText.setVisibility(View.GONE);
		mixedInscriptionText.setVisibility(View.GONE);

		if (inscription == null) {
			singleConvocText.setVisibility(View.GONE);
			doubleConvocText.setVisibility(View.GONE);
			mixedConvocText.setVisibility(View.GONE);
			singleInscriptionText.setVisibility(View.GONE);
			doubleInscriptionText.setVisibility(View.GONE);
			mixedInscriptionText.setVisibility(View.GONE);
		} else {
			int fontOrange = ContextCompat.getColor(getActivity(), R.color.fontBlueClear);
			int fontWhite = ContextCompat.getColor(getActivity(), R.color.white);
			int fontRed = ContextCompat.getColor(getActivity(), R.color.red);

			// The null check sits in the loop condition, so an inscription with a null draw list
			// shows no lines.
			for (int i = 0; inscription.inscriptionDraws != null && i < inscription.inscriptionDraws.size(); i++) {
				final InscriptionDraw inscriptionDraw = inscription.inscriptionDraws.get(i);
				int drawType = inscriptionDraw.draw.discipline.id;
				String convocString;
				SpannableString spannableConvoc = null;
				// The convocation text is only built when the draw has a place; otherwise the
				// convocation view of that discipline stays hidden.
				if (inscriptionDraw.place != null) {
					String convocHour = DateUtils.formatHourMinute(inscriptionDraw.date);
					String convocDate = DateUtils.formatDayMonth(inscriptionDraw.date);
					spannableConvoc = AppUtils.buildConvocationText(inscriptionDraw.place, convocHour, convocDate, getActivity());
				}
				View.OnClickListener drawClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks do nothing unless the event's draws are public; the event goes
						// through KeyValueStore and the draw as a JSON extra.
						if (event.publicDraws == PaymentResultCodes.DRAWS_PUBLIC) {
							Intent myEvent = new Intent(getActivity(), DrawResultActivity.class);
							Gson gson = new Gson();
							KeyValueStore.getInstance().put("event", gson.toJson(event));
							myEvent.putExtra("draw", gson.toJson(inscriptionDraw.draw));
							myEvent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(myEvent);
						}
					}
				};

				if (drawType == PaymentResultCodes.DISCIPLINE_SINGLE_MEN
						|| drawType == PaymentResultCodes.DISCIPLINE_SINGLE_OPEN
						|| drawType == PaymentResultCodes.DISCIPLINE_SINGLE_WOMEN) {
						singleInscriptionText.setVisibility(View.VISIBLE);
						convocString = getString(R.string.match_single) + " : ";
						String drawSingle1 = inscriptionDraw.draw.name.toUpperCase();
						// Built even when unused; it is only appended and coloured when
						// waitPosition is not 0, a 0 meaning the entry is not on the waiting list.
						String waitingPosition = " (" + inscriptionDraw.waitPosition + " " + getString(R.string.inscription_draw_waiting_list) + ")";
						String fullString = convocString + drawSingle1;
						if (inscriptionDraw.waitPosition != 0) {
							fullString += waitingPosition;
						}
						SpannableString spannableString = new SpannableString(fullString);
						spannableString.setSpan(new ForegroundColorSpan(fontOrange), 0, convocString.length(),
								spannableString.SPAN_INCLUSIVE_INCLUSIVE);
						// Spans follow the concatenation order: with a prefix of length 9 and draw
						// name "A1", the prefix covers 0 to 9, the name 9 to 11, and the waiting
						// text starts at 11.
						spannableString.setSpan(new ForegroundColorSpan(fontWhite), convocString.length(),
								convocString.length() + drawSingle1.length(), spannableString.SPAN_INCLUSIVE_INCLUSIVE);
						if (inscriptionDraw.waitPosition != 0) {
							spannableString.setSpan(new ForegroundColorSpan(fontRed), convocString.length() +
											drawSingle1.length(),
									convocString.length() + drawSingle1.length() + waitingPosition.length(),
									spannableString.SPAN_INCLUSIVE_INCLUSIVE);
						}
						singleInscriptionText.setText(spannableString);
						if (inscriptionDraw.place != null) {
							singleConvocText.setVisibility(View.VISIBLE);
							singleConvocText.setText(spannableConvoc);
							singleConvocText.setOnClickListener(drawClickListener);
						}
						singleInscriptionText.setOnClickListener(drawClickListener);
				} else if (drawType == PaymentResultCodes.DISCIPLINE_DOUBLE_WOMEN
						|| drawType == PaymentResultCodes.DISCIPLINE_DOUBLE_MEN) {
						doubleInscriptionText.setVisibility(View.VISIBLE);
						convocString = getString(R.string.match_double) + " : ";
						// The trailing space separates the draw name from the partner part; the
						// white span below stops one short of it.
						String drawDouble1 = inscriptionDraw.draw.name.toUpperCase() + " ";
						String drawDouble2;
						// Without a partner member the line says the user is searching for one;
						// with one, the "with" word is appended to the first part so it takes the
						// white colour.
						if (inscriptionDraw.member == null) {
							drawDouble2 = getString(R.string.global_in).toLowerCase() + " " + getString(R.string.inscription_search_partner).toLowerCase();
						} else {
							drawDouble1 += getString(R.string.global_with).toLowerCase() + " ";
							drawDouble2 = inscriptionDraw.member.displayName();
						}
						String waitingPosition2 = " (" + inscriptionDraw.waitPosition + " " + getString(R.string.inscription_draw_waiting_list) + ")";
						String fullString = convocString + drawDouble1 + drawDouble2;
						if (inscriptionDraw.waitPosition != 0) {
							fullString += waitingPosition2;
						}
						SpannableString spannableString = new SpannableString(fullString);
						spannableString.setSpan(new ForegroundColorSpan(fontOrange), 0, convocString.length(),
								spannableString.SPAN_INCLUSIVE_INCLUSIVE);
						spannableString.setSpan(new ForegroundColorSpan(fontWhite), convocString.length(),
								convocString.length() + drawDouble1.length() - 1, spannableString.SPAN_INCLUSIVE_INCLUSIVE);
						spannableString.setSpan(new ForegroundColorSpan(fontOrange), convocString.length() +
										drawDouble1.length(),
								convocString.length() + drawDouble1.length() + drawDouble2.length(),
								spannableString.SPAN_INCLUSIVE_INCLUSIVE);
						if (inscriptionDraw.waitPosition != 0) {
							// The waiting text is the tail of fullString, so its span simply runs
							// to fullString.length().
							spannableString.setSpan(new ForegroundColorSpan(fontRed), convocString.length() +
											drawDouble1.length() + drawDouble2.length(),
									fullString.length(), spannableString.SPAN_INCLUSIVE_INCLUSIVE);
						}
						doubleInscriptionText.setText(spannableString);
						doubleInscriptionText.setOnClickListener(drawClickListener);
						if (inscriptionDraw.place != null) {
							doubleConvocText.setVisibility(View.VISIBLE);
							doubleConvocText.setText(spannableConvoc);
							doubleConvocText.setOnClickListener(drawClickListener);
						}

				} else {
						mixedInscriptionText.setVisibility(View.VISIBLE);
						convocString = getString(R.string.match_mixed) + " : ";
						String drawMixed1 = inscriptionDraw.draw.name.toUpperCase() + " ";
						String drawMixed2;
						if (inscriptionDraw.member == null) {
							drawMixed2 = getString(R.string.global_in).toLowerCase() + " " + getString(R.string.inscription_search_partner).toLowerCase();
						} else {
							drawMixed1 += getString(R.string.global_with).toLowerCase() + " ";
							drawMixed2 = inscriptionDraw.member.displayName();
						}
						String waitingPosition3 = " (" + inscriptionDraw.waitPosition + " " + getString(R.string.inscription_draw_waiting_list) + ")";
						String fullString = convocString + drawMixed1 + drawMixed2;
						if (inscriptionDraw.waitPosition != 0) {
							fullString += waitingPosition3;
						}
						SpannableString spannableString = new SpannableString(fullString);
						spannableString.setSpan(new ForegroundColorSpan(fontOrange), 0, convocString.length(),
								spannableString.SPAN_INCLUSIVE_INCLUSIVE);
						spannableString.setSpan(new ForegroundColorSpan(fontWhite), convocString.length(),
								convocString.length() + drawMixed1.length() - 1, spannableString.SPAN_INCLUSIVE_INCLUSIVE);
						spannableString.setSpan(new ForegroundColorSpan(fontOrange), convocString.length() +
										drawMixed1.length(),
								convocString.length() + drawMixed1.length() + drawMixed2.length(),
								spannableString.SPAN_INCLUSIVE_INCLUSIVE);
						if (inscriptionDraw.waitPosition != 0) {
							spannableString.setSpan(new ForegroundColorSpan(fontRed), convocString.length() +
											drawMixed1.length() + drawMixed2.length(),
									fullString.length(), spannableString.SPAN_INCLUSIVE_INCLUSIVE);
						}
						mixedInscriptionText.setText(spannableString);
						mixedInscriptionText.setOnClickListener(drawClickListener);
						if (inscriptionDraw.place != null) {
							mixedConvocText.setVisibility(View.VISIBLE);
							mixedConvocText.setText(spannableConvoc);
							mixedConvocText.setOnClickListener(drawClickListener);
						}
				}
			}
			// Private convocations hide all three convocation views after the loop, overriding the
			// visibility set per draw.
			if (event.publicConvoc == PaymentResultCodes.CONVOCATIONS_PRIVATE) {
				mixedConvocText.setVisibility(View.GONE);
				doubleConvocText.setVisibility(View.GONE);
				singleConvocText.setVisibility(View.GONE);
			}
		}
	}

	@Subscribe
	public void refreshEvent(final Tournament event) {
		this.event = event;
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		// Views are only touched on the main thread; an IllegalStateException or
		// NullPointerException during the redraw ends it without reaching the bus.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This is the handler's parameter, so a null event posted on the bus is stored but
				// not drawn.
				if (event != null) {
					try {
						updateViews();
					} catch (IllegalStateException | NullPointerException e) {
					}
				}
			}
		});
	}

	@Subscribe
	public void refreshLiveEvent(final ItemList itemList) {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					entries = itemList.items;
					updateViews();
				} catch (IllegalStateException | NullPointerException e) {
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the register(this) from the constructor.
		ClientHolder.INSTANCE.getClient().unregister(this);
	}
}

/*
 * Shows one tournament. It reads the event from the launching intent's JSON, or from a temporary
 * session slot after recreation, then binds the header, buttons and tabs. Unless the event arrived
 * fully loaded, it fetches the full event from the API before loading the user's inscription and
 * the per-hall live results. updateInscriptionStatus, loadInscription and showResultsButton all
 * write to the same register button and explanation text, so whichever runs last decides what the
 * user sees. The inner pager adapter rebuilds its fragments from the shared fields event,
 * inscription and liveResults each time refreshPages runs.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.payment.PaymentActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.registration.RegistrationActivity;
import inscription.badnet.iclick.com.badnetinscription.fragments.event.EventCommentFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.event.EventInProcessFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.event.EventInfoFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.event.EventReviewsFragment;
import inscription.badnet.iclick.com.badnetinscription.fragments.event.SportsHallFragment;
import inscription.badnet.iclick.com.badnetinscription.model.Association;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionData;
import inscription.badnet.iclick.com.badnetinscription.model.NextMatchInfo;
import inscription.badnet.iclick.com.badnetinscription.model.RankHolder;
import inscription.badnet.iclick.com.badnetinscription.model.Ranking;
import inscription.badnet.iclick.com.badnetinscription.model.SportHall;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model2.EventLiveRef;
import inscription.badnet.iclick.com.badnetinscription.model2.EventRef;
import inscription.badnet.iclick.com.badnetinscription.model2.InscriptionRef;
import inscription.badnet.iclick.com.badnetinscription.model2.ResultRef;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ImageLoader;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyValueStore;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;
import inscription.badnet.iclick.com.badnetinscription.utils.client.message.ItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Affiche la page d'informations de l'évènement sélectionné.
 */
public class EventActivity extends BaseActivity {

	private ImageView partnerImage;
	private Button detailButton;
	private Tournament event;
	private ButtonIcon favButton;
	private InscriptionData inscription;
	private Button registerButton;
	private Button buvetteButton;
	private Button paymentButton;
	private Button participantsButton;
	private TextView registrationExplanation;
	private TextView organizerText;
	private TextView eventTitle;
	private RelativeLayout mainLayout;
	/**
	 * Set while a favourite add or remove call is in flight; toggleFavorite ignores clicks until
	 * that call's callback clears it.
	 */
	private boolean favoriteRequestPending;
	/**
	 * Local favourite state, read from the session list in onCreate and flipped only after the
	 * server confirms a change; on failure the star colour is restored from it.
	 */
	private boolean isFavorite;
	private LinearLayout buttonLayout;
	private LinearLayout firstButtonLayout;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Gson gson = new Gson();
		// Only an integer key goes into the bundle, while the event object is parked in the
		// session under this class's name. onCreate takes it back with the same name and key, so
		// both calls must use the same tag string.
		savedInstanceState.putInt("eventid", Session.INSTANCE.putTempObject(event, this.getClass().toString()));
		// Saved so that a recreated activity with complete data does not fetch the event again.
		savedInstanceState.putBoolean("fullyloaded", fullyLoaded);
	}

	/**
	 * Becomes true once showResultsButton finds draws or a finished event, and nothing sets it
	 * back to false. From then on showInfoMessage stops disabling the register button, and
	 * onActivityResult skips updateInscriptionStatus.
	 */
	boolean resultsAvailable;

	private ViewPager pager;
	private EventPagerAdapter pagerAdapter;

	private ArrayList<String> pageTitles;

	/**
	 * True when event holds the complete server data rather than a summary. It decides whether
	 * onCreate fetches the event and whether onResume loads live results.
	 */
	boolean fullyLoaded;
	/**
	 * Tab count: at least 2 (infos and reviews), plus one when the place has halls and one when
	 * the event has a comment.
	 */
	private int pageCount;
	/**
	 * Computed once in onCreate from the event; reloading event later does not recompute it.
	 */
	private int eventPhase;
	/**
	 * Tab positions assigned by buildPageTitles only when those tabs exist; getItem compares
	 * positions against sporthallsPageIndex.
	 */
	private int sporthallsPageIndex;
	private int commentsPageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);

		setTitle("");
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView toolbarTitle = (TextView) myToolbar.findViewById(R.id.toolbar_title);
		
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		
		setSupportActionBar(myToolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		

		Gson gson = new Gson();

		fullyLoaded = false;

		// A fresh launch reads the event as JSON from the intent extra. A recreated activity takes
		// it back from the session slot filled in onSaveInstanceState.
		if (savedInstanceState == null) {
			event = gson.fromJson(getIntent().getStringExtra("event"), Tournament.class);
			fullyLoaded = getIntent().getBooleanExtra("isfullyloaded", false);
		} else {
			event = (Tournament) Session.INSTANCE.takeTempObject(this.getClass().toString(), savedInstanceState.getInt("eventid"));
			fullyLoaded = savedInstanceState.getBoolean("fullyloaded");
		}

		// With no event from either source there is nothing to show, so the activity closes; all
		// later code assumes event is non-null.
		if (event == null) {
			finish();
			return;
		}

		// The phase drives the first tab's fragment, the results button label and whether live
		// results are loaded.
		eventPhase = DateUtils.getPhaseStatus(event);

		if( myToolbar != null ){
			setSupportActionBar(myToolbar);
		}
		
		toolbarTitle.setText(getString(R.string.infos_title));


		// Views
		firstButtonLayout = findViewById(R.id.layout_button_first);
		buttonLayout = findViewById(R.id.layout_button);
		eventTitle = findViewById(R.id.event_title);
		registrationExplanation = findViewById(R.id.registration_explanation);

		organizerText = findViewById(R.id.event_organizer);
		registerButton = findViewById(R.id.register_button);
		detailButton = findViewById(R.id.detail_button);
		buvetteButton = findViewById(R.id.button_buvette);
		paymentButton = findViewById(R.id.payment_button);
		participantsButton = findViewById(R.id.participants_button);
		favButton = findViewById(R.id.fav_button);
		mainLayout = findViewById(R.id.main_relative);
		partnerImage = findViewById(R.id.partner_image);

		pager = findViewById(R.id.pager);

		// The adapter exists before the first bindEvent, so buildPageTitles can refresh it at
		// once.
		pagerAdapter = new EventPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		tabLayout.setupWithViewPager(pager);

		// An empty message also disables the register button until a later step enables it; the
		// next line then hides the empty explanation.
		showInfoMessage("");
		registrationExplanation.setVisibility(View.GONE);
		partnerImage.setVisibility(View.GONE);
		buvetteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(EventActivity.this, BuvetteActivity.class);
				Gson gson = new Gson();
				KeyValueStore.getInstance().put("event",gson.toJson(event));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		// If we already have the entire event, don't bother to fetch anything.
		if (fullyLoaded) {
			bindEvent(event);
			// Every bind of a new event object is followed by posting it through the shared
			// client, here and after each reload.
			ClientHolder.INSTANCE.getClient().post(event);

			// No registration possible if there are no draws
			if (event.draws.size() == 0) {
				showInfoMessage(getString(R.string.event_no_draws));
			} else {
				// Update the layout if a club is selected
				if (Session.INSTANCE.getSelectedClub() != null)
					updateInscriptionStatus();
			}
		} else{

			// Else, load the rest of the data from the online server.
			// Use the partially loaded data in the meantime.
			bindEvent(event);

			// The partial event is already bound, so the title and organizer show while the full
			// event loads behind a progress dialog.
			LoadingDialog.INSTANCE.showProgress(mainLayout, EventActivity.this,
					getString(R.string.wait_load_event_infos));
			ApiService.INSTANCE.getApi().getEvent(event.id).enqueue(new Callback<EventRef>() {
				@Override
				public void onResponse(Call<EventRef> call, Response<EventRef> response) {
					LoadingDialog.INSTANCE.hideProgress();
					if (response.isSuccessful()) {

						// The response replaces the partial event. Inscription and live results
						// are loaded only afterwards so that they read the full data, for example
						// the hall list.
						fullyLoaded = true;
						event = response.body().event;
						bindEvent(event);
						ClientHolder.INSTANCE.getClient().post(event);

						loadInscription();
						loadLiveResults();

						// No registration possible if there are no draws
						if (event.draws.size() == 0) {
							showInfoMessage(getString(R.string.event_no_draws));
						} else {
							updateInscriptionStatus();
						}
					}
				}

				@Override
				public void onFailure(Call<EventRef> call, Throwable t) {
					LoadingDialog.INSTANCE.hideProgress();
				}
			});
		}

		// With no selected club but a logged-in user, the user's ranking is fetched by licence and
		// stored as the selected club before eligibility is checked. updateInscriptionStatus
		// compares that ranking with the event's points and ranking limits. Otherwise eligibility
		// is checked straight away with whatever club is set, possibly none.
		if( Session.INSTANCE.getSelectedClub() == null && Session.INSTANCE.getUser() != null ) {
			ApiService.INSTANCE.getApi().getRank(Session.INSTANCE.getUser().member.licence).enqueue(new Callback<RankHolder>() {
				@Override
				public void onResponse(Call<RankHolder> call, Response<RankHolder> response) {
					if (response.isSuccessful()) {
						Session.INSTANCE.setSelectedClub(response.body().rank);
						ClientHolder.INSTANCE.getClient().post(response.body().rank);
						updateInscriptionStatus();
					}
				}

				@Override
				public void onFailure(Call<RankHolder> call, Throwable t) {

				}
			});
		}else {
				updateInscriptionStatus();
		}

		// Désactivé tant que l'inscription n'est pas chargée
		paymentButton.setEnabled(false);
		paymentButton.setAlpha(0.5f);



		// The payment button stays disabled until loadInscription finds an online-payable
		// inscription with paid below price. The event and inscription then travel to the payment
		// screen through KeyValueStore.
		paymentButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(EventActivity.this, PaymentActivity.class);
							Gson gson = new Gson();
							KeyValueStore store = KeyValueStore.getInstance();
							store.put("event", gson.toJson(event));
							store.put("inscription", gson.toJson(inscription));
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
				});


		participantsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(EventActivity.this, ParticipantsActivity.class);
				Gson gson = new Gson();
				KeyValueStore.getInstance().put("event",gson.toJson(event));
				startActivity(intent);
			}
		});

		// The detail button starts disabled with a click listener that does nothing. Only
		// enableDetailButton, called below once the deadline has passed, gives it a target.
		disableDetailButton();
		// Compétition terminée ou date limite d'inscription dépassée
		long now = new Date().getTime();

		// Event dates are in seconds and are multiplied by 1000 to compare with the millisecond
		// clock. The 1000L keeps the product in long arithmetic even for int fields; for example
		// 1700000000 s becomes 1700000000000 ms.
		if(now > event.lastDay * 1000L) {
			showInfoMessage(getString(R.string.event_inscription_no_past));
		}

		// Past the deadline the detail button opens the user's matches. The deadline message is
		// skipped while the event is in progress, because updateInscriptionStatus shows the
		// in-progress text then.
		if (event.deadline * 1000L < now){
			enableDetailButton();
			if( eventPhase != PaymentResultCodes.PHASE_IN_PROGRESS )
				showInfoMessage(getString(R.string.event_inscription_no_deadline));
		}

		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFavorite();
			}
		});

		// The star colour mirrors whether the session's event list already contains this event.
		if (Session.INSTANCE.containsEvent(event)) {
			isFavorite = true;
			favButton.setTextColor(ContextCompat.getColor(this, R.color.yellow));
		} else {
			isFavorite = false;
			favButton.setTextColor(ContextCompat.getColor(this, R.color.blackHeader));
		}

		// Stays disabled until loadInscription answers. That answer either re-enables it or, for a
		// registered user who has not starred the event, turns it into a green check.
		favButton.setEnabled(false);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
			}
	
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			
			}
	
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Si on vient de la page des avis
		if (requestCode == EventReviewsFragment.requestCode ) {
			if (resultCode == RESULT_OK) {
				ApiService.INSTANCE.getApi().getEvent(event.id).enqueue(new Callback<EventRef>() {
					@Override
					public void onResponse(Call<EventRef> call, Response<EventRef> response) {
						LoadingDialog.INSTANCE.hideProgress();
						if (response.isSuccessful()) {

							fullyLoaded = true;
							event = response.body().event;
							bindEvent(event);
							ClientHolder.INSTANCE.getClient().post(event);

							// No registration possible if there are no draws
							if (event.draws.size() == 0) {
								showInfoMessage(getString(R.string.event_no_draws));
							} else {
								// Eligibility is recomputed only when a club is selected and
								// results are not already shown, so an earlier results button is
								// not replaced.
								if( Session.INSTANCE.getSelectedClub() != null ){
									if(!resultsAvailable )
										updateInscriptionStatus();
								}
							}
						}
					}

					@Override
					public void onFailure(Call<EventRef> call, Throwable t) {
						LoadingDialog.INSTANCE.hideProgress();
					}
				});
			}
		}
	}

	private ArrayList liveResults;
	private int loadedLiveCount = 0;

	/**
	 * Runs only for an in-progress event with live updates and at least one hall, sending one
	 * request per hall in parallel. Each successful answer is appended and counted. When the count
	 * equals the number of halls, the list is sorted and posted once as an ItemList. If any hall's
	 * request fails or returns an error, the count stays short and nothing is posted for that
	 * call.
	 */
	private void loadLiveResults() {
		if ( eventPhase != PaymentResultCodes.PHASE_IN_PROGRESS )
			return;

		if (event.isLiveUpdate && event.place != null && event.place.halls != null) {
			if ( event.place.halls.size() > 0) {

				// Each call starts a fresh list and counter before the requests are sent.
				liveResults = new ArrayList();
				loadedLiveCount = 0;

				// On parcours les terrains
				for (int i = 0; i < event.place.halls.size(); i++) {

					SportHall sportHall = event.place.halls.get(i);

					ApiService.INSTANCE.getApi().getEventLive(event.id, sportHall.id).enqueue(new Callback<EventLiveRef>() {
						@Override
						public void onResponse(Call<EventLiveRef> call, Response<EventLiveRef> response) {
							if (response.isSuccessful()) {

								EventLiveRef liveRef = response.body();

								liveResults.add(liveRef.eventLive);

								loadedLiveCount++;

								// The completion test compares against the current hall list size,
								// so the sort and post happen once, on the last answer.
								if (loadedLiveCount == event.place.halls.size()) {
									// Les terrains ayant un prochain match passent en premier
									Collections.sort(liveResults, new Comparator<NextMatchInfo>() {
										// Puts halls that have a next-match player before halls
										// without one. Two halls in the same group compare equal,
										// and Collections.sort is stable, so within a group the
										// arrival order is kept.
										@Override
										public int compare(NextMatchInfo o1, NextMatchInfo o2) {
											if (o1.nextMatchPlayer == null && o2.nextMatchPlayer == null)
												return 0;

											else if (o1.nextMatchPlayer != null && o2.nextMatchPlayer != null)
												return 0;

											else if (o1.nextMatchPlayer != null)
												return -1;

											return 1;
										}
									});
									ClientHolder.INSTANCE.getClient().post(new ItemList(liveResults));
								}

							}
						}

						// En cas d'erreur on affiche juste rien
						@Override
						public void onFailure(Call<EventLiveRef> call, Throwable t) {

						}
					});
				}
			}
		}
	}

	/**
	 * Loads the logged-in user's inscription for this event and updates the buttons from it;
	 * without a user it does nothing. A registered user gets the results button once the deadline
	 * has passed or when online registration is off. While online registration is open, the user
	 * gets the registration button instead, labelled to view the existing entries. Any status
	 * other than none enables the detail button, refreshes the tabs with the inscription and may
	 * show the payment button.
	 */
	private void loadInscription() {
		if( Session.INSTANCE.getUser() == null )
			return;

		ApiService.INSTANCE.getApi().getInscriptionForEventAndLicence(event.id, Session.INSTANCE.getUser().member.licence).enqueue(new Callback<InscriptionRef>() {
			@Override
			public void onResponse(Call<InscriptionRef> call, Response<InscriptionRef> response) {
				if (response.isSuccessful()) {
					inscription = response.body().inscription;

					// INSCRIPTION_NONE means the user has no entry: only the favourite button is
					// re-enabled.
					if( inscription.status != PaymentResultCodes.INSCRIPTION_NONE ) {
						if (inscription.status == PaymentResultCodes.INSCRIPTION_REGISTERED) {
							long now = new Date().getTime();
							if (event.deadline * 1000L < now)
								showResultsButton();
							else {
								if (event.isLiveRegistration)
									showRegistrationButton();
								else
									showResultsButton();
							}
						} else if (event.isLiveRegistration) {
							updateInscriptionStatus();
						}

						detailButton.setEnabled(true);

						// A registered user who has not starred the event gets a green check
						// instead of the star, and the button stays disabled so it cannot be
						// toggled.
						if(!isFavorite){
							favButton.setEnabled(false);
							favButton.setText(getString(R.string.ic_check));
							favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
						} else
							favButton.setEnabled(true);


						// On actualise la page des infos
						if (pagerAdapter != null)
							pagerAdapter.refreshPages();

						// Si l'inscription est payable en ligne
						if (event.onlinePayment == PaymentResultCodes.PAYMENT_ONLINE || event.onlinePayment == PaymentResultCodes.PAYMENT_ONLINE_OR_ONSITE) {

							// Si on ne les a pas tout payé
							if (inscription.paid < inscription.price) {
								// For example, price 20 with 15 paid shows and enables the button,
								// while 20 paid leaves it dimmed at 0.6 alpha.
								paymentButton.setVisibility(View.VISIBLE);
								paymentButton.setEnabled(true);
								paymentButton.setAlpha(1f);
							} else {
								paymentButton.setEnabled(false);
								paymentButton.setAlpha(0.6f);
							}
						}
					} else
						favButton.setEnabled(true);
				} else {
					// An HTTP error response is treated like having no inscription: the end date
					// is re-checked and favouriting is allowed again.
					long now = new Date().getTime();
					if(now > event.lastDay * 1000L) {
						showInfoMessage(getString(R.string.event_inscription_no_past));
						disableDetailButton();
					}
					favButton.setEnabled(true);
				}
				// Hides the dialog shown by onCreate when this runs right after the full event
				// loaded.
				LoadingDialog.INSTANCE.hideProgress();
			}

			@Override
			public void onFailure(Call<InscriptionRef> call, Throwable t) {
				LoadingDialog.INSTANCE.hideProgress();
			}
		});
	}

	/**
	 * Adds or removes the event in the user's server-side favourites, depending on isFavorite. The
	 * star colour changes at once. The flag, the session list and the push topic subscription
	 * change only on a successful response; on any error the colour is set back from the unchanged
	 * flag.
	 */
	private void toggleFavorite() {
		if (!favoriteRequestPending) {
			Call<ResultRef> call;
			if (isFavorite) {
				favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blackHeader));
				call = ApiService.INSTANCE.getApi().delFavForLicenceAndEvent(Session.INSTANCE.getUser().member.licence, event.id);
			} else {
				favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
				call = ApiService.INSTANCE.getApi().postFavForLicenceAndEvent(Session.INSTANCE.getUser().member.licence, event.id);
			}
			favoriteRequestPending = true;
			call.enqueue(new Callback<ResultRef>() {
				@Override
				public void onResponse(Call<ResultRef> call, Response<ResultRef> response) {
					favoriteRequestPending = false;
					if (response.isSuccessful()) {
						if (isFavorite) {
							// The topic name is "event" followed by the id, so subscribing and
							// unsubscribing must build it the same way.
							FirebaseMessaging.getInstance().unsubscribeFromTopic("event" + event.id);
							Session.INSTANCE.removeEvent(event);
							isFavorite = false;
						} else {
							FirebaseMessaging.getInstance().subscribeToTopic("event" + event.id);

							// isFav is set on the event before the session stores it, so the
							// stored copy is marked as a favourite.
							event.isFav = true;
							Session.INSTANCE.updateEvent(event);

							isFavorite = true;
						}
					} else {
						if (isFavorite) {
							favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
						} else {
							favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blackHeader));
						}
					}
				}

				@Override
				public void onFailure(Call<ResultRef> call, Throwable t) {
					favoriteRequestPending = false;
					if (isFavorite) {
						favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
					} else {
						favButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blackHeader));
					}
				}
			});
		}
	}

	/**
	 * Sets the register button and explanation by testing cases in a fixed order: finished, in
	 * progress, deadline passed for a logged-in user, guest, registration open, otherwise closed.
	 * The first match wins; for example, a finished event shows results even if online
	 * registration was never offered. In the open case the user must pass, in order, the licence
	 * rule, the selected club's points and ranking ranges, then the department, league and club
	 * limits. Each failed check shows its message and returns.
	 */
	private void updateInscriptionStatus() {
		long now = new Date().getTime();

		// La compétition est finie
		if (event.lastDay * 1000L < now) {
			showInfoMessage(getString(R.string.event_inscription_no_past));
			detailButton.setText(getString(R.string.matchs_my));
			showResultsButton();
		}
		// La compétition est en cours
		else if( eventPhase == PaymentResultCodes.PHASE_IN_PROGRESS ){
				showInfoMessage(getString(R.string.event_process));
				showResultsButton();
		}
		// La date limite d'inscription est dépassée
		else if (event.deadline * 1000L < now && Session.INSTANCE.getUser() != null){
			showInfoMessage(getString(R.string.event_inscription_no_deadline));
			showResultsButton();
		}
		// L'utilisateur n'est pas connecté
		else if (Session.INSTANCE.getUser() == null) {
			showInfoMessage(getString(R.string.invited_no_register));
			disableDetailButton();
		}
		// L'inscription en ligne est ouverte
		else if ((event.deadline * 1000L > now || now < event.firstDay * 1000L) && event.isLiveRegistration) {

			// Une licence est exigée pour s'inscrire
			if (!Session.INSTANCE.getUser().member.licenced && event.onlyLicenced) {
				showInfoMessage(getString(R.string.event_inscription_no_licence));
			}

			// Sinon on vérifie si on a le droit aux points et à la place
			else {
				// S'il n'y a pas de club sélectionné on va direct au bouton
				// Sinon on compare les points
				if (Session.INSTANCE.getSelectedClub() != null) {
					// Points and ranking ranges are skipped entirely when no club is selected, and
					// the membership checks below still apply.
					Ranking club = Session.INSTANCE.getSelectedClub();

					// On vérifie les points si ce n'est pas 0
					if (event.pointsMax != 0 || event.pointsMin != 0) {
						// Points are checked only when a bound is non-zero. The player qualifies
						// if single, double or mixed points lie inside [pointsMin, pointsMax],
						// bounds included; with 0..500, single 700 and double 450 pass on the
						// double value.
						boolean hasPoints = false;

						// Si un des points est inclus dans la plage, on a la place
						if (club.pointsSingle >= event.pointsMin && club.pointsSingle <= event.pointsMax) {
							hasPoints = true;
						} else if (club.pointsDouble >= event.pointsMin && club.pointsDouble <= event.pointsMax) {
							hasPoints = true;
						} else if (club.pointsMixed >= event.pointsMin && club.pointsMixed <= event.pointsMax) {
							hasPoints = true;
						}

						if (!hasPoints) {
							// The lower bound is inserted as plain text and the upper bound
							// through AppUtils.formatNumber.
							showInfoMessage(getString(R.string.event_inscription_no_point).replace("{VAR1}", String.valueOf(event.pointsMin)).replace("{VAR2}", AppUtils.formatNumber(event.pointsMax)));
							return;
						}

						// Enabling the button here does not end the checks: the ranking and
						// membership checks below can still replace it with a message and return.
						showRegistrationButton();
					}

					// On controle le classement
					if ((event.cltMax != null && event.cltMax.name != null) || (event.cltMin != null && event.cltMin.name != null)) {
						// A ranking limit applies when either bound has a name, and a missing
						// bound is open. A discipline fits when its ranking's minPoint is at least
						// the lower bound's minPoint and its maxPoint at most the upper bound's
						// maxPoint. One fitting discipline out of single, double and mixed is
						// enough.
						boolean hasCLT = false;

						// Si un des clt est inclus dans la plage, on a la place
						if ((event.cltMin == null || club.rankingSingle.minPoint >= event.cltMin.minPoint) && (event.cltMax == null || club.rankingSingle.maxPoint <= event.cltMax.maxPoint)) {
							hasCLT = true;
						} else if ((event.cltMin == null || club.rankingDouble.minPoint >= event.cltMin.minPoint) && (event.cltMax == null || club.rankingDouble.maxPoint <= event.cltMax.maxPoint)) {
							hasCLT = true;
						} else if ((event.cltMin == null || club.rankingMixed.minPoint >= event.cltMin.minPoint) && (event.cltMax == null || club.rankingMixed.maxPoint <= event.cltMax.maxPoint)) {
							hasCLT = true;
						}

						if (!hasCLT) {
							showInfoMessage(getString(R.string.event_inscription_no_ranking).replace("{VAR1}", String.valueOf(event.cltMin == null ? null : event.cltMin.name)).replace("{VAR2}", String.valueOf(event.cltMax == null ? null : event.cltMax.name)));
							return;
						}

						showRegistrationButton();
					}
				}

				// Sinon, on vérifie si on appartient bien au bon département, ligue ou club si applicable
				Association assoMember = Session.INSTANCE.getUser().member.asso;

				// On controle le bon département
				if (event.regiDeptNumber > 0 && assoMember.deptNumber != event.regiDeptNumber && !(assoMember.deptNumber == 26 && event.regiDeptNumber == 7) && !(assoMember.deptNumber == 52 && event.regiDeptNumber == 10) && !(assoMember.deptNumber == 90 && event.regiDeptNumber == 70)){
					// The department limit applies when regiDeptNumber is positive. Besides an
					// exact match, three fixed pairs of member department and event department are
					// also accepted.
					showInfoMessage(getString(R.string.event_inscription_no_dept).replace("{VAR}", String.valueOf(event.regiDeptNumber)));
					return;
				}

				// On controle la ligue
				if (event.regiLigueId > 0 && assoMember.leagueId != event.regiLigueId ){
					// The league limit applies only when regiLigueId is positive and needs an
					// exact match with the member association's league.
					showInfoMessage(getString(R.string.event_inscription_no_ligue).replace("{VAR}", String.valueOf(event.regiLigueId)));
					return;
				}

				// On controle le club
				if (event.regiAssoId > 0 && event.regiAssoId != Integer.parseInt(assoMember.id)){
					// The association id is a string parsed as an int for this comparison. Parsing
					// happens only when regiAssoId is positive, and a non-numeric id would throw
					// NumberFormatException.
					showInfoMessage(getString(R.string.event_inscription_no_club).replace("{VAR}", String.valueOf(assoMember.name)));
					return;
				}

				// OK, on peut commencer l'inscription
				showRegistrationButton();
			}



		}
		// L'inscription est fermée
		else {
			// L'inscription en ligne n'est pas possible
			if (!event.isLiveRegistration){
				// When registration is closed, events without online registration say so, and
				// others fall back to the deadline message.
				showInfoMessage(getString(R.string.event_inscription_no_onlineregi));
				return;
			}

			showInfoMessage(getString(R.string.event_inscription_no_deadline));
		}
	}

	/**
	 * Dims the button and swaps in a listener that does nothing, which drops any earlier
	 * navigation target.
	 */
	private void disableDetailButton() {
		detailButton.setEnabled(false);
		detailButton.setAlpha(0.5f);
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Shows the results button first, then wires the detail button to the user's tournament
	 * screen, passing the event through KeyValueStore.
	 */
	private void enableDetailButton() {
		showResultsButton();


		detailButton.setEnabled(true);
		detailButton.setAlpha(1f);
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EventActivity.this, MyTournamentActivity.class);
				Gson gson = new Gson();
				KeyValueStore.getInstance().put("event",gson.toJson(event));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	/**
	 * Affiche une explication en cas d'absence d'inscription possible
	 *
	 * @param message Le message d'erreur
	 */
	private void showInfoMessage(String message) {
		// Once results are shown, messages no longer disable the register button, so a late
		// eligibility message cannot block access to draws or results.
		if( !resultsAvailable ) {
			registerButton.setEnabled(false);
			registerButton.setAlpha(0.5f);
		}
		registrationExplanation.setVisibility(View.VISIBLE);
		registrationExplanation.setText(message);
	}

	/**
	 * Active le bouton pour s'inscrire à l'évènement.
	 */
	private void showRegistrationButton() {
		// With no inscription or no draws entered, the label offers registration; otherwise it
		// offers to view the existing entry.
		if (inscription == null || inscription.inscriptionDraws == null || inscription.inscriptionDraws.size() == 0)
			registerButton.setText(getString(R.string.inscription_register));
		else
			registerButton.setText(getString(R.string.event_inscription_see));


		registerButton.setEnabled(true);
		registerButton.setAlpha(1f);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EventActivity.this, RegistrationActivity.class);
				Gson gson = new Gson();
				KeyValueStore.getInstance().put("event",gson.toJson(event));
				// The event goes through KeyValueStore while the inscription goes as a JSON intent
				// extra; Gson writes the text null when no inscription has loaded.
				intent.putExtra("registration", gson.toJson(inscription));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	/**
	 * Affiche le bouton permettant de consulter les résultats
	 */
	private void showResultsButton() {

		// Finished events label the button for results. Otherwise draws must exist; without any,
		// the no-draws message is shown and resultsAvailable stays false.
		if (eventPhase == PaymentResultCodes.PHASE_FINISHED)
			registerButton.setText(getString(R.string.event_results_see));
		else if ( event.draws == null || event.draws.size() == 0 ) {
			showInfoMessage(getString(R.string.event_no_draws));
			return;
		} else
			registerButton.setText(getString(R.string.event_draws_see));

		resultsAvailable = true;

		registerButton.setEnabled(true);
		registerButton.setAlpha(1f);
		// Hiding the explanation here undoes any message shown earlier, so the results button
		// replaces it.
		registrationExplanation.setVisibility(View.GONE);

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(EventActivity.this, DrawsEventActivity.class);
				Gson gson = new Gson();
				KeyValueStore.getInstance().put("event", gson.toJson(event));
				intent.putExtra("registration", gson.toJson(inscription));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	/**
	 * Remplit l'interface graphique à partir d'un évènement.
	 *
	 * @param event L'évènement.
	 */
	private void bindEvent(Tournament event) {
		// Called again after each reload and after returning from reviews, so every view it sets
		// must be fully overwritten.
		if (event == null) {
			finish();
			return;
		}

		// The first button row's weight sum follows the buvette button: 3 when it is visible, 2
		// when it is hidden.
		if (event.isBuvette){
			buvetteButton.setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.layout_button_first)).setWeightSum(3);
		} else{
			buvetteButton.setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.layout_button_first)).setWeightSum(2);
		}

		eventTitle.setText(event.getCleanName());
		organizerText.setText(event.organizer);

		// Tab titles are rebuilt because the reviews count, halls and comment can differ between
		// the partial and the full event.
		buildPageTitles();

		if (event.partnerUrl != null) {
			// The loader is created only for its effect on partnerImage, with the default poster
			// as placeholder.
			new ImageLoader(partnerImage, R.drawable.affiche_default, event.partnerUrl, false);
			partnerImage.setVisibility(View.VISIBLE);
			if (event.partnerLink != null)
				partnerImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.openUrl(EventActivity.this, event.partnerLink);
					}
				});
		} else
			partnerImage.setVisibility(View.GONE);
	}



	@Override
		public void onResume() {
	    super.onResume();

		// This also runs on the first resume, so the inscription is loaded even when the event
		// came fully loaded. It is skipped while event.draws is absent or empty.
		if( Session.INSTANCE.getUser() != null && event.draws != null && event.draws.size() != 0 )
			loadInscription();

		// Live results need the hall list from the full event, so they load only once fullyLoaded
		// is true.
		if( fullyLoaded )
			loadLiveResults();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Génère le contenu des onglets.
	 */
	private void buildPageTitles() {
		// Rebuilds titles and indices together so that every position below pageCount has a title.
		// For example, with halls and a comment, pageCount is 4, the halls tab is at 2 and the
		// comments tab at 3; without halls, the comment takes index 2.
		pageTitles = new ArrayList<>();
		pageTitles.add(getString(R.string.event_infos));

		pageCount = 2;
		if (event.reviewsEvent != null) {
			// The reviews tab title shows the total number of reviews across every reviewsEvent
			// entry, skipping entries whose list is null.
			int reviewsCount = 0;
			for (int i = 0; i < event.reviewsEvent.size(); i++) {
				if (event.reviewsEvent.get(i).reviews != null)
					reviewsCount += event.reviewsEvent.get(i).reviews.size();
			}
			pageTitles.add(getString(R.string.event_reviews).replace("{VAR}", String.valueOf(reviewsCount)));
		} else
			pageTitles.add(getString(R.string.global_review));


		if (event.place != null && event.place.halls != null && !event.place.halls.isEmpty()) {
			sporthallsPageIndex = pageCount;
			pageCount++;

			pageTitles.add(getString(R.string.event_sporthalls) + " (" + event.place.halls.size() + ")");
		}

		if (event.comment != null && !event.comment.isEmpty()) {
			commentsPageIndex = pageCount;
			pageCount++;
			pageTitles.add(getString(R.string.event_comments));
		}

		if (pagerAdapter != null)
			pagerAdapter.refreshPages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Callbacks that finish after destruction find the adapter null and skip refreshPages.
		pagerAdapter = null;
	}

	/**
	 * Builds each tab's fragment from the activity's current event, inscription and liveResults,
	 * so a refresh picks up whatever was loaded last.
	 */
	private class EventPagerAdapter extends FragmentStatePagerAdapter {
		private long version = 0;

		public EventPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The first tab shows live progress while the event is in progress and static infos
			// otherwise; an empty live list is passed as null.
			if (position == 0) {
				if( eventPhase == PaymentResultCodes.PHASE_IN_PROGRESS )
					return EventInProcessFragment.newInstance(event, inscription,( liveResults != null && liveResults.size() == 0 ) ? null : liveResults);
				else
					return EventInfoFragment.newInstance(event, inscription);
			} else if (position == 1) {
				return EventReviewsFragment.newInstance(event,inscription);
			} else if (position == sporthallsPageIndex) {
				return SportsHallFragment.newInstance(event);
			} else {
				// Any position other than 0, 1 and the halls index is treated as the comments tab.
				return EventCommentFragment.newInstance(event);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Relies on buildPageTitles having filled one title for each position below pageCount.
			return pageTitles.get(position);
		}

		/**
		 * Force le rechargement des pages.
		 */
		public void refreshPages() {
			version += getCount() + 10;
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
			// so refreshPages rebuilds all fragments with the latest data.
			return POSITION_NONE;
		}
	}
}

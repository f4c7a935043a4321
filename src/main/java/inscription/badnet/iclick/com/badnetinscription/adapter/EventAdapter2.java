/*
 * Feeds the events ListView with tournaments, where position 0 is a count header and every later
 * position p shows events.get(p - 1); with no events, a single row shows emptyMessage. Each event
 * row shows the name, place, dates, the opening or deadline date, partner and promotion images, a
 * status icon, and space-joined disciplines and age categories. applyFilter reads an on/off switch
 * from shared preferences and, when it is on and a user is logged in, keeps only tournaments with
 * an age category and a discipline matching the member. It also records the counts that the header
 * shows. setEvents replaces the list without filtering and leaves those counts unchanged.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.AgeCategory;
import inscription.badnet.iclick.com.badnetinscription.model.Discipline;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.ImageLoader;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * adapte les evenements au listview (page evenements)
 */
public class EventAdapter2 extends BaseAdapter {

	/** le context de l'application */
	private Context context;
	/** la liste des evenements que le model manipule */
	protected List<Tournament> events;
	/** permet de filtrer les evenements (recherche) */
	protected List<Tournament> filteredEvents;
	/** indique si seuls les favoris sont affiches */
	public boolean favsOnly;
	/**
	 * Text of the single row shown when there are no events.
	 */
	private String emptyMessage;
	/**
	 * Set by applyFilter to the preference value; when true and favsOnly is false, the header
	 * shows kept/total.
	 */
	private boolean eyeFilter;
	/**
	 * Size of the list given to applyFilter before filtering, used as the total in the header.
	 */
	private int totalCount;
	private LayoutInflater inflater;
	/**
	 * Shared preferences key of the filter switch, which defaults to off when absent.
	 */
	private static String filterKey = "filterEvents";

	/**
	 * A null list becomes empty lists, so getCount and getView never meet null.
	 */
	public EventAdapter2(Context context, List<Tournament> events, String emptyMessage) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (events == null){
			this.events = new ArrayList<>();
			filteredEvents = new ArrayList<>();
		}else { 
			this.events = events;
			filteredEvents = new ArrayList<>(events);
		}
		this.emptyMessage = emptyMessage;
	}

	@Override
	public int getCount() {
		// Zero events give 1 row (the empty message); n events give n + 1 rows because of the
		// header, so 3 events give 4 rows at positions 0 to 3.
		if(this.events.size() == 0)
			return 1;
		return this.events.size() + 1; //ajout du compteur d'event
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// The header and the empty row have no backing tournament, so both return null.
		if (this.events.size() == 0 || position == 0)
			return null;
		return this.events.get(position - 1);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// The given view is ignored and a new layout is inflated on every call, because three
		// different layouts share this list; the tag set below is never read back here.
		convertView = null;
		EventHolder holder = new EventHolder();
		// si la liste est vide, on retourne le composant à afficher.
		if (this.events.size() == 0) {
			convertView = inflater.inflate(R.layout.cartouche_empty, null);
			holder.emptyText = (TextView) convertView.findViewById(R.id.empty);
			holder.emptyText.setText(emptyMessage);
			return convertView;
		} else if (position == 0) {
			convertView = inflater.inflate(R.layout.cartouche_event_number, null);
			holder.emptyText = (TextView) convertView.findViewById(R.id.empty);
			// favsOnly takes precedence over eyeFilter, and {VAR} is replaced by the count, or by
			// kept/total under the filter, for example "12/40".
			if(favsOnly)
				holder.emptyText.setText(context.getString(R.string.event_search_count_favs).replace("{VAR}",String.valueOf(events.size())));
			else if(eyeFilter)
				holder.emptyText.setText(context.getString(R.string.event_search_count_eye).replace("{VAR}",String.valueOf(events.size())+"/"+totalCount));
			else
				holder.emptyText.setText(context.getString(R.string.event_search_count).replace("{VAR}",String.valueOf(events.size())));
			return convertView;
		}
		// sinon on creer le composant
		convertView = inflater.inflate(R.layout.cartouche_event, null);
		holder.disciplines = (TextView) convertView.findViewById(R.id.disciplines_textview);
		holder.categories = (TextView) convertView.findViewById(R.id.catages_textview);
		holder.deadline = (TextView) convertView.findViewById(R.id.deadline);
		holder.eventName = (TextView) convertView.findViewById(R.id.event_name);
		holder.location = (TextView) convertView.findViewById(R.id.location);
		holder.date = (TextView) convertView.findViewById(R.id.date);
		holder.beginItem = convertView.findViewById(R.id.begin_item);
		holder.statusIcon = (FontIcon) convertView.findViewById(R.id.status_icon);
		holder.dateIcon = (FontIcon) convertView.findViewById(R.id.icon_date);
		holder.locationIcon = (FontIcon) convertView.findViewById(R.id.icon_location);
		holder.promotionImage = (ImageView) convertView.findViewById(R.id.image_promotion);
		holder.partnerImage = (ImageView) convertView.findViewById(R.id.partner_image);
		// permet de recupere les composants plus tard
		convertView.setTag(holder);
		// on peut enfin peupler le contenu du composant
		final Tournament tournament = events.get(position -1);

		// on essaye de retrouver si l'event existe dans la liste des inscriptions
		Tournament active = Session.INSTANCE.findEvent(tournament);
		// Copies the registration state of the matching session event onto this list entry, so the
		// status icon reflects the user's registrations; the list's own object is changed.
		if(active != null)
			tournament.isRegistered = active.isRegistered;

		holder.eventName.setText(tournament.getCleanName());
		holder.location.setText(tournament.place.toString());
		holder.date.setText(DateUtils.formatDateRange(tournament.firstDay, tournament.lastDay));

		// An open event shows its opening date and any other event shows its deadline, both in the
		// short date format.
		if(tournament.isOpen())
			holder.deadline.setText(context.getString(R.string.event_openline)+ " : " + DateUtils.formatWithPattern(tournament.openLine, context.getString(R.string.global_date_format_short)));
		else
			holder.deadline.setText(context.getString(R.string.event_deadline)+ " : " + DateUtils.formatWithPattern(tournament.deadline, context.getString(R.string.global_date_format_short)));

		// The partner image shows only when a URL is set and is clickable only when a link is set;
		// since the view is new on each call, no old listener remains.
		if(tournament.partnerUrl != null){
			new ImageLoader(holder.partnerImage, R.drawable.affiche_default, tournament.partnerUrl, false);
			holder.partnerImage.setVisibility(View.VISIBLE);
			if(tournament.partnerLink != null) {
				holder.partnerImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.openUrl(EventAdapter2.this.context, tournament.partnerLink);
					}
				});
			}
		}else{
			holder.partnerImage.setVisibility(View.GONE);
		}

		// on change les couleurs selon la position de l'element, gestion des promotions ici
		if (tournament.isPromoted){
			new ImageLoader(holder.promotionImage, R.drawable.affiche_default, tournament.posterUrl, false);
			holder.promotionImage.setVisibility(View.VISIBLE);
			int color = ContextCompat.getColor(context, R.color.fontBlue);
			holder.eventName.setTextColor(color);
			color = ContextCompat.getColor(context, R.color.promotion);
			holder.beginItem.setBackgroundColor(color);
			holder.location.setTextColor(color);
			holder.deadline.setTextColor(color);
			holder.disciplines.setTextColor(color);
			holder.categories.setTextColor(color);
			holder.date.setTextColor(color);
			holder.dateIcon.setTextColor(color);
			holder.locationIcon.setTextColor(color);

		}else{
			holder.promotionImage.setVisibility(View.GONE);
			int color = ContextCompat.getColor(context, R.color.black);
			holder.eventName.setTextColor(color);
			color = ContextCompat.getColor(context, R.color.fontBlue);
			holder.beginItem.setBackgroundColor(color);
			holder.location.setTextColor(color);
			holder.deadline.setTextColor(color);
			holder.disciplines.setTextColor(color);
			holder.date.setTextColor(color);
			holder.categories.setTextColor(color);
			holder.dateIcon.setTextColor(color);
			holder.locationIcon.setTextColor(color);
			// The position counts the header, so the first event, at position 1, takes the odd
			// colour.
			if (position % 2 == 0) {
				color = ContextCompat.getColor(context, R.color.cartBlueEven);
				holder.beginItem.setBackgroundColor(color);
			} else {
				color = ContextCompat.getColor(context, R.color.cartBlueOdd);
				holder.beginItem.setBackgroundColor(color);
			}
		}

		holder.statusIcon.setVisibility(View.GONE);
		int phase = DateUtils.getPhaseStatus(tournament);

		// Only non-promoted events recolour the date: green when ongoing with live updates, orange
		// when ongoing without them, fontBlue otherwise.
		if (!tournament.isPromoted) {
			if (phase == PaymentResultCodes.PHASE_ONGOING) {
				if (tournament.isLiveUpdate) {
					int color;
					color = ContextCompat.getColor(context, R.color.green);
					holder.date.setTextColor(color);
				} else {
					int color;
					color = ContextCompat.getColor(context, R.color.orange);
					holder.date.setTextColor(color);
				}
			} else {
				int color;
				color = ContextCompat.getColor(context, R.color.fontBlue);
				holder.date.setTextColor(color);
			}
		}

		// The star for a favourite is set first, so any registration state below, whether pending,
		// verified or registered, overrides its icon and colour.
		if (tournament.isFav) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setText(context.getString(R.string.ic_star));
			holder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow));
		}

		//on regarde si l'utilisateur est reinscrit
		//en attente
		if(tournament.isRegistered == PaymentResultCodes.STATE_PENDING) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setText(context.getString(R.string.ic_time));
			holder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.orange));

			//verifie
		}else if(tournament.isRegistered == PaymentResultCodes.STATE_VERIFIED){
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setText(context.getString(R.string.ic_sablier));

			holder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.orange));

			//inscrit
		}else if(tournament.isRegistered == PaymentResultCodes.STATE_REGISTERED) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setText(context.getString(R.string.ic_check));

			holder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.green));
		}

		// on remplit la liste des disciplines
		holder.disciplines.setText("");
		// Stamps are joined with single spaces, for example A and B give "A B"; a null list leaves
		// the text empty.
		if (tournament.disciplines != null) {
			for (int j = 0; j < tournament.disciplines.size(); j++) {
				if (holder.disciplines.getText().length() > 0)
					holder.disciplines.setText(holder.disciplines.getText() + " " + tournament.disciplines.get(j).stamp);
				else
					holder.disciplines.setText(tournament.disciplines.get(j).stamp);
			}
		}
		// on remplit la liste des categories
		holder.categories.setText("");
		// Age category names are joined the same way, and a null list leaves the text empty.
		if (tournament.catAges != null) {
			for (int j = 0; j < tournament.catAges.size(); j++) {
				if (holder.categories.getText().length() > 0)
					holder.categories.setText(holder.categories.getText() + " " + tournament.catAges.get(j).name);
				else
					holder.categories.setText(tournament.catAges.get(j).name);
			}
		}

		return convertView;
	}

	/**
	 * applique le fitre d'affichage des evenements 
	 * @param tournaments liste d'evenements à trier
	 * @return la liste de tout les evenements pre-filtresvé (enlève les filles en H etc )
	 */
	public List<Tournament> applyFilter(List<Tournament> tournaments){
		// The list must not be null. The preferences file is named by the shared_preferences
		// string and opened with mode 0.
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.shared_preferences), 0);
		// true means the filter is switched on.
		boolean filterOn = settings.getBoolean(filterKey,false);
		eyeFilter = filterOn;
		// Taken before filtering, so 40 given and 12 kept make the header read "12/40".
		totalCount = tournaments.size();

		List<Tournament> filteredList = new ArrayList<>();
		//si filtre actif et connecté
		if(filterOn && Session.INSTANCE.getUser() != null){
			//applique le filtre
			for (int i = 0; i < tournaments.size(); i++) {
				if(matchesFilters(tournaments.get(i)))
					filteredList.add(tournaments.get(i));
			}
			// Filtered results go to a new list; otherwise events takes the caller's list itself,
			// which is also what is returned.
			this.events = filteredList;
		}else{
			this.events = tournaments;
		}
		notifyDataSetChanged();

		return events;
	}

	public void setEvents(List<Tournament> tournaments){
		// eyeFilter and totalCount keep their last values, so the header still reflects the last
		// applyFilter call.
		this.events = tournaments;
		notifyDataSetChanged();
	}

	/**
	 * verifie que le badnister est compatible avec un tournois
	 * @return true si categorie age et spe correspond
	 */
	private boolean matchesFilters(Tournament tournament){
		// Both an age category and a discipline must match; a null or empty list on either side
		// rejects the tournament. The age loop stops at the first match.
		int asCatMatch = 0;
		for (int i = 0; tournament.catAges != null && i < tournament.catAges.size(); i++) {
			if(matchesRank(tournament.catAges.get(i))){
				asCatMatch = 1;
				break;
			}
		}

		int disciplineMatch = 0;
		//regarde si le sex est correspond a un tournois selon la discipline
		for (int i = 0; tournament.disciplines != null && i < tournament.disciplines.size(); i++) {
			if(matchesType(tournament.disciplines.get(i)))
				disciplineMatch = 1;
		}

		return asCatMatch != 0 && disciplineMatch != 0;
	}

	/**
	 * @param as_cat la categorie age de question
	 * @return si correspond
	 */
	private boolean matchesRank(AgeCategory as_cat){
		// Needs a logged-in user. A null category or id 0 matches anyone, as does the member's own
		// id, and any two ids at or above CATEGORY_SENIOR match each other.
		Player user = Session.INSTANCE.getUser().member;
		AgeCategory catAge = user.categoryAge;
		//correspond force
		if(as_cat == null)
			return true;

		if(as_cat.id == 0)//etranger
			return true;

		if(as_cat.id == catAge.id)
			return true;

		//senior
		if(catAge.id >= PaymentResultCodes.CATEGORY_SENIOR && as_cat.id >= PaymentResultCodes.CATEGORY_SENIOR)
			return true;

		return false;
	}

	/**
	 * @param discipline la discipline
	 * @return true si la discipline selectionné corerespond au joueur
	 */
	private boolean matchesType(Discipline discipline){
		// A male member matches men's singles and doubles and a female member matches women's; any
		// other discipline or gender value never matches.
		Player player = Session.INSTANCE.getUser().member;
		if(player.gender == PaymentResultCodes.GENDER_MALE){
			if(discipline.id == PaymentResultCodes.DISCIPLINE_MEN_SINGLE || discipline.id == PaymentResultCodes.DISCIPLINE_MEN_DOUBLE){
				//simple ou double homme
				return true;
			}
		}else if(player.gender == PaymentResultCodes.GENDER_FEMALE){
			if(discipline.id == PaymentResultCodes.DISCIPLINE_WOMEN_SINGLE || discipline.id == PaymentResultCodes.DISCIPLINE_WOMEN_DOUBLE){
				//simple ou double femme
				return true;
			}
		}
		return false;
	}

	public void setFilteredEvents(List<Tournament> filteredEvents) {
		// Stores a copy, so later changes to the caller's list do not affect it.
		this.filteredEvents = new ArrayList<>(filteredEvents);
	}

	/**
	 * Child views of an event, header or empty row, kept together and set as the row's tag.
	 */
	public static class EventHolder {
		public TextView eventName;
		public FontIcon statusIcon;
		public TextView date;
		public FontIcon dateIcon;
		public FontIcon locationIcon;
		public TextView location;
		public TextView disciplines;
		public TextView categories;
		public TextView deadline;
		public View beginItem;
		public TextView emptyText;
		public ImageView promotionImage;
		public ImageView partnerImage;
		
	}
}

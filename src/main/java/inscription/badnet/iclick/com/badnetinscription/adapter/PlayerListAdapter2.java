/*
 * Feeds a ListView of participants where row 0 is a header and rows 1..n show one player each, or
 * a single message row when the list is empty. Tapping a header label calls sortPlayers, which
 * stores the mode in sortMode, reorders the shared players list and refreshes; getView reads
 * sortMode to highlight the active column. Each player row can toggle a favourite through
 * ApiService, changing the star colour at once and updating Session only when the server accepts.
 * The flags favoritesOnly, tocterMode and tocterSearching pick the empty text, the layout of the
 * name line and which columns show.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model2.ResultRef;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.AppUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayerListAdapter2 extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	protected List<Participant> players;
	/**
	 * Current sort key: the PaymentResultCodes DOUBLE, MIXED and SINGLE constants sort by those
	 * points, -2 by tocter, and any other value by display name; getView uses it to colour the
	 * matching header label.
	 */
	private int sortMode;
	private boolean favoritesOnly;
	private boolean tocterMode;
    /**
     * Public so callers can set it while a tocter search runs; getView then shows a searching
     * message for an empty list, prefixes rows with their position and may show the club stamp and
     * region.
     */
    public boolean tocterSearching;

	public PlayerListAdapter2(Context context, List<Participant> players, boolean favoritesOnly, boolean tocterMode)
	{
		this.context = context;
		this.favoritesOnly = favoritesOnly;
		this.tocterMode = tocterMode;
		this.inflater = LayoutInflater.from(this.context);
		if(players == null) {
			this.players = new ArrayList<>();
		}
		else {
			// The list is kept by reference, so sorting and appendPlayers reorder and grow the
			// caller's list too.
			this.players = players;
		}

		// Team lists start sorted by single points; favourite and tocter lists keep the order they
		// were given.
		if(!favoritesOnly && !tocterMode) {
			sortPlayers(PaymentResultCodes.SINGLE);
		}

		// Tocter lists are not sorted here, only marked so that the header highlights the tocter
		// column.
		if(tocterMode) {
			sortMode = -2;
		}

        this.tocterSearching = false;
	}

	@Override
	public int getCount()
	{
		// One extra row for the header; an empty list still reports one row so that the message
		// row is drawn.
		if(players == null || players.size() == 0) return 1;
		return players.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		// Row 0 is the header and has no participant; row n maps to players.get(n - 1).
		if(position == 0) return null;
		return players.get(position - 1);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		PlayerViewHolder holder;

		// A new view is inflated on every call and the passed view is not reused, so no state from
		// an earlier row carries over into this one.
		if(players == null || players.size() == 0) {
			view = inflater.inflate(R.layout.cartouche_empty, null);

			TextView txtEmpty = (TextView) view.findViewById(R.id.empty);
			if(favoritesOnly) {
				txtEmpty.setText(context.getString(R.string.events_no_players_fav_found));
			}
            else if(tocterSearching) {
                txtEmpty.setText("Recherche du classement tocter en cours");
            }
			else {
				txtEmpty.setText(context.getString(R.string.team_no_players));
			}
		}
		else {
			view = inflater.inflate(R.layout.cartouche_player, null);

			holder = new PlayerViewHolder();
			holder.playerName = (TextView) view.findViewById(R.id.player_name);
			holder.rootLayout = (RelativeLayout) view.findViewById(R.id.layout);
			holder.pointsDouble = (TextView) view.findViewById(R.id.points_double);
			holder.pointsMixed = (TextView) view.findViewById(R.id.points_mixed);
			holder.pointsSingle = (TextView) view.findViewById(R.id.points_single);
			holder.rankSingle = (TextView) view.findViewById(R.id.ranking_single);
			holder.rankDouble = (TextView) view.findViewById(R.id.ranking_double);
			holder.rankMixed = (TextView) view.findViewById(R.id.ranking_mixed);
			holder.beginItem = view.findViewById(R.id.begin_item);
			holder.favButton = (ButtonIcon) view.findViewById(R.id.fav_button);
			holder.pointsTocter = (TextView) view.findViewById(R.id.points_tocter);
			holder.tocterLayout = (LinearLayout) view.findViewById(R.id.linear_tocter);
			holder.rankLayout = (LinearLayout) view.findViewById(R.id.linear_rank);
			view.setTag(holder);

			// The tocter column appears only in tocter mode, in the header and player rows alike.
			if(!tocterMode) {
				holder.tocterLayout.setVisibility(View.GONE);
			}

			if(this.players.size() == 0) {
				if(favoritesOnly) {
					holder.playerName.setText(context.getString(R.string.events_no_players_fav_found));
				}
                else if(tocterSearching) {
                    holder.playerName.setText("Recherche du classement tocter en cours");
                }
				else {
					holder.playerName.setText(context.getString(R.string.team_no_players));
				}
				holder.rankLayout.setVisibility(View.GONE);
			}
			else {
				if(position == 0) {
					// Header row: black background, white column titles and no rank labels.
					holder.beginItem.setVisibility(View.GONE);
					holder.rootLayout.setBackgroundColor(Color.BLACK);
					holder.pointsTocter.setTextColor(Color.WHITE);
					holder.pointsSingle.setTextColor(Color.WHITE);
					holder.pointsDouble.setTextColor(Color.WHITE);
					holder.pointsMixed.setTextColor(Color.WHITE);
					holder.rankSingle.setVisibility(View.GONE);
					holder.rankDouble.setVisibility(View.GONE);
					holder.rankMixed.setVisibility(View.GONE);
					holder.pointsTocter.setText("Tocter");
					holder.pointsSingle.setText(context.getString(R.string.match_single));
					holder.pointsDouble.setText(context.getString(R.string.match_double));
					holder.pointsMixed.setText(context.getString(R.string.match_mixed));

					holder.pointsSingle.setTextColor(Color.WHITE);
					holder.pointsDouble.setTextColor(Color.WHITE);
					holder.pointsMixed.setTextColor(Color.WHITE);

					SpannableString ss = new SpannableString(context.getString(R.string.global_player));
					ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

					// highlight the header of the current sort column
					if(sortMode == PaymentResultCodes.DOUBLE) {
						holder.pointsDouble.setTextColor(ContextCompat.getColor(context, R.color.fontBlueClear));
					}
					else if(sortMode == PaymentResultCodes.MIXED) {
						holder.pointsMixed.setTextColor(ContextCompat.getColor(context, R.color.fontBlueClear));
					}
					else if(sortMode == PaymentResultCodes.SINGLE) {
						holder.pointsSingle.setTextColor(ContextCompat.getColor(context, R.color.fontBlueClear));
					}
					else if(sortMode == -2) {
						holder.pointsTocter.setTextColor(ContextCompat.getColor(context, R.color.fontBlueClear));
					}
					else {
						// Name sort (-1) and any other mode highlight the player label instead of
						// a points column.
						ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fontBlueClear)), 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}

					// These listeners are attached each time the header is drawn; each tap resorts
					// the list, and notifyDataSetChanged redraws the header with the new
					// highlight.
					holder.playerName.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							sortPlayers(-1);
						}
					});

					view.findViewById(R.id.linear_tocter).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							sortPlayers(-2);
						}
					});

					view.findViewById(R.id.linear_doubled).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							sortPlayers(PaymentResultCodes.DOUBLE);
						}
					});

					view.findViewById(R.id.linear_single).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							sortPlayers(PaymentResultCodes.SINGLE);
						}
					});

					view.findViewById(R.id.linear_mixed).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							sortPlayers(PaymentResultCodes.MIXED);
						}
					});

					holder.playerName.setText(ss);
					// The header row has no favourite star.
					holder.favButton.setVisibility(View.GONE);
				}
				else {
					holder.rankSingle.setVisibility(View.VISIBLE);
					holder.rankDouble.setVisibility(View.VISIBLE);
					holder.rankMixed.setVisibility(View.VISIBLE);
					holder.rankSingle.setTextColor(Color.BLACK);
					holder.rankDouble.setTextColor(Color.BLACK);
					holder.rankMixed.setTextColor(Color.BLACK);

					holder.rootLayout.setBackgroundColor(Color.TRANSPARENT);

					holder.pointsTocter.setTextColor(Color.BLACK);
					holder.pointsSingle.setTextColor(Color.BLACK);
					holder.pointsDouble.setTextColor(Color.BLACK);
					holder.pointsMixed.setTextColor(Color.BLACK);
					// position - 1 skips the header row.
					final Participant participant = players.get(position - 1);

					// The star needs a logged-in user, whose licence goes into the request, and is
					// hidden in the favourites list itself.
					if(Session.INSTANCE.getUser() == null || favoritesOnly) {
						holder.favButton.setVisibility(View.GONE);
					}
					else {
						holder.favButton.setVisibility(View.VISIBLE);
						boolean prevFavorite = Session.INSTANCE.containsFavoritePlayer(participant.member);
						if(prevFavorite) {
							holder.favButton.setTextColor(ContextCompat.getColor(context, R.color.yellow));
						}
						else {
							holder.favButton.setTextColor(ContextCompat.getColor(context, R.color.blackHeader));
						}

						holder.favButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
                                // Favourite state is read again at click time, not taken from when
                                // the row was drawn, so it reflects any earlier toggle that
                                // succeeded.
                                final boolean wasFavorite = Session.INSTANCE.containsFavoritePlayer(participant.member);
                                // Disabled until a callback runs, so a second tap cannot start
                                // another request for this button.
                                holder.favButton.setEnabled(false);

								Call<ResultRef> call;

                                // The star colour flips at once, before the server replies; the
                                // callbacks restore it if the call is refused or fails.
                                if(wasFavorite) {
									holder.favButton.setTextColor(ContextCompat.getColor(context, R.color.blackHeader));
									call = ApiService.INSTANCE.getApi().delFavForLicenceAndPlayer(Session.INSTANCE.getUser().member.licence, participant.member.licence);
								}
								else {
									holder.favButton.setTextColor(ContextCompat.getColor(context, R.color.yellow));
									call = ApiService.INSTANCE.getApi().postFavForLicenceAndPlayer(Session.INSTANCE.getUser().member.licence, participant.member.licence);
								}

                                call.enqueue(new Callback<ResultRef>() {
                                    @Override public void onResponse(Call<ResultRef> call, Response<ResultRef> response) {
                                        holder.favButton.setEnabled(true);
                                        // Session changes only after a successful response, so its
                                        // favourite set follows what the server accepted.
                                        if(response.isSuccessful()) {
                                            if(wasFavorite) {
                                                Session.INSTANCE.removeFavoritePlayer(participant.member);
                                            }
                                            else {
                                                Session.INSTANCE.addFavoritePlayerEntry(participant);
                                            }
                                        }
                                        else {
                                            if(context == null) {
                                                return;
                                            }

                                            // request refused: restore the previous star colour
                                            if(wasFavorite) {
                                                holder.favButton.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                                            }
                                            else {
                                                holder.favButton.setTextColor(ContextCompat.getColor(context, R.color.blackHeader));
                                            }
                                        }
                                    }

                                    @Override public void onFailure(Call<ResultRef> call, Throwable t) {
                                        holder.favButton.setEnabled(true);
                                        // A network failure restores the colour the star had
                                        // before the tap, as a refused request does.
                                        if(context == null) {
                                            return;
                                        }

                                        if(wasFavorite) {
                                            holder.favButton.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                                        }
                                        else {
                                            holder.favButton.setTextColor(ContextCompat.getColor(context, R.color.blackHeader));
                                        }
                                    }
                                });
							}
						});
					}

					// Strip colour uses one pair of shades for GENDER_MALE and another for every
					// other value, alternating by row parity; for example position 2 gets
					// cartBlueOdd and position 3 cartBlueEven.
					if(participant.member.gender == PaymentResultCodes.GENDER_MALE) {

						if(position % 2 == 0) {
							holder.beginItem.setBackgroundColor(ContextCompat.getColor(context, R.color.cartBlueOdd));
						}
						else {
							holder.beginItem.setBackgroundColor(ContextCompat.getColor(context, R.color.cartBlueEven));
						}
					}
					else {

						if(position % 2 == 0) {
							holder.beginItem.setBackgroundColor(ContextCompat.getColor(context, R.color.cartPinkOdd));
						}
						else {
							holder.beginItem.setBackgroundColor(ContextCompat.getColor(context, R.color.cartPinkEven));
						}
					}

                    // Because row n holds player n, the prefix is the 1-based place in the current
                    // order, shown only while tocterSearching.
                    String strPosition = position + " ";

                    if(!tocterSearching) {
                        strPosition = "";
                    }

					String strName = participant.member.displayName() + " ";
					String strClub = participant.member.asso.name + " ";

                    if(tocterSearching) {
                        // Falls back to the club name unless both stamp and region are set.
                        if(participant.member.assoStamp != null && participant.member.region != null) {
                            strClub = participant.member.assoStamp + " (" + participant.member.region + ")";
                        }
                    }

					String strType = "";
					// The titular or substitute tag is built only for team lists, where neither
					// favoritesOnly nor tocterMode is set.
					if(!favoritesOnly && !tocterMode) {
						if(participant.titular) {
							strType = "(" + context.getString(R.string.global_titu).toLowerCase() + ")";
						}
						else {
							strType = "(" + context.getString(R.string.global_rempla).toLowerCase() + ")";
						}
					}

					// The text is built from four parts, and each span below is placed by adding
					// up their lengths.
					SpannableString ss = new SpannableString(strPosition + strName + strClub + strType);
					ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fontBlue)), 0, strPosition.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), strPosition.length(), strPosition.length() + strName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fontBlue)), strName.length() + strPosition.length(), strPosition.length() + strName.length() + strClub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

					// This branch needs tocterSearching false, so strPosition is empty and the
					// start offset without it still matches; with a name of length 8 and a club of
					// length 3 the tag is coloured from 11 to 11 plus the tag length.
					if(!favoritesOnly && !tocterMode && !tocterSearching) {
						if(participant.titular) {
							ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.green)), strName.length() + strClub.length(), strPosition.length() + strName.length() + strClub.length() + strType.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						}
						else {
							ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange)), strName.length() + strClub.length(), strPosition.length() + strName.length() + strClub.length() + strType.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						}
					}

					// The position, club and tag parts are drawn at 70% size, leaving the name at
					// full size.
					ss.setSpan(new RelativeSizeSpan(0.7f), 0, strPosition.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ss.setSpan(new RelativeSizeSpan(0.7f), strName.length() + strPosition.length(), strName.length() + strPosition.length() + strClub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ss.setSpan(new RelativeSizeSpan(0.7f), strName.length() + strPosition.length() + strClub.length(), strName.length() + strPosition.length() + strClub.length() + strType.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

					holder.playerName.setText(ss);

					// Points and ranks show only when the participant has a non-empty rank and a
					// club id above NO_CLUB_ID; otherwise every column shows the interrogation
					// string and tocter stays blank.
					if(participant.rank != null && !participant.rank.isEmpty() && Integer.parseInt(participant.member.asso.id) > PaymentResultCodes.NO_CLUB_ID) {
						holder.pointsTocter.setText(String.valueOf(participant.rank.tocter));
						holder.pointsDouble.setText(AppUtils.formatNumber(participant.rank.pointsDouble));
						holder.pointsMixed.setText(AppUtils.formatNumber(participant.rank.pointsMixed));
						holder.pointsSingle.setText(AppUtils.formatNumber(participant.rank.pointsSingle));
						holder.rankSingle.setText(participant.rank.rankingSingle.name);
						holder.rankDouble.setText(participant.rank.rankingDouble.name);
						holder.rankMixed.setText(participant.rank.rankingMixed.name);
					}
					else {
						holder.pointsTocter.setText("");
						holder.pointsDouble.setText(context.getString(R.string.global_interrogation));
						holder.pointsMixed.setText(context.getString(R.string.global_interrogation));
						holder.pointsSingle.setText(context.getString(R.string.global_interrogation));
						holder.rankSingle.setText(context.getString(R.string.global_interrogation));
						holder.rankDouble.setText(context.getString(R.string.global_interrogation));
						holder.rankMixed.setText(context.getString(R.string.global_interrogation));
					}
				}
			}
		}

		return view;
	}

	public void setPlayers(List<Participant> players)
	{
		// A null list becomes an empty one so that getCount and getView take their empty-list
		// path.
		this.players = players == null ? new ArrayList<Participant>() : players;
		notifyDataSetChanged();
	}

	public void appendPlayers(List<Participant> players)
	{
		// Appends to the list currently held, which may be the caller's own list.
		this.players.addAll(players);
		notifyDataSetChanged();
	}

	private void sortPlayers(final int mode)
	{
		// Stored before sorting, so the highlight changes even if the sort throws.
		sortMode = mode;
		// A null rank or member throws NullPointerException, and Collections.sort may throw
		// IllegalArgumentException when comparisons disagree; both are ignored, leaving the list
		// in whatever order the sort reached.
		try {
			Collections.sort(players, new Comparator<Participant>() {
				@Override
				public int compare(Participant lhs, Participant rhs) {
					return compareByField(lhs, rhs);
				}

				public int compareByField(Participant lhs, Participant rhs) {
					// Points sort highest first; the int cast truncates the difference, so points
					// that differ by less than 1 compare as equal, e.g. 10.6 against 10.2 gives 0.
					if(mode == PaymentResultCodes.DOUBLE) return (int)(rhs.rank.pointsDouble - lhs.rank.pointsDouble);
					else if(mode == PaymentResultCodes.MIXED) return (int)(rhs.rank.pointsMixed - lhs.rank.pointsMixed);
					else if(mode == PaymentResultCodes.SINGLE) return (int)(rhs.rank.pointsSingle - lhs.rank.pointsSingle);
					else if(mode == -2) return (rhs.rank.tocter - lhs.rank.tocter);
					// Modes other than the three point modes and -2, including -1, order by
					// display name from A to Z.
					return lhs.member.displayName().compareTo(rhs.member.displayName());
				}
			});
		}
		catch (NullPointerException | IllegalArgumentException e) {
			;
		}

		// The refresh runs even after an ignored exception, so the header shows the new sortMode.
		notifyDataSetChanged();
	}

	/**
	 * Holds a row's child views; it is set as the view tag, but getView inflates a new view on
	 * each call.
	 */
	public static class PlayerViewHolder
	{
		public RelativeLayout rootLayout;
		TextView playerName;
		TextView pointsSingle, pointsDouble, pointsMixed, rankSingle, rankDouble, rankMixed;
		ButtonIcon favButton;
		View beginItem;
		TextView pointsTocter;
		LinearLayout tocterLayout;
		LinearLayout rankLayout;
	}
}

/*
 * Shows a club's members as rows and lets the user add or remove each one from a team, or switch a
 * selected member between titular and substitute. Every change is sent to the server through
 * ApiService. The outcome is mirrored in selectedPlayers, the caller's list of Participants, which
 * are matched to members by licence. The row's highlight and checkbox are updated either before
 * the reply, and rolled back on error, or only after success. requestPending lets only one request
 * run at a time. The context must be a TeamManagementActivity, because callbacks cast it to show
 * and hide errors. A checked box means the member is a substitute, that is, not titular.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.myclub.TeamManagementActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Participant;
import inscription.badnet.iclick.com.badnetinscription.model.LicenceStatus;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.model.Player;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeamMembersAdapter extends BaseAdapter {

    private List<Player> members; // All members
    private List<Player> visibleMembers; // Filtered members
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference: adds, removes and titular changes made here are visible to whoever passed
     * the list in, and getSelectedPlayers returns this same instance.
     */
    private List<Participant> selectedPlayers;
    private String teamId;
    /**
     * Parent view passed to LoadingDialog.showProgress for the wait message shown during each
     * request.
     */
    private RelativeLayout container;
    /**
     * True from sending a request until its callback runs. While it is true, row taps are ignored
     * and checkbox taps are undone.
     */
    private boolean requestPending;

    public TeamMembersAdapter(Context context, List<Player> members, List<Participant> selectedPlayers, String teamId, RelativeLayout container) {
        this.context = context;
        this.members = members;
        // members must be non-null; visibleMembers is a copy because filter clears it and refills
        // it from members.
        this.visibleMembers = new ArrayList<>(members);
        this.selectedPlayers = selectedPlayers;
        this.inflater = LayoutInflater.from(this.context);
        this.teamId = teamId;
        this.container = container;
    }

    @Override
    public int getCount() {
        if (visibleMembers.size() == 0) {
            // One row is reported for an empty filtered list so getView can show the "no players
            // found" message.
            return 1;
        }
        return visibleMembers.size();
    }

    @Override
    public Object getItem(int i) {
        // There is no empty-list guard here, so position must lie within visibleMembers.
        return visibleMembers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, which refers to a different member once filter changes
        // visibleMembers.
        return i;
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView emptyView;
        public CheckBox checkBox;
        public RelativeLayout rowLayout;
        public View beginItem;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A new holder and a newly inflated layout are made on every call; the recycled view is
        // not reused.
        final ViewHolder holder = new ViewHolder();

        // If no results
        if (visibleMembers.size() == 0) {
            view = inflater.inflate(R.layout.cartouche_empty, null);
            holder.emptyView = view.findViewById(R.id.empty);
            holder.emptyView.setText(context.getString(R.string.team_no_players_find));
            view.setTag(holder);
            return view;
        } else {
            view = inflater.inflate(R.layout.cartouche_team_management, null);
            holder.nameView = view.findViewById(R.id.name);
            holder.checkBox = view.findViewById(R.id.checkbox_rempla);
            holder.rowLayout = view.findViewById(R.id.layout);
            holder.beginItem = view.findViewById(R.id.begin_item);
            view.setTag(holder);

            // Changing background according to player category
            if (visibleMembers.get(position).gender == PaymentResultCodes.GENDER_MALE) {
                if (position % 2 == 0) {
                    holder.beginItem.setBackgroundColor(ContextCompat.getColor(context, R.color.cartBlueOdd));
                } else {
                    holder.beginItem.setBackgroundColor(ContextCompat.getColor(context, R.color.cartBlueEven));
                }
            } else {
                if (position % 2 == 0) {
                    holder.beginItem.setBackgroundColor(ContextCompat.getColor(context, R.color.cartPinkOdd));
                } else {
                    holder.beginItem.setBackgroundColor(ContextCompat.getColor(context, R.color.cartPinkEven));
                }
            }

            holder.nameView.setText(visibleMembers.get(position).displayName());
            // The box starts unchecked and is checked only for a selected member whose Participant
            // has titular false, so it shows substitute status.
            holder.checkBox.setChecked(false);

            if (isSelected(visibleMembers.get(position))) {
                holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.playerSelected));
                if (!selectedPlayers.get(indexOfSelected(visibleMembers.get(position))).titular) {
                    holder.checkBox.setChecked(true);
                }
            } else {
                holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }

            // The listener captures position and holder; a tap adds an unselected member to the
            // team or removes a selected one.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!requestPending) {
                        // The Player is captured now because the callbacks run later, after
                        // visibleMembers may have been refiltered, and they locate the entry again
                        // by licence through this reference.
                        final Player player = visibleMembers.get(position);
                        // The player is not selected yet
                        if (!isSelected(visibleMembers.get(position))) {

                            // Optimistic add: the Participant is added and the row highlighted
                            // before the server answers. An unsuccessful response or a network
                            // failure removes it again and clears the highlight.
                            selectedPlayers.add(new Participant(visibleMembers.get(position)));
                            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.playerSelected));
                            final String message = context.getString(R.string.wait_team_add_player).replace("{VAR}", visibleMembers.get(position).displayName());

                            // Calling WS
                            LoadingDialog.INSTANCE.showProgress(container, context, message);
                            // Set before the call is queued; both callbacks clear it, so a second
                            // tap cannot start another request meanwhile.
                            requestPending = true;
                            ApiService.INSTANCE.getApi()
                                    .postMemberInTeam(teamId, new LicenceStatus(visibleMembers.get(position).licence, PaymentResultCodes.STATUS_TITULAR))
                                    .enqueue(new Callback<Notice>() {
                                        @Override
                                        public void onResponse(Call<Notice> call, Response<Notice> response) {
                                            if (!response.isSuccessful()) {
                                                selectedPlayers.remove(indexOfSelected(player));
                                                holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                                            } else {
                                                ((TeamManagementActivity) context).hideError();
                                            }
                                            // Cleared on both success and error responses, so the
                                            // next tap is accepted either way.
                                            requestPending = false;
                                            LoadingDialog.INSTANCE.hideProgress();
                                        }

                                        @Override
                                        public void onFailure(Call<Notice> call, Throwable t) {
                                            LoadingDialog.INSTANCE.hideProgress();
                                            requestPending = false;
                                            selectedPlayers.remove(indexOfSelected(player));
                                            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                                        }
                                    });

                        } else {
                            // Calling WS
                            String message = context.getString(R.string.wait_team_delete_player).replace("{VAR}", visibleMembers.get(position).displayName());
                            LoadingDialog.INSTANCE.showProgress(container, context, message);
                            requestPending = true;
                            ApiService.INSTANCE.getApi()
                                    .deleteMemberInTeam(teamId, visibleMembers.get(position).licence)
                                    .enqueue(new Callback<Notice>() {
                                        @Override
                                        public void onResponse(Call<Notice> call, Response<Notice> response) {
                                            if (response.isSuccessful()) {
                                                selectedPlayers.remove(indexOfSelected(player));
                                                holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                                                holder.checkBox.setChecked(false);
                                                ((TeamManagementActivity) context).hideError();
                                            } else {

                                                // Error if the member has matchs on this competition
                                                String errorMessage;
                                                // An error response shows a message about the member
                                                // having matches, in a male or female wording chosen
                                                // by gender; the member stays selected.
                                                if (player.gender == PaymentResultCodes.GENDER_MALE) {
                                                    errorMessage = context.getString(R.string.team_management_member_has_matchs_man).replace("{VAR}", player.displayName());
                                                } else {
                                                    errorMessage = context.getString(R.string.team_management_member_has_matchs_woman).replace("{VAR}", player.displayName());
                                                }
                                                ((TeamManagementActivity) context).showError(errorMessage);
                                            }
                                            requestPending = false;
                                            LoadingDialog.INSTANCE.hideProgress();
                                        }

                                        @Override
                                        public void onFailure(Call<Notice> call, Throwable t) {
                                            // A network failure shows a generic server error and
                                            // leaves the selection unchanged.
                                            requestPending = false;
                                            ((TeamManagementActivity) context).showError(context.getString(R.string.error_server));
                                            LoadingDialog.INSTANCE.hideProgress();
                                        }
                                    });
                        }
                    }
                }
            });

            // By the time onClick runs, the CheckBox has already toggled itself, so isChecked() is
            // the new state: unchecked asks for titular status, checked asks for substitute
            // status.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!requestPending) {
                        final Player player = visibleMembers.get(position);
                        ((TeamManagementActivity) context).hideError();
                        if (!holder.checkBox.isChecked()) {
                            // Titular status is requested only for a member already in
                            // selectedPlayers; otherwise unchecking sends nothing.
                            if (indexOfSelected(visibleMembers.get(position)) != -1) {

                                String message = context.getString(R.string.wait_team_change_player_titu).replace("{VAR}", visibleMembers.get(position).displayName());
                                LoadingDialog.INSTANCE.showProgress(container, context, message);
                                // Optimistic: titular becomes true before the request. An error or
                                // a failure re-checks the box and sets titular back to false.
                                selectedPlayers.get(indexOfSelected(visibleMembers.get(position))).titular = true;
                                requestPending = true;
                                ApiService.INSTANCE.getApi()
                                        .postMemberInTeam(teamId, new LicenceStatus(visibleMembers.get(position).licence, PaymentResultCodes.STATUS_TITULAR))
                                        .enqueue(new Callback<Notice>() {
                                            @Override
                                            public void onResponse(Call<Notice> call, Response<Notice> response) {
                                                if (!response.isSuccessful()) {
                                                    holder.checkBox.setChecked(true);
                                                    selectedPlayers.get(indexOfSelected(player)).titular = false;
                                                } else {
                                                    ((TeamManagementActivity) context).hideError();
                                                }
                                                requestPending = false;
                                                LoadingDialog.INSTANCE.hideProgress();
                                            }

                                            @Override
                                            public void onFailure(Call<Notice> call, Throwable t) {
                                                requestPending = false;
                                                holder.checkBox.setChecked(true);
                                                selectedPlayers.get(indexOfSelected(player)).titular = false;
                                                LoadingDialog.INSTANCE.hideProgress();
                                            }
                                        });
                            }
                        } else {

                            if (indexOfSelected(visibleMembers.get(position)) != -1) {

                                // A selected member becomes a substitute: titular is set to false
                                // now, and an error or a failure restores both the checkbox and
                                // titular = true.
                                requestPending = true;
                                selectedPlayers.get(indexOfSelected(visibleMembers.get(position))).titular = false;
                                String message = context.getString(R.string.wait_team_change_player_rempla).replace("{VAR}", visibleMembers.get(position).displayName());
                                LoadingDialog.INSTANCE.showProgress(container, context, message);
                                ApiService.INSTANCE.getApi()
                                        .postMemberInTeam(teamId, new LicenceStatus(visibleMembers.get(position).licence, PaymentResultCodes.STATUS_SUBSTITUTE))
                                        .enqueue(new Callback<Notice>() {
                                            @Override
                                            public void onResponse(Call<Notice> call, Response<Notice> response) {
                                                if (!response.isSuccessful()) {
                                                    holder.checkBox.setChecked(false);
                                                    selectedPlayers.get(indexOfSelected(player)).titular = true;
                                                } else {
                                                    ((TeamManagementActivity) context).hideError();
                                                }
                                                requestPending = false;
                                                LoadingDialog.INSTANCE.hideProgress();
                                            }

                                            @Override
                                            public void onFailure(Call<Notice> call, Throwable t) {
                                                requestPending = false;
                                                holder.checkBox.setChecked(false);
                                                selectedPlayers.get(indexOfSelected(player)).titular = true;
                                                LoadingDialog.INSTANCE.hideProgress();
                                            }
                                        });
                            } else {

                                // An unselected member checked directly is sent with substitute
                                // status, which also puts them in the team. The row is highlighted
                                // now, but the Participant is added to selectedPlayers only after
                                // success.
                                String message = context.getString(R.string.wait_team_change_player_rempla).replace("{VAR}", visibleMembers.get(position).displayName());
                                LoadingDialog.INSTANCE.showProgress(container, context, message);
                                requestPending = true;
                                holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.playerSelected));
                                ApiService.INSTANCE.getApi()
                                        .postMemberInTeam(teamId, new LicenceStatus(visibleMembers.get(position).licence, PaymentResultCodes.STATUS_SUBSTITUTE))
                                        .enqueue(new Callback<Notice>() {
                                            @Override
                                            public void onResponse(Call<Notice> call, Response<Notice> response) {
                                                if (!response.isSuccessful()) {
                                                    holder.checkBox.setChecked(false);
                                                    holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                                                } else {

                                                    // The new entry is last in the list, so size() - 1
                                                    // reaches it to mark it as a substitute.
                                                    selectedPlayers.add(new Participant(player));
                                                    // Added as a substitute
                                                    selectedPlayers.get(selectedPlayers.size() - 1).titular = false;
                                                }
                                                requestPending = false;
                                                LoadingDialog.INSTANCE.hideProgress();
                                            }

                                            @Override
                                            public void onFailure(Call<Notice> call, Throwable t) {
                                                requestPending = false;
                                                LoadingDialog.INSTANCE.hideProgress();
                                                // On failure both the checkbox and the highlight
                                                // return to the unselected state; selectedPlayers
                                                // was never changed.
                                                holder.checkBox.setChecked(false);
                                                holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                                            }
                                        });
                            }
                        }
                    } else {
                        // While another request is pending, the automatic toggle is undone so the
                        // box keeps showing the stored status.
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    }
                }
            });
        }
        return view;
    }

    /**
     * A linear scan comparing licence strings. player.licence must be non-null, and every selected
     * entry needs a non-null member.
     */
    private boolean isSelected(Player player) {

        for (int i = 0; i < selectedPlayers.size(); i++) {
            if (player.licence.equals(selectedPlayers.get(i).member.licence)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the first entry with the same licence, or -1. Callers pass this index
     * to get and remove, so they call it only for members known to be selected.
     */
    private int indexOfSelected(Player player) {

        for (int i = 0; i < selectedPlayers.size(); i++) {
            if (player.licence.equals(selectedPlayers.get(i).member.licence)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Method called for search view
     */
    public void filter(String filterText) {
        // Case-insensitive substring match on displayName; filterText must be non-null. Unlike the
        // player list, no extra empty-choice row is kept, so a search with no match shows the
        // message row.
        String charText = filterText.toLowerCase();
        this.visibleMembers.clear();
        if (charText.length() == 0) {
            this.visibleMembers.addAll(this.members);
        } else {
            for (Player player : this.members) {
                if (player.displayName().toLowerCase().contains(charText)) {
                    this.visibleMembers.add(player);
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<Participant> getSelectedPlayers() {
        // The same list instance given to the constructor, including every change made by taps and
        // server replies.
        return selectedPlayers;
    }
}

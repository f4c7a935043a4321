/*
 * Lists the stored user accounts on the settings screen, one row per member name. A selected
 * member's row also shows a check mark and a key button, which opens ChangePwdActivity with that
 * member as JSON. The trash button asks for confirmation, then removes the account through
 * SettingsActivity and reloads the list from Session.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.settings.ChangePwdActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.settings.SettingsActivity;
import inscription.badnet.iclick.com.badnetinscription.model.SelectableMember;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcoMoon;
import inscription.badnet.iclick.com.badnetinscription.utils.ButtonIcon;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;

import java.util.List;

public class UserAdapter extends BaseAdapter {

    public static class UserHolder{
        public TextView userName;
        public ButtonIcon trashButton;
        public ButtonIcoMoon keyButton;
        public FontIcon checkIcon;
    }

    /**
     * The constructor stores the caller's list itself. Each removal replaces it with the list
     * reloaded from Session.
     */
    protected List<SelectableMember> users;
    private Context context;
    private LayoutInflater inflater;
    
    /**
     * The context must be a SettingsActivity for the remove action, which casts it.
     */
    public UserAdapter(Context context, List <SelectableMember> users){
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.users = users;
    }

    @Override
    public int getCount() {
        // No placeholder row: an empty list gives zero rows.
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View viewPlayer, ViewGroup parent) {
        UserHolder holder;

        if(viewPlayer == null){
            viewPlayer = inflater.inflate(R.layout.cartouche_user, null);
            holder = new UserHolder();

            holder.userName = (TextView) viewPlayer.findViewById(R.id.user_name);
            holder.trashButton = (ButtonIcon) viewPlayer.findViewById(R.id.trash);
            holder.keyButton = (ButtonIcoMoon) viewPlayer.findViewById(R.id.key);
            holder.checkIcon = (FontIcon) viewPlayer.findViewById(R.id.check);

            viewPlayer.setTag(holder);
        }
        else{
            holder = (UserHolder) viewPlayer.getTag();
        }

        // Final so that the click listeners below capture this row's member; the listeners are set
        // again on each bind because rows are recycled.
        final SelectableMember user = users.get(position);
        holder.userName.setText(user.toString());
        // Only the selected member gets the check mark and the password key.
        if(user.selected){
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.keyButton.setVisibility(View.VISIBLE);
        }
        else{
            holder.checkIcon.setVisibility(View.GONE);
            holder.keyButton.setVisibility(View.GONE);
        }
        holder.trashButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The confirmation message puts the member's name in place of the {VAR}
                // placeholder in the string resource.
                new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DrawDoubleDialog))
                        .setTitle(context.getString(R.string.settings_user_remove))
                        .setMessage(context.getString(R.string.settings_user_remove_sentence).replace("{VAR}", user.toString()))
                        .setIcon(R.drawable.ic_warning)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ((SettingsActivity)context).removeAccount(user);
                                // Reloading from Session after the removal makes the rows match
                                // the stored accounts before the list is redrawn.
                                users = Session.INSTANCE.loadUser(context).users;
                                UserAdapter.this.notifyDataSetChanged();

                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();

            }
        });

        holder.keyButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The member travels as a JSON extra named user; NEW_TASK and CLEAR_TOP are set
                // together in one call.
                Intent it = new Intent(context, ChangePwdActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Gson gson = new Gson();
                it.putExtra("user", gson.toJson(user));
                context.startActivity(it);
            }
        });

        return viewPlayer;
    }

}

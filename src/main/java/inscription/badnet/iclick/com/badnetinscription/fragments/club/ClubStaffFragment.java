/*
 * Shows a club's contact roles with their e-mail addresses and opens a mail app when one is
 * tapped. onCreateView restores the association if needed, installs the click handler, then calls
 * showContacts. showContacts builds the officials list from association.infos and sets the
 * ClubPersonAdapter. The click handler reads that same officials field by row position.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.club;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.ClubPersonAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.Association;
import inscription.badnet.iclick.com.badnetinscription.model.Official;
import inscription.badnet.iclick.com.badnetinscription.model2.ContactInfo;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;

import java.util.ArrayList;
import java.util.List;

public class ClubStaffFragment extends KeyboardFragment {

    private ClubPersonAdapter adapter;
    private ListView listView;
    private Association association;

    /**
     * Filled only by showContacts; the click handler indexes it by row position.
     */
    List<Official> officials;

    public static ClubStaffFragment newInstance(Association asso){
        ClubStaffFragment eaf = new ClubStaffFragment();
        eaf.association = asso;
        return eaf;
    }


    /**
     * Each instance registers itself with the client bus when constructed.
     */
    public ClubStaffFragment(){
        ClientHolder.INSTANCE.getClient().register(this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();

        outState.putString("asso", gson.toJson(this.association));

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_sporthall,container, false);

        this.listView = (ListView) v.findViewById(R.id.list_sportshall);
        Gson gson = new Gson();
        if(savedInstanceState != null){
            association = gson.fromJson(savedInstanceState.getString("asso"), Association.class);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With no contacts any tap returns before get(i) is reached.
                if(officials.size() == 0){
                    return;
                }
                Official off = officials.get(i);
                String emailaddress = off.mail;
                // Builds a mailto: URI from the stored address; if no app can handle it the
                // exception is caught and nothing happens.
                Intent Email = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"+emailaddress));
                try {
                    startActivity(Email);
                } catch (ActivityNotFoundException ex) {

                }

            }
        });

        // Sets the officials field the click handler reads; association must be non-null here.
        showContacts(association.infos);

        return v;
    }

    /**
     * Adds one Official per non-empty address in fixed order: responsible, senior, treasurer,
     * young; with only respoMail and trezMail set the list has two rows in that order. A null
     * infos yields an empty list, and the adapter is given the no-responsible text.
     */
    private void showContacts(ContactInfo infos){
        List<Official> officials = new ArrayList<>();
        if(infos == null){
            this.officials = officials;
            adapter = new ClubPersonAdapter(getContext(), this.officials, getString(R.string.team_no_respo));
            listView.setAdapter(adapter);
            return;
        }

        if(infos.respoMail != null && !infos.respoMail.isEmpty()){
            officials.add(new Official(getString(R.string.team_respo), infos.respoMail));
        }
        if(infos.seniorMail != null && !infos.seniorMail.isEmpty()){
            officials.add(new Official(getString(R.string.team_respo_senior), infos.seniorMail));
        }
        if(infos.trezMail != null && !infos.trezMail.isEmpty()){
            officials.add(new Official(getString(R.string.team_trez), infos.trezMail));
        }
        if(infos.youngMail != null && !infos.youngMail.isEmpty()){
            officials.add(new Official(getString(R.string.team_respo_young), infos.youngMail));
        }

        this.officials = officials;
        adapter = new ClubPersonAdapter(getContext(), this.officials, getString(R.string.team_no_respo));

        listView.setAdapter(adapter);
    }

}

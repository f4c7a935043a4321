/*
 * Shows a tournament's draws next to the user's registrations and lets the user pick draws while
 * the event's deadline has not passed. Data arrives through newInstance or setData and is written
 * to the saved-state Bundle in onSaveInstanceState: draws and registrations as JSON, the event
 * through the Session temporary-object store under an int key. onCreateView restores what it
 * needs, derives the modifiable flag from the deadline and replaces the registrations with copies
 * of the host RegistrationActivity's participants. It then wires a DrawAdapter whose row clicks
 * either post an EventFlag on the client bus or open DrawActivity. setInscriptionDraws works only
 * once a view with an adapter exists.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.DrawAdapter;
import inscription.badnet.iclick.com.badnetinscription.activity.registration.DrawActivity;
import inscription.badnet.iclick.com.badnetinscription.activity.registration.RegistrationActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Draw;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionDraw;
import inscription.badnet.iclick.com.badnetinscription.model.Tournament;
import inscription.badnet.iclick.com.badnetinscription.model.DrawsRequest;
import inscription.badnet.iclick.com.badnetinscription.model2.DrawList;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;
import inscription.badnet.iclick.com.badnetinscription.utils.client.message.EventFlag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventDrawsFragment extends KeyboardFragment {
    private ListView listView;
    private List<Draw> draws;
    private List<InscriptionDraw> inscriptionDraws;
    private DrawAdapter adapter;
    /**
     * Passed unchanged to DrawAdapter; it is not written to the saved state, so an instance the
     * system recreates keeps the int default 0.
     */
    private int drawLimit;
    private Tournament event;
    /**
     * Computed once per onCreateView from the deadline and sent to DrawActivity with each opened
     * registration.
     */
    private boolean modifiable;


    public EventDrawsFragment(){
    }

    /**
     * Draws are kept by reference, but a new list is filled with copy() of each registration, so
     * the fragment's list is its own; registrations must be non-null.
     */
    public static EventDrawsFragment newInstance(ArrayList<Draw> draws, List<InscriptionDraw> registrations, int drawLimit, Tournament event){
        EventDrawsFragment edf = new EventDrawsFragment();
        edf.draws = draws;
        edf.inscriptionDraws = new ArrayList<>();
        edf.event = event;

        for(int i = 0; i < registrations.size(); i++){
            edf.inscriptionDraws.add(registrations.get(i).copy());
        }
        edf.drawLimit = drawLimit;
        new Gson();

        return edf;
    }

    /**
     * Same assignments as newInstance on an existing instance; the adapter is not touched, so the
     * list shows the new data only when onCreateView builds a new adapter.
     */
    public void setData(ArrayList<Draw> draws, List<InscriptionDraw> registrations, int drawLimit, Tournament event){
        this.draws = draws;
        this.inscriptionDraws = new ArrayList<>();
        this.event = event;

        for(int i = 0; i < registrations.size(); i++){
            this.inscriptionDraws.add(registrations.get(i).copy());
        }
        this.drawLimit = drawLimit;
    }

    /**
     * Stores the caller's list itself, without copies, and hands it to the adapter; adapter is set
     * only by onCreateView when a user is logged in, so calling earlier throws
     * NullPointerException.
     */
    public void setInscriptionDraws(List<InscriptionDraw> inscriptionDraws){
        this.inscriptionDraws = inscriptionDraws;
        this.adapter.setRegistrations(this.inscriptionDraws);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Gson gson = new Gson();

        // putTempObject returns the int key that onCreateView passes back, with the same
        // class-name string, to takeTempObject; draws and registrations are instead wrapped in
        // DrawList and DrawsRequest and serialized to JSON strings.
        outState.putInt("event", Session.INSTANCE.putTempObject(event, this.getClass().toString()));
        outState.putString("draws", gson.toJson(new DrawList(draws)));
        outState.putString("inscriptiondraws", gson.toJson(new DrawsRequest(inscriptionDraws)));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_draws,container, false);

        this.listView = (ListView) v.findViewById(R.id.list_draws);

        // The keys read here must match the ones written in onSaveInstanceState(). The -1 default means no event id
        // was saved.
        if(savedInstanceState != null){
            Gson gson = new Gson();
            // The event is taken back whenever a key was saved, replacing any value already in the
            // field.
            if(savedInstanceState.getInt("event", -1) != -1){
                this.event = (Tournament)Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("event"));
            }
            // Draws and registrations are restored only when still null, that is when the instance
            // was created with the empty constructor rather than through newInstance or setData.
            if(this.draws == null){
                this.draws = gson.fromJson(savedInstanceState.getString("draws"), DrawList.class).draws;
            }
            if(this.inscriptionDraws == null){
                this.inscriptionDraws = gson.fromJson(savedInstanceState.getString("inscriptiondraws"), DrawsRequest.class).draws;
            }
        }

        // The deadline is a long, so the multiply does not overflow int for large seconds values.
        // For example, 2000000000 s becomes 2000000000000 ms.
        long time = new Date().getTime();

        // the deadline is stored in seconds
        if(this.event.deadline * 1000 < time){
            // The comparison is strict, so a deadline equal to the current millisecond still
            // counts as modifiable.
            this.modifiable = false;
        }
        else{
            this.modifiable = true;
        }

        // Registrations from newInstance, setData or saved state are replaced here by copies of
        // the host's participants, so the host must be a RegistrationActivity or the cast throws
        // ClassCastException.
        this.inscriptionDraws = new ArrayList<>();

        List<InscriptionDraw> regs= ((RegistrationActivity) getActivity()).getParticipants();
        for(int i = 0; i < regs.size(); i++){
            this.inscriptionDraws.add(regs.get(i).copy());
        }


        // With no logged-in user the host is finished and no adapter is created, leaving adapter
        // null.
        if(Session.INSTANCE.getUser() == null){
            getActivity().finish();
        }
        else{
            // The last argument is the read-only flag, the inverse of modifiable.
            this.adapter = new DrawAdapter(getActivity(), this.draws, this.inscriptionDraws, this.drawLimit, !this.modifiable);
            this.listView.setAdapter(this.adapter);

            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    long time = new Date().getTime();
                    // Checked again at click time because modifiable is computed only when the
                    // view is created and the screen can stay open past the deadline.
                    if (event.deadline * 1000 < time) {
                        return;
                    }

                    // A row acts only when its selection message is empty and fewer than
                    // event.nbrMaxDraw registrations are held; with nbrMaxDraw 3 and 3
                    // registrations every click is ignored.
                    if (adapter.getSelectionMessage(i).equals("") && inscriptionDraws.size() < event.nbrMaxDraw) {
                        InscriptionDraw reg = adapter.findRegistration(i);
                        // Registrations in the two disciplines named by PaymentResultCodes are
                        // toggled in place by posting an EventFlag instead of opening
                        // DrawActivity.
                        if (reg.draw.discipline.id == PaymentResultCodes.DIRECT_TOGGLE_CODE || reg.draw.discipline.id == PaymentResultCodes.OTHER_DIRECT_TOGGLE_CODE) {
                            ClientHolder.INSTANCE.getClient().post(new EventFlag(reg, !adapter.getSelectionMessage(i).equals("")));
                        } else {
                            // DrawActivity receives the registration as JSON, the row's selection
                            // message and the modifiable flag.
                            Intent intent = new Intent(getActivity(), DrawActivity.class);
                            intent.putExtra("inscriptiondraw", new Gson().toJson(adapter.findRegistration(i)));
                            intent.putExtra("canadddraw", adapter.getSelectionMessage(i));
                            intent.putExtra("isregistrationmodifiable", modifiable);
                            getActivity().startActivity(intent);
                        }
                    }

                }
            });

        }
        return v;

    }

}

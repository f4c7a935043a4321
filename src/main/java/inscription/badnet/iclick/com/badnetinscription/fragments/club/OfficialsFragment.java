/*
 * Shows the association's officials in a ClubPersonAdapter, with a no-officials text for the
 * adapter. The association comes from newInstance or, after recreation, from the JSON saved in
 * onSaveInstanceState.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.club;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.adapter.ClubPersonAdapter;
import inscription.badnet.iclick.com.badnetinscription.model.Association;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;

public class OfficialsFragment extends KeyboardFragment {

    private ListView listView;
    private ClubPersonAdapter adapter;
    private Association association;


    public static OfficialsFragment newInstance(Association asso){
        OfficialsFragment eaf = new OfficialsFragment();
        eaf.association = asso;
        return eaf;
    }


    /**
     * Each instance registers itself with the client bus when constructed.
     */
    public OfficialsFragment(){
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
            // When a Bundle is given the association is always replaced from it.
            association = gson.fromJson(savedInstanceState.getString("asso"), Association.class);
        }

        // association must be non-null here; its officials list is handed to the adapter as it is.
        adapter = new ClubPersonAdapter(getContext(), association.officials, getString(R.string.asso_no_officials));
        listView.setAdapter(adapter);


        return v;
    }

}

package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Seeding;
import inscription.badnet.iclick.com.badnetinscription.model.RoundStruct;

import java.util.ArrayList;
import java.util.List;

public class PairingState {

    @SerializedName("ismodifiable")
    public boolean modifiable;
    @SerializedName("paircompos")
    public List<Seeding> pairComposition = new ArrayList<>();
    @SerializedName("teamhandid")
    public boolean teamHandId;

    public PairingState(){

    }

    /**
     * Builds one Seeding per round struct, copying only discipline and order. The two boolean flags keep
     * their false default.
     */
    public PairingState(List<RoundStruct> roundStructs){
        for(RoundStruct r : roundStructs){
            Seeding s = new Seeding();
            s.discipline = r.discipline;
            s.order = r.order;
            pairComposition.add(s);
        }
    }

    // Takes the modifiable flag and updates every entry matching by discipline id and order
    public void mergeFrom(PairingState other){
        this.modifiable = other.modifiable;
        // Every local entry with the same pair id and index is overwritten. Incoming entries with
        // no match are dropped, never added.
        for(Seeding s : other.pairComposition){
            for(int i = 0; i < pairComposition.size(); ++i){
                if(pairComposition.get(i).discipline.id == s.discipline.id &&
                        pairComposition.get(i).order == s.order){
                    pairComposition.get(i).copyFrom(s);
                }
            }

        }
    }
}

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
     * Builds one Seeding per round struct, copying only pair and index. The two boolean flags keep
     * their false default.
     */
    public PairingState(List<RoundStruct> roundStructs){
        for(RoundStruct r : roundStructs){
            Seeding s = new Seeding();
            s.pair = r.pair;
            s.index = r.index;
            pairComposition.add(s);
        }
    }

    // Takes the modifiable flag and updates every entry matching by pair id and index
    public void mergeFrom(PairingState pm){
        this.modifiable = pm.modifiable;
        // Every local entry with the same pair id and index is overwritten. Incoming entries with
        // no match are dropped, never added.
        for(Seeding s : pm.pairComposition){
            for(int i = 0; i < pairComposition.size(); ++i){
                if(pairComposition.get(i).pair.id == s.pair.id &&
                        pairComposition.get(i).index == s.index){
                    pairComposition.get(i).copyFrom(s);
                }
            }

        }
    }
}

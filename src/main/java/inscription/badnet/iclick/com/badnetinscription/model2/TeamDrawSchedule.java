package inscription.badnet.iclick.com.badnetinscription.model2;

import com.google.gson.annotations.SerializedName;

import inscription.badnet.iclick.com.badnetinscription.model.Draw;
import inscription.badnet.iclick.com.badnetinscription.model.TieResult;
import inscription.badnet.iclick.com.badnetinscription.model.Match;

import java.util.List;

public class TeamDrawSchedule {

    @SerializedName("nextties")
    public List<Match> nextTies;
    @SerializedName("teamgroups")
    public List<List<TieResult>> teamGroups;
    @SerializedName("drawafter")
    public Draw drawAfter;
    @SerializedName("drawbefore")
    public Draw drawBefore;

    /**
     * Argument order differs from field order: groups, draw after, draw before, then next ties.
     * Swapping da and db still compiles.
     */
    public TeamDrawSchedule(List<List<TieResult>> tg, Draw da, Draw db, List<Match> nt){
        nextTies = nt;
        teamGroups = tg;
        drawAfter = da;
        drawBefore = db;

    }

}

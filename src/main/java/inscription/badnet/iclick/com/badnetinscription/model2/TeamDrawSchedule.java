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
     * Swapping drawAfter and drawBefore still compiles.
     */
    public TeamDrawSchedule(List<List<TieResult>> teamGroups, Draw drawAfter, Draw drawBefore, List<Match> nextTies){
        this.nextTies = nextTies;
        this.teamGroups = teamGroups;
        this.drawAfter = drawAfter;
        this.drawBefore = drawBefore;

    }

}

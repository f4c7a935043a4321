/*
 * Links a member (Player) to a Draw, along with a wait position, a date and a place, as mapped by
 * Gson. copy() deep-copies the draw and the member through their own copy() methods but leaves
 * waitPosition, date and place at their defaults. equals compares only the draw and the member.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class InscriptionDraw
{
    @SerializedName("member")
    public Player member;
    @SerializedName("draw")
    public Draw                     draw;
    @SerializedName("waitposition")
    public int                      waitPosition;
    @SerializedName("date")
    public long                     date;
    @SerializedName("place")
    public String                   place;

    public InscriptionDraw()
    {
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    public InscriptionDraw(Draw draw, Player member)
    {
        this.draw = draw;
        this.member = member;
    }

    /**
     * A null draw or member stays null in the copy, and waitPosition, date and place are not
     * carried over.
     */
    public InscriptionDraw copy()
    {
        InscriptionDraw previewDraw = new InscriptionDraw();
        if (draw != null)
        {
            previewDraw.draw = draw.copy();
        }
        if (member != null)
        {
            previewDraw.member = member.copy();
        }
        return previewDraw;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof InscriptionDraw))
        {
            return false;
        }
        InscriptionDraw itemRef = (InscriptionDraw) obj;
        // Returns false when exactly one side has a draw, and the next check does the same for the
        // member; past both checks, each pair is either both null or both set.
        if (draw == null && itemRef.draw != null || draw != null && itemRef.draw == null)
        {
            return false;
        }
        if (member == null && itemRef.member != null || member != null && itemRef.member == null)
        {
            return false;
        }
        // With both members null, the result rests on the draws alone; for example, both draws
        // null gives true.
        if (member == null && itemRef.member == null)
        {
            return draw == null || draw.equals(itemRef.draw);
        }
        return (draw == null || draw.equals(itemRef.draw)) && member.equals(itemRef.member);
    }
}

/*
 * Player with a selection flag. equals compares licences only, and copyFrom overwrites the Player
 * fields from another member while leaving selected as it was.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class SelectableMember extends Player {
    @SerializedName("isSelected")
    public boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // The other member's licence is dereferenced, so a null licence on it throws a
        // NullPointerException.
        return o instanceof SelectableMember && ((SelectableMember) o).licence.equals(licence);
    }

    public void copyFrom(Player member) {
        id = member.id;
        licence = member.licence;
        firstName = member.firstName;
        lastName = member.lastName;
        dob = member.dob;
        gender = member.gender;
        licence = member.licence;
        ibfNumber = member.ibfNumber;
        country = member.country;
    }
}

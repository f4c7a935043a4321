/*
 * Gson-mapped seed of one or two participants in a discipline at a given order.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class Seeding {
	@SerializedName("discipline")
	public Discipline discipline;
	@SerializedName("order")
	public int order;
	@SerializedName("player1")
	public Participant player1;
	@SerializedName("player2")
	public Participant player2;

	/**
	 * Yields the discipline's display name followed by the order number, or a single space when
	 * there is no discipline.
	 */
	public String getLabel() {
		if (discipline != null) {
			return discipline.getDisplayName() + " " + order;
		}
		return " ";
	}

    /**
     * Copies references only, so both seedings then share the same participant and discipline
     * objects.
     */
    public void copyFrom(Seeding seeding) {
        this.player1 = seeding.player1;
        this.player2 = seeding.player2;
        this.discipline = seeding.discipline;
        this.order = seeding.order;
    }
}

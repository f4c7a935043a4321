package inscription.badnet.iclick.com.badnetinscription.utils.client.message;

import inscription.badnet.iclick.com.badnetinscription.model.Participant;

/**
 * Bus message: the player whose matches are to be shown.
 */
public class TicketHolder {
    public Participant participant;

    public TicketHolder(Participant participant) {
        this.participant = participant;
    }
}

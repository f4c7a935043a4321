package inscription.badnet.iclick.com.badnetinscription.utils.client.message;

import inscription.badnet.iclick.com.badnetinscription.model.InscriptionDraw;

/**
 * Bus message: a draw of the registration toggled. enabled tells that the draw was selected
 * before, so the receiver removes it; otherwise it adds it.
 */
public class EventFlag {
    public InscriptionDraw inscriptionDraw;
    public boolean enabled;

    public EventFlag(InscriptionDraw inscriptionDraw, boolean enabled) {
        this.inscriptionDraw = inscriptionDraw;
        this.enabled = enabled;
    }
}

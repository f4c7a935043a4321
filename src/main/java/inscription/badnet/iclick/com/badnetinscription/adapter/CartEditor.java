/*
 * Keeps its own copy of an InscriptionData and edits its inscriptionDraws list and two scalar
 * fields in place; callers read the result through getCart.
 */
package inscription.badnet.iclick.com.badnetinscription.adapter;

import inscription.badnet.iclick.com.badnetinscription.model.InscriptionData;
import inscription.badnet.iclick.com.badnetinscription.model.InscriptionDraw;

public class CartEditor
{
    private InscriptionData cart;

    public CartEditor() {
        cart = new InscriptionData();
    }

    public CartEditor(InscriptionData cart) {
        if(cart == null) {
            return;
        }

        // Stores the result of copy(), not the caller's object.
        this.cart = cart.copy();
    }

    public InscriptionData getCart() {
        return cart;
    }

    // replaces an entry for the same draw, otherwise adds the item and drops an entry of the same discipline
    public void addItem(InscriptionDraw item) {
        boolean found = false;
        // Index of the last same-discipline entry seen after the latest equal or same-draw entry;
        // that entry is removed after the loop.
        int indexDeletedTableau = -1;
        for(int idx = 0; idx < cart.inscriptionDraws.size(); idx ++) {
            InscriptionDraw inscriptionDraw = cart.inscriptionDraws.get(idx);
            if(inscriptionDraw.draw.discipline.id == item.draw.discipline.id) {
                indexDeletedTableau = idx;
            }

            if(inscriptionDraw.equals(item)) {
                found = true;
                indexDeletedTableau = -1;
            }
            else if(inscriptionDraw.draw.equals(item.draw)) {
                // Replacing at the same index keeps the list size, so the loop's indices stay
                // valid.
                cart.inscriptionDraws.remove(idx);
                cart.inscriptionDraws.add(idx, item);
                found = true;
                indexDeletedTableau = -1;
            }
        }
        // Example: with [A (discipline 1, draw X), B (discipline 2)] and item C (discipline 1,
        // draw Y), index 0 is saved, C is appended and A is removed, giving [B, C].
        if(!found) {
            cart.inscriptionDraws.add(item);
        }

        // The append only touches the end of the list, so the saved index still names the same
        // entry.
        if(indexDeletedTableau != -1) {
            cart.inscriptionDraws.remove(indexDeletedTableau);
        }
    }

    public void removeItem(InscriptionDraw item) {
        for(int idx = 0; idx < cart.inscriptionDraws.size(); idx ++) {
            InscriptionDraw inscriptionDraw = cart.inscriptionDraws.get(idx);
            // Only the first equal entry is removed; break stops the loop before the removal
            // shifts later indices.
            if(inscriptionDraw.equals(item)) {
                cart.inscriptionDraws.remove(idx);
                break;
            }
        }
    }

    public void setLabel(String label) {
        cart.comment = label;
    }

    public void setLimit(int limit) {
        cart.price = limit;
    }
}

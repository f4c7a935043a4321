package inscription.badnet.iclick.com.badnetinscription.utils.client.message;

import java.util.List;

/**
 * Bus message: the live results of an event, one entry per player's next match.
 */
public class ItemList {
    public List items;

    public ItemList(List items) {
        this.items = items;
    }
}

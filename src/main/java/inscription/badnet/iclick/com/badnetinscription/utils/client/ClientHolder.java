package inscription.badnet.iclick.com.badnetinscription.utils.client;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Enum singleton holding the app's one event bus. Screens register on it and post the message
 * classes of utils.client.message; posts may come from any thread.
 */
public enum ClientHolder {
    INSTANCE;

    private final Bus client = new Bus(ThreadEnforcer.ANY);

    public Bus getClient() {
        return client;
    }
}

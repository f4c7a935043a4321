package inscription.badnet.iclick.com.badnetinscription.utils.client.message;

/**
 * Bus message: the picked avatar as PNG bytes; null bytes ask for the picker again.
 */
public class KeyBytes {
    public byte[] bytes;

    public KeyBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}

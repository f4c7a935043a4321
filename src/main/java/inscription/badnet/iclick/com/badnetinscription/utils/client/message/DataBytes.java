package inscription.badnet.iclick.com.badnetinscription.utils.client.message;

/**
 * Bus message: the bytes of a picked item image.
 */
public class DataBytes {
    public byte[] bytes;

    public DataBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}

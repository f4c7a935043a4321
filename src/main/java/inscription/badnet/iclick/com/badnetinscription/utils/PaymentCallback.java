/*
 * Receives a payment outcome: result data on success, an error code otherwise.
 */
package inscription.badnet.iclick.com.badnetinscription.utils;

public interface PaymentCallback {
     void onSuccess(String data);
     void onError(String errorCode);
}

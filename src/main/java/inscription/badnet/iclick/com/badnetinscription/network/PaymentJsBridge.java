/*
 * Exposes PaymentFinished to JavaScript in a WebView, keeps the last result in fields, and
 * forwards the data to onSuccess or onError according to the success flag.
 */
package inscription.badnet.iclick.com.badnetinscription.network;

import android.webkit.JavascriptInterface;

import inscription.badnet.iclick.com.badnetinscription.utils.PaymentCallback;

public class PaymentJsBridge {
    String data;
    boolean success;

    PaymentCallback callback;
    public PaymentJsBridge(PaymentCallback callback)
    {
        this.callback = callback;
    }
    @JavascriptInterface
    public void PaymentFinished(boolean success, String data)
    {
        this.data = data;
        this.success = success;
        if (success)
            callback.onSuccess(data);
        else
            callback.onError(data);
    }
}

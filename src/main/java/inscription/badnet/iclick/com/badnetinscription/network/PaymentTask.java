/*
 * Posts card details as a form to the card registration URL off the main thread and reports the
 * outcome through a PaymentCallback. doInBackground runs sendRequest, whose response text or null
 * reaches onPostExecute; handleResponse then turns it into exactly one callback, success for a
 * data= reply and error for anything else.
 */
package inscription.badnet.iclick.com.badnetinscription.network;

import android.os.AsyncTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import inscription.badnet.iclick.com.badnetinscription.model.CardRegistration;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentCallback;

import java.io.IOException;

public class PaymentTask extends AsyncTask {
    PaymentCallback callback;
    CardRegistration params;
    String cardNumber;
    String cardExpirationDate;
    String cardCvx;



    public PaymentTask(CardRegistration params, String cardNumber, String cardExpirationDate, String cardCvx, PaymentCallback callback) {
        this.params = params;
        this.callback = callback;
        this.cardNumber = cardNumber;
        this.cardExpirationDate = cardExpirationDate;
        this.cardCvx = cardCvx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected String doInBackground(Object[] objects) {
        // Callers pass nothing: sendRequest builds the form from the fields set in the constructor.
        return sendRequest();}

    @Override
    protected void onPostExecute(Object o) {
        var paymentResult = (String)o;
        handleResponse(paymentResult);
    }

    /**
     * Blocking OkHttp call; the varargs are never read. An IOException is printed and yields null,
     * which handleResponse reports as an error.
     */
    protected String sendRequest(String... params){
        var client = new OkHttpClient();
        // Every slash is removed from the expiry, so MM/YY is sent as MMYY; returnURL is always
        // sent empty.
        var formBody = new FormBody.Builder()
                .add("cardNumber", cardNumber)
                .add("cardExpirationDate", cardExpirationDate.replace("/",""))
                .add("cardCvx", cardCvx)
                .add("returnURL", "")
                .add("accessKeyRef", this.params.accessKey)
                .add("data", this.params.preregistrationData)
                .build();

        var request = new Request.Builder()
                .url(this.params.cardRegistrationUrl)
                .post(formBody)
                .build();
        try {
            var response = client.newCall(request).execute();
            var body = response.body();
            return body.string();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    protected void handleResponse(String response){
        super.onPostExecute(response);
        // Null or empty text, as after an IOException, maps to one fixed error code.
        if (response == null || response.equals("")) {
            callback.onError("2628");
            return;
        }
        // Every data= in the text is removed, so data=abc gives abc. Otherwise errorCode= is
        // stripped, so errorCode=E1 gives E1, and text without that prefix is passed on whole.
        if (response.contains("data=")) {
            callback.onSuccess(response.replace("data=",""));
        }else {
            callback.onError(response.replace("errorCode=",""));

        }
    }
}

package server;

import com.google.gson.JsonArray;

import static server.BackendStub.Reply;
import static server.BackendStub.Request;

/**
 * Registration prices and payments. Card payment is a billing service: this stand-in refuses
 * every card, so nothing is ever paid.
 */
class PaymentRoutes implements BackendStub.Routes {

    private final BackendStub stub;

    PaymentRoutes(BackendStub stub) {
        this.stub = stub;
    }

    @Override
    public Reply route(Request request) {
        // written for the shops area (F); the owner's version replaces it
        if (request.match("GET", "/payments/fees") != null) {
            return BackendStub.notice("0");
        }
        // written for the shops area (F); the owner's version replaces it
        if (request.match("GET", "/cards") != null) {
            if (request.caller == null) return BackendStub.error(401, "Connexion requise");
            return BackendStub.ok(request.caller.has("cards") ? request.caller.get("cards") : new JsonArray());
        }
        return null;
    }

    /** The billing service's answer to any payment by card: refused. */
    static Reply cardRefused() {
        return BackendStub.error(402, "Le paiement a été refusé.");
    }
}

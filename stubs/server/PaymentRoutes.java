package server;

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
        java.util.regex.Matcher m;
        // written for B (tournaments); the owner's version replaces it
        if ((m = request.match("GET", "/events/([^/]+)/inscriptions/([^/]+)")) != null) {
            for (com.google.gson.JsonElement inscription : stub.list("inscriptions")) {
                com.google.gson.JsonObject i = inscription.getAsJsonObject();
                if (i.get("eventid").getAsString().equals(m.group(1)) && BackendStub.sameLicence(i.get("licence").getAsString(), m.group(2))) {
                    return BackendStub.ok(BackendStub.wrap("inscription", i));
                }
            }
            return BackendStub.error(404, "Pas d'inscription à ce tournoi");
        }
        return null;
    }

    /** The billing service's answer to any payment by card: refused. */
    static Reply cardRefused() {
        return BackendStub.error(402, "Le paiement a été refusé.");
    }
}

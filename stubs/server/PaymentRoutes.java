package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;

import static server.BackendStub.Reply;
import static server.BackendStub.Request;
import static server.BackendStub.ok;
import static server.BackendStub.wrap;

/**
 * Registration prices and payments. Card payment is a billing service: this stand-in refuses
 * every card, so nothing is ever paid. Registrations are kept in the top-level list
 * "inscriptions" (eventid, licence, the chosen draws by id, price and paid in cents, status); a
 * member's saved cards in the member's "cards".
 */
class PaymentRoutes implements BackendStub.Routes {

    /** Where cards/registration sends the card form: the billing stand-in on this same server. */
    static final String BILLING_FORM = "/billing/cardregistration";

    private final BackendStub stub;

    PaymentRoutes(BackendStub stub) {
        this.stub = stub;
    }

    @Override
    public Reply route(Request request) {
        Matcher m;
        if ((m = request.match("POST", "/events/([^/]+)/inscriptions/price")) != null) {
            JsonObject event = stub.findById(stub.list("events"), m.group(1));
            if (event == null) return null;
            JsonObject result = new JsonObject();
            result.addProperty("message", String.valueOf(price(event, request.body().getAsJsonArray("inscriptiondraws"))));
            return ok(wrap("result", result));
        }
        if ((m = request.match("GET", "/events/([^/]+)/inscriptions/([^/]+)")) != null) {
            JsonObject inscription = findInscription(m.group(1), m.group(2));
            if (inscription == null) return BackendStub.error(404, "Pas d'inscription à ce tournoi");
            return ok(wrap("inscription", expand(stub, inscription)));
        }
        if ((m = request.match("POST", "/events/([^/]+)/inscriptions")) != null) {
            JsonObject event = stub.findById(stub.list("events"), m.group(1));
            return event == null ? null : register(event, request.body());
        }
        if (request.match("GET", "/payments/fees") != null) {
            // 2 % of the amount in euros, rounded to the cent, on a registration or a buvette
            // top-up; a club shop's sales bear none.
            boolean charged = request.param("event") != null || "true".equals(request.param("buvette"));
            BigDecimal fee = new BigDecimal(request.param("amount")).multiply(new BigDecimal(charged ? "0.02" : "0"))
                    .setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
            return BackendStub.notice(fee.toPlainString());
        }
        if (request.match("GET", "/cards") != null) {
            if (request.caller == null) return BackendStub.error(401, "Non connecté");
            return BackendStub.json(200, request.caller.has("cards") ? request.caller.get("cards") : new JsonArray());
        }
        if (request.match("GET", "/cards/registration") != null) {
            String id = stub.newId();
            JsonObject registration = new JsonObject();
            registration.addProperty("Id", id);
            registration.addProperty("AccessKey", "key" + id);
            registration.addProperty("PreregistrationData", "pre" + id);
            registration.addProperty("CardRegistrationURL", stub.baseUrl() + BILLING_FORM.substring(1));
            return ok(registration);
        }
        if (request.match("POST", BILLING_FORM) != null) {
            return BackendStub.text(200, "errorCode=2628");
        }
        if (request.match("POST", "/payments/inscription") != null || request.match("POST", "/payments/buvette") != null) {
            return cardRefused();
        }
        return null;
    }

    /** The billing service's answer to any payment by card: refused. */
    static Reply cardRefused() {
        return BackendStub.error(402, "Le paiement a été refusé.");
    }

    /** The tournament's price for this many draws, in cents: its n-th price, or its last one. */
    private static int price(JsonObject event, JsonArray draws) {
        JsonArray prices = event.getAsJsonArray("prices");
        int count = draws == null ? 0 : draws.size();
        if (count == 0 || prices.size() == 0) return 0;
        JsonObject price = prices.get(Math.min(count, prices.size()) - 1).getAsJsonObject();
        return Integer.parseInt(price.get("value").getAsString());
    }

    private JsonObject findInscription(String eventId, String licence) {
        for (JsonElement element : stub.list("inscriptions")) {
            JsonObject inscription = element.getAsJsonObject();
            if (inscription.get("eventid").getAsString().equals(eventId)
                    && BackendStub.sameLicence(inscription.get("licence").getAsString(), licence)) return inscription;
        }
        return null;
    }

    /**
     * Stores the member's draws (by draw id, with the partner chosen) and the comment, prices them
     * and puts them in the organiser's hands; nothing is paid.
     */
    private Reply register(JsonObject event, JsonObject body) {
        JsonObject member = stub.findMember(body.has("licence") ? body.get("licence").getAsString() : null);
        if (member == null) return BackendStub.error(404, "Licence inconnue");
        JsonObject inscription = findInscription(event.get("id").getAsString(), member.get("licence").getAsString());
        if (inscription == null) {
            inscription = new JsonObject();
            inscription.addProperty("id", stub.newId());
            inscription.add("eventid", event.get("id"));
            inscription.add("licence", member.get("licence"));
            inscription.add("memberid", member.get("id"));
            inscription.addProperty("paid", 0);
            stub.list("inscriptions").add(inscription);
        }
        JsonArray draws = new JsonArray();
        JsonArray sent = body.has("inscriptiondraws") ? body.getAsJsonArray("inscriptiondraws") : new JsonArray();
        for (JsonElement element : sent) {
            JsonObject draw = new JsonObject();
            draw.add("draw", wrap("id", element.getAsJsonObject().getAsJsonObject("draw").get("id")));
            if (element.getAsJsonObject().has("member")) {
                draw.add("member", BackendStub.publicMember(element.getAsJsonObject().getAsJsonObject("member")));
            }
            draws.add(draw);
        }
        inscription.add("inscriptiondraws", draws);
        inscription.add("comment", body.get("comment"));
        inscription.addProperty("price", price(event, draws));
        inscription.addProperty("status", draws.size() == 0 ? 0 : 2);
        inscription.addProperty("inscriptiondate", System.currentTimeMillis() / 1000);
        return ok(wrap("inscription", expand(stub, inscription)));
    }

    /** A registration as the screens read it: each draw given in full, from its tournament. */
    static JsonObject expand(BackendStub stub, JsonObject inscription) {
        JsonObject copy = inscription.deepCopy();
        JsonObject event = stub.findById(stub.list("events"), inscription.get("eventid").getAsString());
        for (JsonElement element : copy.getAsJsonArray("inscriptiondraws")) {
            JsonObject draw = element.getAsJsonObject();
            JsonObject full = event == null ? null : stub.findById(event.getAsJsonArray("draws"), draw.getAsJsonObject("draw").get("id").getAsString());
            if (full != null) draw.add("draw", full);
        }
        return copy;
    }
}

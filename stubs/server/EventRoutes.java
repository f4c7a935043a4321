package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;

import static server.BackendStub.Reply;
import static server.BackendStub.Request;
import static server.BackendStub.ok;
import static server.BackendStub.wrap;

/** Tournaments: lists and searches, a tournament's page, draws, matches, live, reviews. */
class EventRoutes implements BackendStub.Routes {

    private final BackendStub stub;

    EventRoutes(BackendStub stub) {
        this.stub = stub;
    }

    @Override
    public Reply route(Request request) {
        Matcher m;
        if (request.match("GET", "/events") != null) {
            return ok(wrap("events", page(stub.list("events"), request)));
        }
        if ((m = request.match("GET", "/events/([^/]+)")) != null) {
            JsonObject event = stub.findById(stub.list("events"), m.group(1));
            return event == null ? null : ok(wrap("event", event));
        }
        // written for PaymentRoutes (buvette top-up); the owner's version replaces it
        if ((m = request.match("GET", "/events/([^/]+)/buvette")) != null) {
            JsonObject event = stub.findById(stub.list("events"), m.group(1));
            if (event == null || request.caller == null) return null;
            JsonObject wallet = new JsonObject();
            wallet.addProperty("solde", 0);
            wallet.addProperty("canpay", event.has("isbuvette") && event.get("isbuvette").getAsBoolean());
            for (JsonElement balance : stub.list("buvettes")) {
                JsonObject b = balance.getAsJsonObject();
                if (b.get("eventid").getAsString().equals(m.group(1))
                        && BackendStub.sameLicence(b.get("licence").getAsString(), request.caller.get("licence").getAsString())) {
                    wallet.add("solde", b.get("solde"));
                }
            }
            return ok(wrap("buvette", wallet));
        }
        return null;
    }

    /** One page of a list, offset and limit as the list screen asks. */
    static JsonArray page(JsonArray all, Request request) {
        int offset = request.intParam("offset", 0);
        int limit = request.intParam("limit", all.size());
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }
}

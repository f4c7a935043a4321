package server;

import com.google.gson.JsonArray;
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

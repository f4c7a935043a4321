package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Locale;
import java.util.regex.Matcher;

import static server.BackendStub.Reply;
import static server.BackendStub.Request;
import static server.BackendStub.ok;
import static server.BackendStub.wrap;

/** Members: search, ranking, their club, tournaments, teams and favourites. */
class MemberRoutes implements BackendStub.Routes {

    private final BackendStub stub;

    MemberRoutes(BackendStub stub) {
        this.stub = stub;
    }

    @Override
    public Reply route(Request request) {
        Matcher m;
        if (request.match("GET", "/members") != null) {
            return ok(wrap("members", search(request.param("search"), request.param("mode"), request.caller)));
        }
        if ((m = request.match("GET", "/members/([^/]+)/(rank|licence|events|teams|favorites/players|favorites/teams)")) != null) {
            JsonObject member = stub.findMember(m.group(1));
            if (member == null) return null;
            switch (m.group(2)) {
                case "rank":
                    return ok(wrap("rank", member.get("rank")));
                case "licence":
                    JsonObject club = stub.findClub(member.get("numasso").getAsString());
                    return club == null ? null : ok(wrap("asso", BackendStub.publicClub(club)));
                case "events":
                    return ok(wrap("events", registeredEvents(stub, member)));
                case "teams":
                    return ok(wrap("teams", teamsOf(stub, member)));
                case "favorites/players":
                    return ok(wrap("players", favorites(member, "players")));
                default:
                    return ok(wrap("teams", favorites(member, "teams")));
            }
        }
        if ((m = request.match(request.method, "/members/([^/]+)/favorites/(events|players|teams)/([^/]+)")) != null
                && (request.method.equals("POST") || request.method.equals("DELETE"))) {
            return setFavorite(m.group(1), m.group(2), m.group(3), request.method.equals("POST"));
        }
        return null;
    }

    /**
     * Members whose name or licence holds the searched text; mode "1" keeps those of the caller's
     * club.
     */
    private JsonArray search(String text, String mode, JsonObject caller) {
        JsonArray found = new JsonArray();
        String wanted = text == null ? "" : text.trim().toLowerCase(Locale.FRENCH);
        for (JsonElement element : stub.list("members")) {
            JsonObject member = element.getAsJsonObject();
            String name = (member.get("firstname").getAsString() + " " + member.get("lastname").getAsString() + " "
                    + member.get("lastname").getAsString() + " " + member.get("firstname").getAsString()).toLowerCase(Locale.FRENCH);
            boolean matches = name.contains(wanted) || BackendStub.stripZeros(member.get("licence").getAsString())
                    .startsWith(BackendStub.stripZeros(wanted.isEmpty() ? "-" : wanted));
            if ("1".equals(mode) && (caller == null || !caller.get("numasso").equals(member.get("numasso")))) continue;
            if (matches) found.add(BackendStub.publicMember(member));
        }
        return found;
    }

    /** The member's favourite tournaments and those they are registered to. */
    static JsonArray registeredEvents(BackendStub stub, JsonObject member) {
        JsonArray events = new JsonArray();
        JsonArray ids = favoriteIds(member, "events");
        for (JsonElement event : stub.list("events")) {
            if (ids.contains(event.getAsJsonObject().get("id"))) {
                JsonObject copy = event.getAsJsonObject().deepCopy();
                copy.addProperty("isfav", true);
                events.add(copy);
            }
        }
        return events;
    }

    static JsonArray teamsOf(BackendStub stub, JsonObject member) {
        JsonObject club = stub.findClub(member.get("numasso").getAsString());
        JsonArray teams = new JsonArray();
        if (club == null || !club.has("teams")) return teams;
        for (JsonElement team : club.getAsJsonArray("teams")) {
            JsonElement players = team.getAsJsonObject().get("licences");
            if (players != null && players.getAsJsonArray().contains(member.get("licence"))) teams.add(team);
        }
        return teams;
    }

    private JsonArray favorites(JsonObject member, String kind) {
        JsonArray result = new JsonArray();
        JsonArray ids = favoriteIds(member, kind);
        if (kind.equals("players")) {
            for (JsonElement other : stub.list("members")) {
                JsonObject o = other.getAsJsonObject();
                if (ids.contains(o.get("licence"))) {
                    JsonObject participant = new JsonObject();
                    participant.add("member", BackendStub.publicMember(o));
                    participant.add("rank", o.get("rank"));
                    result.add(participant);
                }
            }
        } else {
            for (JsonElement club : stub.list("clubs")) {
                if (!club.getAsJsonObject().has("teams")) continue;
                for (JsonElement team : club.getAsJsonObject().getAsJsonArray("teams")) {
                    if (ids.contains(team.getAsJsonObject().get("id"))) result.add(team);
                }
            }
        }
        return result;
    }

    private Reply setFavorite(String licence, String kind, String id, boolean add) {
        JsonObject member = stub.findMember(licence);
        if (member == null) return null;
        JsonArray ids = favoriteIds(member, kind);
        JsonElement value = new JsonPrimitive(id);
        if (add && !ids.contains(value)) ids.add(value);
        if (!add) ids.remove(value);
        JsonObject result = new JsonObject();
        result.addProperty("message", String.valueOf(ids.size()));
        return ok(wrap("result", result));
    }

    static JsonArray favoriteIds(JsonObject member, String kind) {
        if (!member.has("favorites")) member.add("favorites", new JsonObject());
        JsonObject favorites = member.getAsJsonObject("favorites");
        if (!favorites.has(kind)) favorites.add(kind, new JsonArray());
        return favorites.getAsJsonArray(kind);
    }
}

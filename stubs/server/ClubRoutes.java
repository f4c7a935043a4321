package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.regex.Matcher;

import static server.BackendStub.Reply;
import static server.BackendStub.Request;
import static server.BackendStub.ok;
import static server.BackendStub.wrap;

/**
 * Clubs: search, a club's details, players, members and teams; the national interclub draws. A
 * club's "fede" entry (sports halls, officials) is what the federation's record adds to it: only
 * the club pages get its halls and officials, so the signed-in user's club (which has none) is
 * completed by fede/clubs/{a} as the club screen expects.
 */
class ClubRoutes implements BackendStub.Routes {

    /** Players per page of clubs/{a}/players. */
    static final int PAGE = 10;

    private final BackendStub stub;

    ClubRoutes(BackendStub stub) {
        this.stub = stub;
    }

    @Override
    public Reply route(Request request) {
        Matcher m;
        if (request.match("GET", "/icn/draws") != null) {
            return ok(wrap("draws", stub.list("icndraws")));
        }
        if (request.match("GET", "/clubs") != null) {
            return ok(wrap("assocs", search(request.param("search"))));
        }
        if ((m = request.match("GET", "/(?:fede/)?clubs/([^/]+)")) != null) {
            JsonObject club = stub.findClub(m.group(1));
            return club == null ? null : ok(wrap("asso", details(club, true)));
        }
        if ((m = request.match("GET", "/clubs/([^/]+)/(teams|members|players)")) != null) {
            JsonObject club = stub.findClub(m.group(1));
            if (club == null) return null;
            switch (m.group(2)) {
                case "teams":
                    return ok(wrap("teams", club.getAsJsonArray("teams")));
                case "members":
                    return ok(wrap("members", members(club, 0, Integer.MAX_VALUE, false)));
                default:
                    return ok(wrap("players", members(club, request.intParam("offset", 0), PAGE, true)));
            }
        }
        return null;
    }

    /** Clubs whose name, city or number holds the searched text. */
    private JsonArray search(String text) {
        String wanted = text == null ? "" : text.trim().toLowerCase(Locale.FRENCH);
        JsonArray found = new JsonArray();
        for (JsonElement element : stub.list("clubs")) {
            JsonObject club = element.getAsJsonObject();
            JsonElement city = club.has("infos") ? club.getAsJsonObject("infos").get("city") : null;
            String searched = club.get("name").getAsString() + " " + (city == null ? "" : city.getAsString()) + " "
                    + club.get("numasso").getAsString();
            if (searched.toLowerCase(Locale.FRENCH).contains(wanted)) found.add(details(club, false));
        }
        return found;
    }

    /**
     * The club as the app reads it, with the federation's halls and officials when asked (empty
     * lists for a club that has none).
     */
    private static JsonObject details(JsonObject club, boolean withFede) {
        JsonObject copy = BackendStub.publicClub(club);
        JsonObject fede = copy.has("fede") ? copy.remove("fede").getAsJsonObject() : new JsonObject();
        for (String key : new String[]{"sporthalls", "officials"}) {
            if (withFede) copy.add(key, fede.has(key) ? fede.get(key) : new JsonArray());
        }
        return copy;
    }

    /**
     * The club's members from offset on, at most count of them: as players (the member with their
     * club, and their ranking) or as plain members.
     */
    private JsonArray members(JsonObject club, int offset, int count, boolean asPlayers) {
        JsonArray result = new JsonArray();
        int index = 0;
        for (JsonElement element : stub.list("members")) {
            JsonObject member = element.getAsJsonObject();
            if (!club.get("numasso").equals(member.get("numasso")) || index++ < offset || result.size() >= count) continue;
            if (!asPlayers) {
                result.add(MemberRoutes.withClub(stub, member));
                continue;
            }
            JsonObject player = new JsonObject();
            player.add("member", MemberRoutes.withClub(stub, member));
            player.add("rank", member.get("rank"));
            result.add(player);
        }
        return result;
    }
}

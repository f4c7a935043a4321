package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import static server.BackendStub.Reply;
import static server.BackendStub.Request;
import static server.BackendStub.ok;
import static server.BackendStub.wrap;

/**
 * Members: search, ranking, their club, tournaments, teams, favourites, matches and avatar; the
 * rankings (top) and the points simulator.
 */
class MemberRoutes implements BackendStub.Routes {

    /** Players per page of the rankings. */
    static final int TOP_PAGE = 20;

    private final BackendStub stub;
    /** Pictures sent by postUserAvatar, by licence. */
    private final Map<String, byte[]> avatars = new HashMap<>();

    MemberRoutes(BackendStub stub) {
        this.stub = stub;
    }

    @Override
    public Reply route(Request request) {
        Matcher m;
        if (request.match("GET", "/members") != null) {
            return ok(wrap("members", search(request.param("search"), request.param("mode"), request.caller)));
        }
        if (request.match("GET", "/top") != null) {
            return ok(wrap("players", top(request)));
        }
        if ((m = request.match("GET", "/simulator/(singles|doubles)")) != null) {
            return simulate(request, m.group(1).equals("singles"));
        }
        if ((m = request.match("GET", "/players/([^/]+)/matches")) != null) {
            JsonObject member = stub.findMember(m.group(1));
            return member == null ? BackendStub.error(404, "Joueur inconnu") : ok(wrap("matchs", matchesOf(member, true)));
        }
        if ((m = request.match(request.method, "/members/([^/]+)/avatar")) != null && stub.findMember(m.group(1)) != null) {
            String licence = BackendStub.stripZeros(stub.findMember(m.group(1)).get("licence").getAsString());
            if (request.method.equals("POST") && request.parts.containsKey("avatar")) {
                avatars.put(licence, request.parts.get("avatar"));
                return BackendStub.notice("Photo enregistrée");
            }
            if (request.method.equals("GET") && avatars.containsKey(licence)) {
                return new Reply(200, avatars.get(licence), "image/png");
            }
            return BackendStub.error(request.method.equals("GET") ? 404 : 400, "Pas de photo");
        }
        if ((m = request.match("GET", "/members/([^/]+)/(rank|licence|events|teams|matches|favorites/players|favorites/teams)")) != null) {
            JsonObject member = stub.findMember(m.group(1));
            if (member == null) return null;
            switch (m.group(2)) {
                case "rank":
                    JsonObject rank = member.has("rank") ? member.getAsJsonObject("rank").deepCopy() : new JsonObject();
                    rank.add("catage", member.get("catage"));
                    return ok(wrap("rank", rank));
                case "licence":
                    JsonObject club = stub.findClub(member.get("numasso").getAsString());
                    return club == null ? null : ok(wrap("asso", BackendStub.publicClub(club)));
                case "events":
                    return ok(wrap("events", registeredEvents(stub, member)));
                case "teams":
                    return ok(wrap("teams", teamsOf(stub, member)));
                case "matches":
                    return ok(wrap("matchs", matchesOf(member, false)));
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
            if (matches) found.add(withClub(stub, member));
        }
        return found;
    }

    /**
     * The member's favourite tournaments and those they are registered to, with the
     * registration's status as "isregistered".
     */
    static JsonArray registeredEvents(BackendStub stub, JsonObject member) {
        JsonArray events = new JsonArray();
        JsonArray ids = favoriteIds(member, "events");
        for (JsonElement event : stub.list("events")) {
            JsonObject copy = event.getAsJsonObject().deepCopy();
            copy.addProperty("isfav", ids.contains(copy.get("id")));
            for (JsonElement element : stub.list("inscriptions")) {
                JsonObject inscription = element.getAsJsonObject();
                if (inscription.get("eventid").equals(copy.get("id")) && inscription.get("status").getAsInt() > 0
                        && BackendStub.sameLicence(inscription.get("licence").getAsString(), member.get("licence").getAsString())) {
                    copy.add("isregistered", inscription.get("status"));
                }
            }
            if (copy.get("isfav").getAsBoolean() || copy.has("isregistered")) events.add(copy);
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
                if (ids.contains(o.get("licence"))) result.add(participant(stub, o));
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

    /** The member as the app reads them, with their club as "asso". */
    static JsonObject withClub(BackendStub stub, JsonObject member) {
        JsonObject player = BackendStub.publicMember(member);
        JsonObject club = stub.findClub(member.get("numasso").getAsString());
        if (club != null) player.add("asso", BackendStub.publicClub(club));
        return player;
    }

    /**
     * A member as the player lists show them: id, member (with its club as "asso"), rank, and
     * as "team" the club's stamp, numasso and name.
     */
    static JsonObject participant(BackendStub stub, JsonObject member) {
        JsonObject player = withClub(stub, member);
        JsonObject team = new JsonObject();
        team.add("stamp", member.get("assostamp"));
        team.add("numasso", member.get("numasso"));
        team.add("name", member.get("assoname"));
        JsonObject participant = new JsonObject();
        participant.add("id", member.get("id"));
        participant.add("member", player);
        participant.add("rank", member.get("rank"));
        participant.add("team", team);
        return participant;
    }

    /**
     * The rankings: members with a rank, of the tab's gender (gender 0 men, 1 women, else both),
     * age category (its short name, "all" for any), ligue (the member's region, "" for any) and
     * searched name, best first by their tocter points; page n holds places 20n+1 to 20n+20.
     */
    private JsonArray top(Request request) {
        int gender = request.intParam("gender", 2);
        String catage = request.param("catage");
        String ligue = request.param("ligue");
        String search = request.param("search") == null ? "" : request.param("search").toLowerCase(Locale.FRENCH);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : stub.list("members")) {
            JsonObject member = element.getAsJsonObject();
            String name = (member.get("firstname").getAsString() + " " + member.get("lastname").getAsString()).toLowerCase(Locale.FRENCH);
            if (!member.has("rank") || (gender < 2 && member.get("gender").getAsInt() != gender + 1)
                    || (catage != null && !catage.equals("all") && !catage.equals(text(member.getAsJsonObject("catage"), "nameshort")))
                    || (ligue != null && !ligue.isEmpty() && !ligue.equals(text(member, "region")))
                    || !name.contains(search)) continue;
            found.add(member);
        }
        found.sort((a, b) -> Double.compare(tocter(b), tocter(a)));
        JsonArray page = new JsonArray();
        int first = request.intParam("page", 0) * TOP_PAGE;
        for (int i = first; i < found.size() && i < first + TOP_PAGE; i++) page.add(participant(stub, found.get(i)));
        return page;
    }

    private static double tocter(JsonObject member) {
        String tocter = text(member.getAsJsonObject("rank"), "tocter");
        return tocter.isEmpty() ? 0 : Double.parseDouble(tocter);
    }

    /** A text field of an item of the data, "" when the item or the field is missing. */
    private static String text(JsonObject item, String key) {
        return item != null && item.has(key) ? item.get(key).getAsString() : "";
    }

    /**
     * Points for beating the opponents: their mean points in the discipline (1 singles, 7
     * doubles, 5 mixed) times the level's share (instance 1 N 10 %, 2 R 8 %, 3 D 6 %, 4 L 4 %),
     * rounded to the hundredth. The opponents are licence2 in singles, licence3 and licence4 in
     * doubles (the player's own side, licence1 and licence2, may be left empty). A missing or
     * unknown opponent answers 404.
     */
    private Reply simulate(Request request, boolean singles) {
        String field = request.intParam("discipline", 1) == 7 ? "pointsdouble" : request.intParam("discipline", 1) == 5 ? "pointsmixed" : "pointssingle";
        double share = new double[]{0.10, 0.08, 0.06, 0.04}[Math.max(1, Math.min(4, request.intParam("instance", 1))) - 1];
        double sum = 0;
        String[] opponents = singles ? new String[]{"licence2"} : new String[]{"licence3", "licence4"};
        for (String key : opponents) {
            JsonObject opponent = stub.findMember(request.param(key));
            if (opponent == null || !opponent.has("rank")) return BackendStub.error(404, "Joueur inconnu");
            sum += opponent.getAsJsonObject("rank").get(field).getAsDouble();
        }
        JsonObject points = new JsonObject();
        points.addProperty("points", Math.round(sum / opponents.length * share * 100) / 100.0);
        return ok(points);
    }

    /**
     * The member's matches (list "licencematches", pairs naming their players by licence), with
     * each player given as a participant; interclub ones only when asked.
     */
    private JsonArray matchesOf(JsonObject member, boolean interclubOnly) {
        JsonArray matches = new JsonArray();
        for (JsonElement element : stub.list("licencematches")) {
            JsonObject match = element.getAsJsonObject().deepCopy();
            boolean played = false;
            for (String pair : new String[]{"pair1", "pair2"}) {
                for (String slot : new String[]{"player1", "player2"}) {
                    JsonObject p = match.getAsJsonObject(pair);
                    if (!p.has(slot)) continue;
                    played |= BackendStub.sameLicence(p.get(slot).getAsString(), member.get("licence").getAsString());
                    p.add(slot, participant(stub, stub.findMember(p.get(slot).getAsString())));
                }
            }
            if (played && (!interclubOnly || match.get("isic").getAsBoolean())) matches.add(match);
        }
        return matches;
    }
}

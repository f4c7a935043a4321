package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import static server.BackendStub.Reply;
import static server.BackendStub.Request;
import static server.BackendStub.error;
import static server.BackendStub.ok;
import static server.BackendStub.wrap;

/**
 * Tournaments: lists and searches, a tournament's page, draws, matches, live, reviews. A
 * tournament's draws hold their rounds; its matches are in the list "eventmatches" (pairs given
 * by licences, dates by "schedule"), its reviews in "reviews", the buvette balances in "buvettes".
 */
class EventRoutes implements BackendStub.Routes {

    private final BackendStub stub;

    EventRoutes(BackendStub stub) {
        this.stub = stub;
    }

    @Override
    public Reply route(Request request) {
        Matcher m;
        if (request.match("GET", "/events") != null) {
            return ok(wrap("events", page(ownFirst(found(request, false, false), request.caller), request)));
        }
        if ((m = request.match("GET", "/events/(search|nearby|nearby/search)")) != null) {
            boolean byText = !m.group(1).equals("nearby") && !"false".equals(request.param("bytext"));
            return ok(wrap("events", found(request, byText, m.group(1).startsWith("nearby"))));
        }
        if ((m = request.match("GET", "/events/([^/]+)(/draws|/players|/buvette|/matches/toscore|/matches|/sporthalls/([^/]+)/live)?")) != null) {
            JsonObject event = stub.findById(stub.list("events"), m.group(1));
            if (event == null) return null;
            if (m.group(2) == null) return ok(wrap("event", withReviews(event)));
            switch (m.group(2)) {
                case "/draws":
                    return ok(wrap("draws", plainDraws(event)));
                case "/players":
                    return ok(wrap("players", participants(event, null)));
                case "/buvette":
                    return buvette(event, request.caller);
                case "/matches/toscore":
                    return toScore(event, request.caller);
                case "/matches":
                    return ok(wrap("matchs", page(eventMatches(event, request.param("licence"), request.param("sporthall")), request)));
                default:
                    return ok(wrap("eventlive", live(event, m.group(3), request.caller)));
            }
        }
        if ((m = request.match("GET", "/draws/([^/]+)/(rounds|players)")) != null) {
            JsonObject[] found = findDraw(m.group(1));
            if (found == null) return null;
            if (m.group(2).equals("players")) return ok(wrap("players", participants(found[0], m.group(1))));
            JsonArray rounds = new JsonArray();
            for (JsonElement round : found[1].getAsJsonArray("rounds")) rounds.add(round(found[1], round.getAsJsonObject()));
            return ok(wrap("rounds", rounds));
        }
        if ((m = request.match("GET", "/rounds/([^/]+)/(matches|group)")) != null) {
            JsonObject[] found = findRound(m.group(1));
            if (found == null) return null;
            if (m.group(2).equals("matches")) return ok(wrap("matchs", roundMatches(m.group(1))));
            if (found[2].getAsJsonObject("roundtype").get("isko").getAsBoolean()) return error(404, "Pas de poule dans ce tour");
            return ok(wrap("teamranks", group(found)));
        }
        if (request.match("POST", "/matches/result") != null) {
            return matchResult(JsonParser.parseString(request.param("result")).getAsJsonObject(), "true".equals(request.param("final")), request.caller);
        }
        if (request.match("POST", "/reviews") != null) {
            return postReview(request.body(), request.caller);
        }
        if ((m = request.match("DELETE", "/reviews/([^/]+)")) != null) {
            return deleteReview(m.group(1), request.caller);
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

    // Lists and searches

    /**
     * The tournaments of the ligue asked (all when none), holding the text in their name or place
     * when byText, within the radius of lat/lng (nearest first) when nearby.
     */
    private JsonArray found(Request request, boolean byText, boolean nearby) {
        String ligue = request.param("ligue");
        String text = plain(request.param("text"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : stub.list("events")) {
            JsonObject event = element.getAsJsonObject();
            if (ligue != null && !ligue.isEmpty() && !(event.has("ligue") && event.get("ligue").getAsString().equals(ligue))) continue;
            if (byText && !plain(event.get("name").getAsString() + " " + event.getAsJsonObject("place").get("location").getAsString()).contains(text)) continue;
            if (nearby && distance(event, request) > Double.parseDouble(request.param("radius"))) continue;
            found.add(event);
        }
        if (nearby) found.sort(Comparator.comparingDouble(event -> distance(event, request)));
        JsonArray events = new JsonArray();
        found.forEach(events::add);
        return events;
    }

    /**
     * For a signed-in caller, their own tournaments (those of the sign-in reply) first and the
     * others after them, as the list screen holds the former and pages on from their number.
     */
    private JsonArray ownFirst(JsonArray events, JsonObject caller) {
        if (caller == null) return events;
        JsonArray own = new JsonArray();
        for (JsonElement event : MemberRoutes.registeredEvents(stub, caller)) own.add(event.getAsJsonObject().get("id"));
        JsonArray sorted = new JsonArray();
        for (JsonElement event : events) if (own.contains(event.getAsJsonObject().get("id"))) sorted.add(event);
        for (JsonElement event : events) if (!own.contains(event.getAsJsonObject().get("id"))) sorted.add(event);
        return sorted;
    }

    /** Lower case, accents dropped. */
    private static String plain(String text) {
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.FRENCH).trim();
    }

    /** Kilometres from the request's lat/lng to the tournament's place; infinite when it has no coordinates. */
    private static double distance(JsonObject event, Request request) {
        JsonObject place = event.getAsJsonObject("place");
        if (!place.has("latitude")) return Double.POSITIVE_INFINITY;
        double lat1 = Math.toRadians(Double.parseDouble(request.param("lat")));
        double lat2 = Math.toRadians(place.get("latitude").getAsDouble());
        double theta = Math.toRadians(Double.parseDouble(request.param("lng")) - place.get("longitude").getAsDouble());
        double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(theta);
        return Math.toDegrees(Math.acos(Math.min(1, cos))) * 60 * 1.1515 * 1.609344;
    }

    // A tournament's page

    /** The tournament with its reviews: "reviewsevent" holds it with its reviews and mean rating, when it has some. */
    private JsonObject withReviews(JsonObject event) {
        JsonObject copy = event.deepCopy();
        JsonArray reviews = new JsonArray();
        double sum = 0;
        for (JsonElement element : stub.list("reviews")) {
            JsonObject review = element.getAsJsonObject();
            if (!review.get("eventId").getAsString().equals(event.get("id").getAsString())) continue;
            reviews.add(review);
            sum += (review.get("ratingfood").getAsInt() + review.get("ratingorga").getAsInt() + review.get("ratingschedule").getAsInt()) / 3.0;
        }
        JsonArray reviewsEvent = new JsonArray();
        if (reviews.size() > 0) {
            JsonObject summary = new JsonObject();
            for (String key : new String[]{"id", "name", "firstday", "lastday"}) summary.add(key, event.get(key));
            summary.addProperty("rating", Math.round(sum / reviews.size() * 10) / 10.0);
            summary.add("reviews", reviews);
            reviewsEvent.add(summary);
        }
        copy.add("reviewsevent", reviewsEvent);
        return copy;
    }

    private Reply postReview(JsonObject review, JsonObject caller) {
        if (caller == null) return error(401, "Connectez-vous pour donner votre avis");
        if (!review.has("eventId") || stub.findById(stub.list("events"), review.get("eventId").getAsString()) == null) return error(404, "Tournoi introuvable");
        JsonObject stored = review.deepCopy();
        stored.addProperty("id", stub.newId());
        stored.addProperty("licence", caller.get("licence").getAsString());
        stored.addProperty("author", caller.get("firstname").getAsString() + " " + caller.get("lastname").getAsString());
        stored.addProperty("time", System.currentTimeMillis() / 1000);
        stub.list("reviews").add(stored);
        return BackendStub.notice("Avis enregistré");
    }

    private Reply deleteReview(String id, JsonObject caller) {
        JsonObject review = stub.findById(stub.list("reviews"), id);
        if (review == null) return error(404, "Avis introuvable");
        if (caller == null || !BackendStub.sameLicence(caller.get("licence").getAsString(), review.get("licence").getAsString())) {
            return error(403, "Seul son auteur peut supprimer cet avis");
        }
        stub.list("reviews").remove(review);
        JsonObject result = new JsonObject();
        result.addProperty("message", "Avis supprimé");
        return ok(wrap("result", result));
    }

    /** The caller's buvette balance (cents) at this tournament, 0 when none is held. */
    private Reply buvette(JsonObject event, JsonObject caller) {
        if (caller == null) return error(401, "Connectez-vous pour voir votre solde");
        JsonObject wallet = new JsonObject();
        wallet.add("eventid", event.get("id"));
        wallet.addProperty("solde", 0);
        for (JsonElement element : stub.list("buvettes")) {
            JsonObject held = element.getAsJsonObject();
            if (held.get("eventid").equals(event.get("id")) && BackendStub.sameLicence(held.get("licence").getAsString(), caller.get("licence").getAsString())) {
                wallet.add("solde", held.get("solde"));
            }
        }
        wallet.addProperty("canpay", event.has("isbuvette") && event.get("isbuvette").getAsBoolean());
        return ok(wrap("buvette", wallet));
    }

    // Draws and players

    private static JsonObject plainDraw(JsonObject draw) {
        JsonObject copy = draw.deepCopy();
        copy.remove("rounds");
        return copy;
    }

    private static JsonArray plainDraws(JsonObject event) {
        JsonArray draws = new JsonArray();
        for (JsonElement draw : event.getAsJsonArray("draws")) draws.add(plainDraw(draw.getAsJsonObject()));
        return draws;
    }

    private static JsonObject round(JsonObject draw, JsonObject round) {
        JsonObject copy = round.deepCopy();
        copy.add("draw", plainDraw(draw));
        return copy;
    }

    /** The tournament and the draw of this id, or null. */
    private JsonObject[] findDraw(String drawId) {
        for (JsonElement event : stub.list("events")) {
            for (JsonElement draw : event.getAsJsonObject().getAsJsonArray("draws")) {
                if (draw.getAsJsonObject().get("id").getAsString().equals(drawId)) {
                    return new JsonObject[]{event.getAsJsonObject(), draw.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** The tournament, the draw and the round of this id, or null. */
    private JsonObject[] findRound(String roundId) {
        for (JsonElement event : stub.list("events")) {
            for (JsonElement draw : event.getAsJsonObject().getAsJsonArray("draws")) {
                if (!draw.getAsJsonObject().has("rounds")) continue;
                for (JsonElement round : draw.getAsJsonObject().getAsJsonArray("rounds")) {
                    if (round.getAsJsonObject().get("id").getAsString().equals(roundId)) {
                        return new JsonObject[]{event.getAsJsonObject(), draw.getAsJsonObject(), round.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    /** The members registered to the tournament (to one draw when drawId is given), with their registration. */
    private JsonArray participants(JsonObject event, String drawId) {
        JsonArray players = new JsonArray();
        for (JsonElement element : stub.list("inscriptions")) {
            JsonObject inscription = element.getAsJsonObject();
            JsonObject member = stub.findMember(inscription.get("licence").getAsString());
            if (!inscription.get("eventid").equals(event.get("id")) || member == null) continue;
            boolean inDraw = drawId == null;
            for (JsonElement draw : inscription.getAsJsonArray("inscriptiondraws")) {
                inDraw |= draw.getAsJsonObject().getAsJsonObject("draw").get("id").getAsString().equals(drawId);
            }
            if (!inDraw) continue;
            JsonObject participant = participant(member, 0);
            participant.add("inscription", PaymentRoutes.expand(stub, inscription));
            players.add(participant);
        }
        return players;
    }

    /** A member as a match or a list shows them: club as team, ranking, and the ranking of the discipline. */
    private static JsonObject participant(JsonObject member, int discipline) {
        JsonObject participant = new JsonObject();
        participant.add("id", member.get("id"));
        participant.add("member", BackendStub.publicMember(member));
        JsonObject team = new JsonObject();
        team.add("name", member.get("assoname"));
        team.add("stamp", member.get("assostamp"));
        team.add("numasso", member.get("numasso"));
        participant.add("team", team);
        JsonObject rank = member.has("rank") ? member.getAsJsonObject("rank") : new JsonObject();
        participant.add("rank", rank);
        String kind = discipline <= 2 ? "single" : discipline <= 4 ? "double" : "mixed";
        JsonObject matchRank = new JsonObject();
        JsonObject disciplineRef = new JsonObject();
        disciplineRef.addProperty("id", discipline);
        matchRank.add("discipline", disciplineRef);
        matchRank.add("rankdef", rank.get("ranking" + kind));
        matchRank.add("points", rank.get("points" + kind));
        JsonArray matchRanks = new JsonArray();
        matchRanks.add(matchRank);
        participant.add("matchranks", matchRanks);
        return participant;
    }

    // Matches

    /**
     * A match of the data as the screens read it: draw, round, tie (schedule, round name), pairs,
     * hall; its begin is the planned one (its schedule) until it starts.
     */
    private JsonObject match(JsonObject held) {
        JsonObject[] found = findRound(held.get("roundid").getAsString());
        JsonObject match = new JsonObject();
        for (String key : new String[]{"id", "number", "court", "status", "result", "score", "pairwinner", "begin", "end"}) {
            if (held.has(key)) match.add(key, held.get(key));
        }
        if (!held.has("begin")) match.add("begin", held.get("schedule"));
        int discipline = found[1].getAsJsonObject("discipline").get("id").getAsInt();
        match.add("discipline", found[1].get("discipline"));
        match.add("draw", plainDraw(found[1]));
        match.add("round", round(found[1], found[2]));
        JsonObject tie = new JsonObject();
        tie.add("schedule", held.get("schedule"));
        JsonObject tieRound = new JsonObject();
        tieRound.add("id", found[2].get("id"));
        tieRound.add("name", found[2].get("name"));
        tie.add("tieround", tieRound);
        match.add("tie", tie);
        for (String key : new String[]{"pair1", "pair2"}) {
            JsonObject pair = new JsonObject();
            pair.add("id", held.getAsJsonObject(key).get("id"));
            JsonArray licences = held.getAsJsonObject(key).getAsJsonArray("licences");
            for (int i = 0; i < licences.size(); i++) {
                pair.add("player" + (i + 1), participant(stub.findMember(licences.get(i).getAsString()), discipline));
            }
            match.add(key, pair);
        }
        for (JsonElement hall : found[0].getAsJsonObject("place").getAsJsonArray("sporthalls")) {
            if (hall.getAsJsonObject().get("id").equals(held.get("hallid"))) match.add("sporthall", hall);
        }
        match.add("eventname", found[0].get("name"));
        return match;
    }

    private static boolean plays(JsonObject held, String licence) {
        for (String key : new String[]{"pair1", "pair2"}) {
            for (JsonElement player : held.getAsJsonObject(key).getAsJsonArray("licences")) {
                if (BackendStub.sameLicence(player.getAsString(), licence)) return true;
            }
        }
        return false;
    }

    /** The tournament's matches in the order of their schedule. */
    private List<JsonObject> heldMatches(JsonObject event) {
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : stub.list("eventmatches")) {
            if (element.getAsJsonObject().get("eventid").equals(event.get("id"))) matches.add(element.getAsJsonObject());
        }
        matches.sort(Comparator.comparingLong(held -> held.get("schedule").getAsLong()));
        return matches;
    }

    /** The matches of one hall when asked, else of one player when asked, else all. */
    private JsonArray eventMatches(JsonObject event, String licence, String hall) {
        JsonArray matches = new JsonArray();
        for (JsonObject held : heldMatches(event)) {
            if (hall != null ? held.get("hallid").getAsString().equals(hall) : licence == null || plays(held, licence)) {
                matches.add(match(held));
            }
        }
        return matches;
    }

    private JsonArray roundMatches(String roundId) {
        JsonArray matches = new JsonArray();
        for (JsonElement element : stub.list("eventmatches")) {
            if (element.getAsJsonObject().get("roundid").getAsString().equals(roundId)) matches.add(match(element.getAsJsonObject()));
        }
        return matches;
    }

    /** A hall's delay (advance, seconds), its next match to play and the caller's next one there. */
    private JsonObject live(JsonObject event, String hallId, JsonObject caller) {
        JsonObject live = new JsonObject();
        live.addProperty("advance", 0);
        for (JsonElement hall : event.getAsJsonObject("place").getAsJsonArray("sporthalls")) {
            if (hall.getAsJsonObject().get("id").getAsString().equals(hallId) && hall.getAsJsonObject().has("advance")) {
                live.add("advance", hall.getAsJsonObject().get("advance"));
            }
        }
        for (JsonObject held : heldMatches(event)) {
            if (!held.get("hallid").getAsString().equals(hallId) || held.get("result").getAsInt() != 4) continue;
            if (!live.has("nextmatch")) live.add("nextmatch", match(held));
            if (!live.has("nextmatchplayer") && caller != null && plays(held, caller.get("licence").getAsString())) {
                live.add("nextmatchplayer", match(held));
            }
        }
        return live;
    }

    /** The caller's match on court (status 1) with no score yet; 404 when there is none. */
    private Reply toScore(JsonObject event, JsonObject caller) {
        for (JsonObject held : heldMatches(event)) {
            if (caller != null && plays(held, caller.get("licence").getAsString()) && held.get("status").getAsInt() == 1
                    && held.get("result").getAsInt() == 4) {
                return ok(wrap("match", match(held)));
            }
        }
        return error(404, "Aucun match à scorer");
    }

    /**
     * The score a player sends: the match (tournament and number) then holds it, and once final
     * it is over (result 1, status 2) with its winning pair.
     */
    private Reply matchResult(JsonObject result, boolean isFinal, JsonObject caller) {
        for (JsonElement element : stub.list("eventmatches")) {
            JsonObject held = element.getAsJsonObject();
            if (!held.get("eventid").getAsString().equals(result.get("event").getAsString()) || held.get("number").getAsInt() != result.get("match").getAsInt()) continue;
            if (caller == null || !plays(held, caller.get("licence").getAsString())) return error(403, "Seuls les joueurs du match peuvent le scorer");
            held.add("score", result.get("score"));
            if (isFinal) {
                held.addProperty("result", 1);
                held.addProperty("status", 2);
                held.addProperty("pairwinner", Integer.parseInt(result.get("pair_win").getAsString().replaceAll("[^0-9]", "")));
                held.addProperty("end", System.currentTimeMillis() / 1000);
            }
            return BackendStub.notice("Score enregistré");
        }
        return error(404, "Match introuvable");
    }

    /** The standings of a group round: wins and losses of each pair in its played matches. */
    private JsonArray group(JsonObject[] found) {
        List<JsonObject> standings = new ArrayList<>();
        for (JsonElement element : roundMatches(found[2].get("id").getAsString())) {
            JsonObject match = element.getAsJsonObject();
            for (String key : new String[]{"pair1", "pair2"}) {
                JsonObject pair = match.getAsJsonObject(key);
                JsonObject standing = null;
                for (JsonObject s : standings) if (s.getAsJsonObject("pair").get("id").equals(pair.get("id"))) standing = s;
                if (standing == null) {
                    standing = new JsonObject();
                    standing.add("pair", pair);
                    standing.add("round", round(found[1], found[2]));
                    for (String count : new String[]{"tiewin", "tieloose", "tieequal", "points"}) standing.addProperty(count, 0);
                    standings.add(standing);
                }
                if (match.get("result").getAsInt() == 4) continue;
                boolean won = Integer.parseInt(pair.get("id").getAsString().replaceAll("[^0-9]", "")) == match.get("pairwinner").getAsInt();
                String count = won ? "tiewin" : "tieloose";
                standing.addProperty(count, standing.get(count).getAsInt() + 1);
                if (won) standing.addProperty("points", standing.get("points").getAsInt() + 1);
            }
        }
        standings.sort(Comparator.comparingInt(s -> -s.get("points").getAsInt()));
        JsonArray ranks = new JsonArray();
        for (int i = 0; i < standings.size(); i++) {
            standings.get(i).addProperty("rank", i + 1);
            ranks.add(standings.get(i));
        }
        return ranks;
    }
}

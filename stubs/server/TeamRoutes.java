package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.regex.Matcher;

import static server.BackendStub.Reply;
import static server.BackendStub.Request;
import static server.BackendStub.error;
import static server.BackendStub.notice;
import static server.BackendStub.ok;
import static server.BackendStub.wrap;

/**
 * Teams and interclub: groups, ties and their matches, captains, lineups, team players. Teams are
 * those of the clubs (their "licences" are the players, "substitutes" those who are not titular);
 * the interclub draws are "teamdraws" and "icndraws" (national), their groups "teamrounds" (with a
 * ranking and the lineup's structure) and their ties "ties" (with their matches and the lineups
 * the teams sent, players given by licence).
 */
class TeamRoutes implements BackendStub.Routes {

    private final BackendStub stub;

    TeamRoutes(BackendStub stub) {
        this.stub = stub;
    }

    @Override
    public Reply route(Request request) {
        Matcher m;
        if ((m = request.match("GET", "/draws/([^/]+)/group")) != null) {
            JsonObject draw = findDraw(m.group(1));
            return draw == null ? null : ok(schedule(draw, null));
        }
        if ((m = request.match("GET", "/teams/([^/]+)(/group|/players)?")) != null) {
            JsonObject team = findTeam(m.group(1));
            if (team == null) return error(404, "Équipe introuvable");
            if (m.group(2) == null) return ok(wrap("team", team));
            if (m.group(2).equals("/players")) return ok(wrap("players", players(team)));
            JsonObject round = stub.findById(stub.list("teamrounds"), team.getAsJsonArray("rounds").get(0).getAsJsonObject().get("id").getAsString());
            return ok(schedule(round == null ? null : findDraw(round.get("drawid").getAsString()), team));
        }
        if ((m = request.match("GET", "/teams/([^/]+)/rounds/([^/]+)/ties")) != null) {
            JsonArray ties = new JsonArray();
            for (JsonElement tie : stub.list("ties")) {
                JsonObject t = tie.getAsJsonObject();
                if (t.get("roundid").getAsString().equals(m.group(2)) && t.getAsJsonArray("teams").contains(new JsonPrimitive(m.group(1)))) {
                    ties.add(tieReply(t));
                }
            }
            return ok(wrap("ties", ties));
        }
        if ((m = request.match("POST", "/teams/([^/]+)/members")) != null) {
            return addPlayer(findTeam(m.group(1)), request.body());
        }
        if ((m = request.match("DELETE", "/teams/([^/]+)/members/([^/]+)")) != null) {
            return removePlayer(findTeam(m.group(1)), m.group(2));
        }
        if ((m = request.match("POST", "/teams/([^/]+)/captain")) != null) {
            return askCaptain(findTeam(m.group(1)), request.param("licence"), request.param("event"), request.param("draw"));
        }
        if ((m = request.match("GET", "/rounds/([^/]+)")) != null) {
            JsonObject round = stub.findById(stub.list("teamrounds"), m.group(1));
            return round == null ? null : ok(roundReply(round));
        }
        if ((m = request.match("GET", "/ties/([^/]+)(/matches)?")) != null) {
            JsonObject tie = stub.findById(stub.list("ties"), m.group(1));
            if (tie == null) return error(404, "Rencontre introuvable");
            if (m.group(2) == null) return ok(wrap("tie", tieReply(tie)));
            JsonArray matches = new JsonArray();
            for (JsonElement match : tie.getAsJsonArray("matches")) matches.add(matchReply(tie, match.getAsJsonObject()));
            return ok(wrap("matchs", matches));
        }
        if ((m = request.match(request.method, "/ties/([^/]+)/teams/([^/]+)/compo")) != null) {
            JsonObject tie = stub.findById(stub.list("ties"), m.group(1));
            JsonObject team = findTeam(m.group(2));
            if (tie == null || team == null) return error(404, "Rencontre introuvable");
            if (request.method.equals("GET")) return ok(compo(tie, team));
            if (!compoModifiable(tie)) return error(423, "La composition ne peut plus être modifiée");
            return saveCompo(tie, team, request.body());
        }
        if (request.match("POST", "/matches") != null) {
            return saveMatch(request.body());
        }
        return null;
    }

    /** A team of any club, or null. */
    JsonObject findTeam(String id) {
        for (JsonElement club : stub.list("clubs")) {
            if (!club.getAsJsonObject().has("teams")) continue;
            JsonObject team = stub.findById(club.getAsJsonObject().getAsJsonArray("teams"), id);
            if (team != null) return team;
        }
        return null;
    }

    /** An interclub draw, regional or national. */
    private JsonObject findDraw(String id) {
        JsonObject draw = stub.findById(stub.list("teamdraws"), id);
        return draw != null ? draw : stub.findById(stub.list("icndraws"), id);
    }

    /**
     * The groups of a draw with their rankings, the ties still to come (those of the team when one
     * is given, else all the draw's) and the draws of its event before and after it in its list.
     */
    private JsonObject schedule(JsonObject draw, JsonObject team) {
        JsonObject schedule = new JsonObject();
        JsonArray groups = new JsonArray();
        JsonArray ties = new JsonArray();
        schedule.add("teamgroups", groups);
        schedule.add("nextties", ties);
        if (draw == null) return schedule;
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        for (JsonElement element : stub.list("teamrounds")) {
            JsonObject round = element.getAsJsonObject();
            if (!round.get("drawid").equals(draw.get("id"))) continue;
            JsonArray rows = new JsonArray();
            for (JsonElement ranking : round.getAsJsonArray("ranking")) {
                JsonObject row = ranking.getAsJsonObject().deepCopy();
                row.add("team", findTeam(row.get("team").getAsString()));
                row.add("round", roundSummary(round));
                rows.add(row);
            }
            groups.add(rows);
            for (JsonElement tie : stub.list("ties")) {
                JsonObject t = tie.getAsJsonObject();
                if (t.get("roundid").equals(round.get("id")) && t.get("schedule").getAsLong() >= today
                        && (team == null || t.getAsJsonArray("teams").contains(team.get("id")))) {
                    ties.add(tieReply(t));
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement other : stub.list("teamdraws").contains(draw) ? stub.list("teamdraws") : stub.list("icndraws")) {
            if (other.getAsJsonObject().get("eventid").equals(draw.get("eventid"))) list.add(other);
        }
        int index = indexOf(list, draw);
        if (index > 0) schedule.add("drawbefore", list.get(index - 1));
        if (index + 1 < list.size()) schedule.add("drawafter", list.get(index + 1));
        return schedule;
    }

    private static int indexOf(JsonArray array, JsonElement item) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).equals(item)) return i;
        }
        return -1;
    }

    private JsonObject roundSummary(JsonObject round) {
        JsonObject summary = new JsonObject();
        summary.add("id", round.get("id"));
        summary.add("name", round.get("name"));
        summary.add("draw", findDraw(round.get("drawid").getAsString()));
        JsonObject type = new JsonObject();
        type.addProperty("isteam", true);
        summary.add("roundtype", type);
        return summary;
    }

    private JsonObject roundReply(JsonObject round) {
        JsonObject reply = roundSummary(round);
        reply.add("roundstructs", round.get("roundstructs"));
        return reply;
    }

    /** A tie as the app reads it: its teams in full. */
    private JsonObject tieReply(JsonObject tie) {
        JsonObject reply = tie.deepCopy();
        reply.remove("matches");
        reply.remove("compos");
        JsonArray teams = new JsonArray();
        for (JsonElement id : tie.getAsJsonArray("teams")) teams.add(findTeam(id.getAsString()));
        reply.add("teams", teams);
        return reply;
    }

    private JsonObject matchReply(JsonObject tie, JsonObject match) {
        JsonObject reply = match.deepCopy();
        JsonObject round = stub.findById(stub.list("teamrounds"), tie.get("roundid").getAsString());
        JsonObject summary = roundSummary(round);
        reply.add("round", summary);
        reply.add("draw", summary.get("draw"));
        JsonObject tieInfo = new JsonObject();
        for (String key : new String[]{"id", "schedule", "tieround"}) tieInfo.add(key, tie.get(key));
        reply.add("tie", tieInfo);
        reply.addProperty("isic", true);
        for (int side = 1; side <= 2; side++) {
            JsonObject team = findTeam(tie.getAsJsonArray("teams").get(side - 1).getAsString());
            JsonObject pair = reply.getAsJsonObject("pair" + side);
            reply.add("eventname", team.getAsJsonObject("event").get("name"));
            for (String player : new String[]{"player1", "player2"}) {
                if (pair.has(player)) pair.add(player, participant(stub.findMember(pair.get(player).getAsString()), team));
            }
        }
        return reply;
    }

    /** A member as a team's player: their ranking, their club, their team, titular or not. */
    private JsonObject participant(JsonObject member, JsonObject team) {
        JsonObject player = MemberRoutes.participant(stub, member);
        JsonObject teamSummary = new JsonObject();
        for (String key : new String[]{"id", "name", "number", "stamp", "numasso"}) teamSummary.add(key, team.get(key));
        player.add("team", teamSummary);
        player.addProperty("istitu", !team.getAsJsonArray("substitutes").contains(member.get("licence")));
        return player;
    }

    private JsonArray players(JsonObject team) {
        JsonArray players = new JsonArray();
        for (JsonElement licence : team.getAsJsonArray("licences")) {
            JsonObject member = stub.findMember(licence.getAsString());
            if (member != null) players.add(participant(member, team));
        }
        return players;
    }

    /** Status 1 makes the member a titular of the team, 0 a substitute. */
    private Reply addPlayer(JsonObject team, JsonObject status) {
        JsonObject member = stub.findMember(status.has("licence") ? status.get("licence").getAsString() : null);
        if (team == null || member == null) return error(404, "Joueur introuvable");
        JsonArray licences = team.getAsJsonArray("licences");
        JsonArray substitutes = team.getAsJsonArray("substitutes");
        if (!licences.contains(member.get("licence"))) licences.add(member.get("licence"));
        substitutes.remove(member.get("licence"));
        if (status.get("status").getAsInt() == 0) substitutes.add(member.get("licence"));
        return notice("Joueur enregistré");
    }

    /** A player who has played a match for the team stays in it. */
    private Reply removePlayer(JsonObject team, String licence) {
        JsonObject member = stub.findMember(licence);
        if (team == null || member == null) return error(404, "Joueur introuvable");
        for (JsonElement element : stub.list("ties")) {
            JsonObject tie = element.getAsJsonObject();
            int side = indexOf(tie.getAsJsonArray("teams"), team.get("id")) + 1;
            if (side == 0) continue;
            for (JsonElement match : tie.getAsJsonArray("matches")) {
                JsonObject pair = match.getAsJsonObject().getAsJsonObject("pair" + side);
                if (match.getAsJsonObject().get("result").getAsInt() != 0
                        && (member.get("licence").equals(pair.get("player1")) || member.get("licence").equals(pair.get("player2")))) {
                    return error(409, "Ce joueur a déjà joué des matchs avec cette équipe");
                }
            }
        }
        team.getAsJsonArray("licences").remove(member.get("licence"));
        team.getAsJsonArray("substitutes").remove(member.get("licence"));
        return notice("Joueur retiré");
    }

    /** A member asks once to be a team's captain; a second request, or the captain's, answers 409. */
    private Reply askCaptain(JsonObject team, String licence, String event, String draw) {
        JsonObject member = stub.findMember(licence);
        if (team == null || member == null) return error(404, "Équipe introuvable");
        if (BackendStub.sameLicence(team.get("captainlicence").getAsString(), licence)) return error(409, "Déjà capitaine");
        for (JsonElement asked : stub.list("captainrequests")) {
            JsonObject a = asked.getAsJsonObject();
            if (a.get("team").equals(team.get("id")) && a.get("licence").equals(member.get("licence"))) {
                return error(409, "Demande déjà faite");
            }
        }
        JsonObject ask = new JsonObject();
        ask.add("team", team.get("id"));
        ask.add("licence", member.get("licence"));
        ask.addProperty("event", event);
        ask.addProperty("draw", draw);
        stub.list("captainrequests").add(ask);
        return notice("Demande enregistrée");
    }

    /** A lineup can change until the tie begins. */
    private boolean compoModifiable(JsonObject tie) {
        return tie.get("schedule").getAsLong() > System.currentTimeMillis() / 1000;
    }

    private JsonObject compo(JsonObject tie, JsonObject team) {
        JsonObject compo = new JsonObject();
        compo.addProperty("ismodifiable", compoModifiable(tie));
        JsonArray seedings = new JsonArray();
        JsonElement stored = tie.getAsJsonObject("compos").get(team.get("id").getAsString());
        if (stored != null) {
            for (JsonElement element : stored.getAsJsonArray()) {
                JsonObject seeding = element.getAsJsonObject().deepCopy();
                for (String player : new String[]{"player1", "player2"}) {
                    if (seeding.has(player)) seeding.add(player, participant(stub.findMember(seeding.get(player).getAsString()), team));
                }
                seedings.add(seeding);
            }
        }
        compo.add("paircompos", seedings);
        return compo;
    }

    /** Stores the lineup sent, its players by licence. */
    private Reply saveCompo(JsonObject tie, JsonObject team, JsonObject body) {
        JsonArray seedings = new JsonArray();
        for (JsonElement element : body.has("paircompos") ? body.getAsJsonArray("paircompos") : new JsonArray()) {
            JsonObject sent = element.getAsJsonObject();
            JsonObject seeding = new JsonObject();
            seeding.add("discipline", sent.get("discipline"));
            seeding.add("order", sent.get("order"));
            for (String player : new String[]{"player1", "player2"}) {
                JsonElement licence = licenceOf(sent, player);
                if (licence != null) seeding.add(player, licence);
            }
            seedings.add(seeding);
        }
        tie.getAsJsonObject("compos").add(team.get("id").getAsString(), seedings);
        return notice("Composition enregistrée");
    }

    /** The licence of a pair's or a seeding's player as the app sends it; null for none or a walkover. */
    private static JsonElement licenceOf(JsonObject pair, String player) {
        if (!pair.has(player) || !pair.get(player).isJsonObject()) return null;
        JsonElement licence = pair.getAsJsonObject(player).getAsJsonObject("member").get("licence");
        return licence == null || licence.isJsonNull() ? null : licence;
    }

    /** The result of a tie's match: result, score, winner and the players who played it. */
    private Reply saveMatch(JsonObject sent) {
        for (JsonElement tie : stub.list("ties")) {
            for (JsonElement element : tie.getAsJsonObject().getAsJsonArray("matches")) {
                JsonObject match = element.getAsJsonObject();
                if (!match.get("id").equals(sent.get("id"))) continue;
                for (String key : new String[]{"result", "score", "pairwinner"}) match.add(key, sent.get(key));
                for (String side : new String[]{"pair1", "pair2"}) {
                    for (String player : new String[]{"player1", "player2"}) {
                        JsonElement licence = sent.has(side) ? licenceOf(sent.getAsJsonObject(side), player) : null;
                        if (licence != null) match.getAsJsonObject(side).add(player, licence);
                    }
                }
                countWins(tie.getAsJsonObject());
                return notice("Résultat enregistré");
            }
        }
        return error(404, "Match introuvable");
    }

    /** The tie's score: the matches each team has won. */
    private static void countWins(JsonObject tie) {
        int[] won = new int[3];
        for (JsonElement element : tie.getAsJsonArray("matches")) {
            JsonObject match = element.getAsJsonObject();
            JsonElement winner = match.get("pairwinner");
            for (int side = 1; side <= 2; side++) {
                if (match.get("result").getAsInt() != 0 && winner != null && winner.isJsonPrimitive()
                        && winner.getAsString().equals(match.getAsJsonObject("pair" + side).get("id").getAsString())) won[side]++;
            }
        }
        tie.addProperty("scoreteam1", won[1]);
        tie.addProperty("scoreteam2", won[2]);
    }
}

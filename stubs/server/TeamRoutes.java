package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;

import static server.BackendStub.Reply;
import static server.BackendStub.Request;
import static server.BackendStub.ok;
import static server.BackendStub.wrap;

/** Teams and interclub: groups, ties and their matches, captains, lineups, team players. */
class TeamRoutes implements BackendStub.Routes {

    private final BackendStub stub;

    TeamRoutes(BackendStub stub) {
        this.stub = stub;
    }

    @Override
    public Reply route(Request request) {
        Matcher m;
        // written for MemberRoutes (J30, a team's players open their matches); the owner's version replaces it
        if ((m = request.match("GET", "/teams/([^/]+)/players")) != null) {
            for (JsonElement club : stub.list("clubs")) {
                if (!club.getAsJsonObject().has("teams")) continue;
                for (JsonElement team : club.getAsJsonObject().getAsJsonArray("teams")) {
                    if (!team.getAsJsonObject().get("id").getAsString().equals(m.group(1))) continue;
                    JsonArray players = new JsonArray();
                    for (JsonElement licence : team.getAsJsonObject().getAsJsonArray("licences")) {
                        JsonObject player = MemberRoutes.participant(stub, stub.findMember(licence.getAsString()));
                        player.addProperty("istitu", true);
                        players.add(player);
                    }
                    return ok(wrap("players", players));
                }
            }
        }
        return null;
    }
}

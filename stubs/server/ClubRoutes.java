package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;

import static server.BackendStub.Reply;
import static server.BackendStub.Request;
import static server.BackendStub.ok;
import static server.BackendStub.wrap;

/** Clubs: search, a club's details, players, members and teams; the national interclub draws. */
class ClubRoutes implements BackendStub.Routes {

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
        if ((m = request.match("GET", "/(?:fede/)?clubs/([^/]+)")) != null) {
            JsonObject club = stub.findClub(m.group(1));
            return club == null ? null : ok(wrap("asso", BackendStub.publicClub(club)));
        }
        if ((m = request.match("GET", "/clubs/([^/]+)/teams")) != null) {
            JsonObject club = stub.findClub(m.group(1));
            return club == null ? null : ok(wrap("teams", club.getAsJsonArray("teams")));
        }
        // written for teams (helper E); the owner's version replaces it
        if ((m = request.match("GET", "/clubs/([^/]+)/members")) != null) {
            JsonObject club = stub.findClub(m.group(1));
            if (club == null) return null;
            JsonArray members = new JsonArray();
            for (JsonElement member : stub.list("members")) {
                if (member.getAsJsonObject().get("numasso").equals(club.get("numasso"))) members.add(BackendStub.publicMember(member.getAsJsonObject()));
            }
            return ok(wrap("members", members));
        }
        return null;
    }
}

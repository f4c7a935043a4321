package server;

import static server.BackendStub.Reply;
import static server.BackendStub.Request;

/** Teams and interclub: groups, ties and their matches, captains, lineups, team players. */
class TeamRoutes implements BackendStub.Routes {

    private final BackendStub stub;

    TeamRoutes(BackendStub stub) {
        this.stub = stub;
    }

    @Override
    public Reply route(Request request) {
        return null;
    }
}

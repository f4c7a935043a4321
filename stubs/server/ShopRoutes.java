package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.BackendStub.Reply;
import static server.BackendStub.Request;
import static server.BackendStub.ok;
import static server.BackendStub.wrap;

/** Club shops: items, carts and orders, a manager's items and sales. */
class ShopRoutes implements BackendStub.Routes {

    private final BackendStub stub;

    ShopRoutes(BackendStub stub) {
        this.stub = stub;
    }

    @Override
    public Reply route(Request request) {
        if (request.match("GET", "/shops") != null) {
            JsonArray shops = new JsonArray();
            for (JsonElement club : stub.list("clubs")) {
                if (club.getAsJsonObject().has("shop")) {
                    JsonObject shop = club.getAsJsonObject().getAsJsonObject("shop").deepCopy();
                    shop.add("asso", BackendStub.publicClub(club.getAsJsonObject()));
                    shops.add(shop);
                }
            }
            return ok(wrap("shops", shops));
        }
        return null;
    }
}

package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import static server.BackendStub.Reply;
import static server.BackendStub.Request;
import static server.BackendStub.error;
import static server.BackendStub.notice;
import static server.BackendStub.ok;
import static server.BackendStub.wrap;

/**
 * Club shops: items, carts and orders, a manager's items and sales. A club's shop (club.shop) names
 * its managers and the sports halls where orders are handed over; items and sales are top-level
 * lists. A sale keeps the ids of its item, member and hall, and is sent with them filled in.
 */
class ShopRoutes implements BackendStub.Routes {

    /** Payment modes (Reference.mrgl): 6 is "paid later", the others count as paid. */
    private static final int PAID_LATER = 6;

    private final BackendStub stub;
    /** Items' photos as uploaded, by item id. */
    private final Map<String, byte[]> photos = new HashMap<>();

    ShopRoutes(BackendStub stub) {
        this.stub = stub;
    }

    @Override
    public Reply route(Request request) {
        Matcher m;
        if (request.match("GET", "/shops") != null) {
            JsonArray shops = new JsonArray();
            for (JsonElement club : stub.list("clubs")) {
                if (club.getAsJsonObject().has("shop")) {
                    JsonObject shop = club.getAsJsonObject().getAsJsonObject("shop").deepCopy();
                    shop.remove("managers");
                    shop.remove("sporthalls");
                    shop.addProperty("nbitems", itemsOf(club.getAsJsonObject(), null, true).size());
                    shop.add("asso", BackendStub.publicClub(club.getAsJsonObject()));
                    shops.add(shop);
                }
            }
            return ok(wrap("shops", shops));
        }
        if ((m = request.match("GET", "/shops/([^/]+)/(items|manager|schedules|commands|sales)")) != null) {
            JsonObject club = stub.findClub(m.group(1));
            if (club == null || !club.has("shop")) return error(404, "Boutique introuvable");
            boolean manager = isManager(club, request.caller);
            switch (m.group(2)) {
                case "items":
                    return ok(wrap("items", itemsOf(club, request.caller, manager)));
                case "manager":
                    return manager ? notice("Gestionnaire de la boutique") : error(403, "Vous ne gérez pas cette boutique");
                case "schedules":
                    JsonObject shop = club.getAsJsonObject("shop");
                    return ok(wrap("sporthalls", shop.has("sporthalls") ? shop.get("sporthalls") : new JsonArray()));
                case "commands":
                    if (request.caller == null) return error(401, "Connexion requise");
                    return ok(wrap("ventes", sales(club, request.caller.get("licence").getAsString())));
                default:
                    return manager ? ok(wrap("ventes", sales(club, null))) : error(403, "Vous ne gérez pas cette boutique");
            }
        }
        if ((m = request.match("POST", "/shops/([^/]+)/items")) != null) {
            JsonObject club = stub.findClub(m.group(1));
            if (club == null || !club.has("shop")) return error(404, "Boutique introuvable");
            if (!isManager(club, request.caller)) return error(403, "Vous ne gérez pas cette boutique");
            return ok(saveItem(club, request.body().getAsJsonObject("item")));
        }
        if ((m = request.match("GET", "/items/([^/]+)/image")) != null) {
            byte[] photo = photos.get(m.group(1));
            return photo == null ? error(404, "Pas de photo") : new Reply(200, photo, "image/png");
        }
        if ((m = request.match("DELETE", "/items/([^/]+)")) != null || (m = request.match("POST", "/items/([^/]+)/image")) != null) {
            JsonObject item = stub.findById(stub.list("items"), m.group(1));
            if (item == null || item.has("deleted")) return error(404, "Article introuvable");
            if (!isManager(stub.findClub(item.get("assoId").getAsString()), request.caller)) {
                return error(403, "Vous ne gérez pas cette boutique");
            }
            if (request.method.equals("DELETE")) {
                item.addProperty("deleted", true);
                return notice("Article supprimé");
            }
            byte[] photo = request.parts.get("avatar");
            if (photo == null || photo.length == 0) return error(400, "Photo manquante");
            photos.put(m.group(1), photo);
            item.addProperty("photo", stub.baseUrl() + "items/" + m.group(1) + "/image");
            return notice("Photo enregistrée");
        }
        if (request.match("POST", "/payments/cart") != null) {
            return postCart(request);
        }
        if ((m = request.match("POST", "/members/([^/]+)/cart")) != null) {
            return postCartToLicence(request, m.group(1));
        }
        if (request.match("POST", "/sales") != null || request.match("POST", "/sales/payments") != null) {
            boolean payment = request.path.endsWith("/payments");
            JsonObject order = payment ? request.body() : request.body().getAsJsonObject("vente");
            JsonObject sale = order == null || !order.has("id") ? null : stub.findById(stub.list("sales"), order.get("id").getAsString());
            if (sale == null) return error(404, "Vente introuvable");
            if (!isManager(stub.findClub(sale.get("shopid").getAsString()), request.caller)) {
                return error(403, "Vous ne gérez pas cette boutique");
            }
            if (payment) {
                if (order.has("paiement")) {
                    JsonObject paiement = new JsonObject();
                    paiement.addProperty("id", "p" + sale.get("id").getAsString());
                    paiement.add("mrgl", order.getAsJsonObject("paiement").get("mrgl"));
                    sale.add("paiement", paiement);
                }
                sale.add("paidStatus", order.get("paidStatus"));
                sale.add("mnt", order.get("mnt"));
                return notice("Paiement enregistré");
            }
            sale.add("cmt", order.get("cmt"));
            sale.add("qte", order.get("qte"));
            return notice("Vente enregistrée");
        }
        if ((m = request.match("DELETE", "/sales/([^/]+)")) != null || (m = request.match("POST", "/sales/([^/]+)/status")) != null) {
            JsonObject sale = stub.findById(stub.list("sales"), m.group(1));
            if (sale == null) return error(404, "Vente introuvable");
            if (!isManager(stub.findClub(sale.get("shopid").getAsString()), request.caller)) {
                return error(403, "Vous ne gérez pas cette boutique");
            }
            if (request.method.equals("DELETE")) {
                stub.list("sales").remove(sale);
                return notice("Vente supprimée");
            }
            sale.addProperty("paidStatus", request.intParam("paid", sale.get("paidStatus").getAsInt()));
            sale.addProperty("deliveryStatus", request.intParam("delivered", sale.get("deliveryStatus").getAsInt()));
            return notice("Vente mise à jour");
        }
        return null;
    }

    private boolean isManager(JsonObject club, JsonObject caller) {
        if (club == null || caller == null || !club.has("shop")) return false;
        JsonObject shop = club.getAsJsonObject("shop");
        if (!shop.has("managers")) return false;
        for (JsonElement licence : shop.getAsJsonArray("managers")) {
            if (BackendStub.sameLicence(licence.getAsString(), caller.get("licence").getAsString())) return true;
        }
        return false;
    }

    /**
     * The shop's items on sale: its managers see them all; others do not see hidden items
     * (visibility 1), and see the club-only ones (2) when they are members of the club.
     */
    private JsonArray itemsOf(JsonObject club, JsonObject caller, boolean manager) {
        boolean member = caller != null && caller.get("numasso").equals(club.get("numasso"));
        JsonArray items = new JsonArray();
        for (JsonElement element : stub.list("items")) {
            JsonObject item = element.getAsJsonObject();
            int visibility = item.has("visibility") ? item.get("visibility").getAsInt() : 0;
            if (!item.get("assoId").getAsString().equals(club.get("id").getAsString()) || item.has("deleted")) continue;
            if (manager || visibility == 0 || (visibility == 2 && member)) items.add(item.deepCopy());
        }
        return items;
    }

    /** Creates the item (no id, or an id the shop does not have) or updates it; returns it. */
    private JsonObject saveItem(JsonObject club, JsonObject sent) {
        JsonObject item = sent.has("id") ? stub.findById(stub.list("items"), sent.get("id").getAsString()) : null;
        if (item == null || !item.get("assoId").getAsString().equals(club.get("id").getAsString())) {
            item = new JsonObject();
            item.addProperty("id", Integer.parseInt(stub.newId()));
            item.addProperty("assoId", club.get("id").getAsInt());
            item.addProperty("photo", "");
            stub.list("items").add(item);
        }
        for (String key : new String[]{"name", "text", "price", "stock", "visibility", "textile"}) {
            if (sent.has(key)) item.add(key, sent.get(key));
            else item.remove(key);
        }
        return item.deepCopy();
    }

    /** The shop's sales, newest first; with a licence, that member's orders only. */
    private JsonArray sales(JsonObject club, String licence) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : stub.list("sales")) {
            JsonObject sale = element.getAsJsonObject();
            if (!sale.get("shopid").getAsString().equals(club.get("id").getAsString())) continue;
            if (licence != null && !(sale.has("licence") && BackendStub.sameLicence(licence, sale.get("licence").getAsString()))) continue;
            found.add(sale);
        }
        found.sort((a, b) -> Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong()));
        JsonArray orders = new JsonArray();
        for (JsonObject sale : found) {
            JsonObject order = sale.deepCopy();
            for (String key : new String[]{"shopid", "itemid", "licence", "hall"}) order.remove(key);
            order.add("item", stub.findById(stub.list("items"), sale.get("itemid").getAsString()).deepCopy());
            if (sale.has("licence")) order.add("member", BackendStub.publicMember(stub.findMember(sale.get("licence").getAsString())));
            if (sale.has("hall")) {
                JsonObject hall = findHall(club, sale.get("hall").getAsString(), null).deepCopy();
                hall.remove("schedules");
                order.add("sporthall", hall);
            }
            orders.add(order);
        }
        return orders;
    }

    /** The shop's hall with this id, or the one that has this schedule (creneau) id. */
    private JsonObject findHall(JsonObject club, String hallId, String scheduleId) {
        JsonObject shop = club.getAsJsonObject("shop");
        if (!shop.has("sporthalls")) return null;
        for (JsonElement element : shop.getAsJsonArray("sporthalls")) {
            JsonObject hall = element.getAsJsonObject();
            if (hall.get("id").getAsString().equals(hallId)) return hall;
            if (scheduleId != null && stub.findById(hall.getAsJsonArray("schedules"), scheduleId) != null) return hall;
        }
        return null;
    }

    /**
     * A member's cart: with a card (saved or new), the billing service's answer, which is a
     * refusal; with no card, each item becomes an unpaid order of the caller, to hand over at the
     * chosen slot.
     */
    private Reply postCart(Request request) {
        if (request.caller == null) return error(401, "Connexion requise");
        JsonObject cart = request.body().getAsJsonObject("cart");
        if (cart == null || !cart.has("items")) return error(400, "Panier vide");
        if (cart.has("cardId") || cart.has("cardData")) return PaymentRoutes.cardRefused();
        for (JsonElement element : cart.getAsJsonArray("items")) {
            JsonObject sent = element.getAsJsonObject();
            JsonObject item = stub.findById(stub.list("items"), sent.get("id").getAsString());
            if (item == null) return error(404, "Article introuvable");
            int quantity = sent.get("qte").getAsInt();
            JsonObject sale = newSale(item, sent, quantity, item.get("price").getAsFloat() * quantity);
            sale.addProperty("licence", request.caller.get("licence").getAsString());
            sale.addProperty("paidStatus", 0);
            JsonObject club = stub.findClub(item.get("assoId").getAsString());
            JsonObject hall = cart.has("creneauId") ? findHall(club, null, cart.get("creneauId").getAsString()) : null;
            if (hall != null) {
                JsonObject slot = stub.findById(hall.getAsJsonArray("schedules"), cart.get("creneauId").getAsString());
                sale.addProperty("hall", hall.get("id").getAsString());
                sale.add("deliveryDay", slot.get("day"));
                sale.addProperty("deliveryStart", slot.get("open").getAsString().substring(0, 5));
                sale.addProperty("deliveryEnd", slot.get("close").getAsString().substring(0, 5));
            }
        }
        return ok(new JsonObject());
    }

    /**
     * A manager's sale: to a member (by licence), or for the club's interclub teams ("IC") or
     * training ("TRAINING"). The sent price is the unit price the manager set; mode 6 leaves it to
     * pay.
     */
    private Reply postCartToLicence(Request request, String licence) {
        JsonObject cart = request.body().getAsJsonObject("cart");
        if (cart == null || !cart.has("items")) return error(400, "Panier vide");
        JsonObject member = null;
        int destination = licence.equals("IC") ? 1 : licence.equals("TRAINING") ? 2 : 0;
        if (destination == 0 && (member = stub.findMember(licence)) == null) return error(404, "Licence inconnue");
        int mode = cart.has("mrglId") ? cart.get("mrglId").getAsInt() : PAID_LATER;
        for (JsonElement element : cart.getAsJsonArray("items")) {
            JsonObject sent = element.getAsJsonObject();
            JsonObject item = stub.findById(stub.list("items"), sent.get("id").getAsString());
            if (item == null) return error(404, "Article introuvable");
            if (!isManager(stub.findClub(item.get("assoId").getAsString()), request.caller)) {
                return error(403, "Vous ne gérez pas cette boutique");
            }
            int quantity = sent.get("qte").getAsInt();
            JsonObject sale = newSale(item, sent, quantity, sent.get("price").getAsFloat() * quantity);
            if (member != null) sale.addProperty("licence", member.get("licence").getAsString());
            sale.addProperty("destination", destination);
            JsonObject paiement = new JsonObject();
            paiement.addProperty("id", "p" + sale.get("id").getAsString());
            paiement.addProperty("mrgl", mode);
            sale.add("paiement", paiement);
            sale.addProperty("paidStatus", mode == PAID_LATER ? 0 : 1);
        }
        return notice("Vente enregistrée");
    }

    /** A new sale of the item, not yet handed over, with the size chosen; takes it from stock. */
    private JsonObject newSale(JsonObject item, JsonObject sent, int quantity, float amount) {
        JsonObject sale = new JsonObject();
        sale.addProperty("id", "s" + stub.newId());
        sale.addProperty("shopid", item.get("assoId").getAsString());
        sale.add("itemid", item.get("id"));
        sale.addProperty("date", System.currentTimeMillis() / 1000);
        sale.addProperty("qte", quantity);
        sale.addProperty("mnt", amount);
        sale.addProperty("deliveryStatus", 0);
        sale.addProperty("destination", 0);
        if (sent.has("textile")) {
            for (Map.Entry<String, JsonElement> size : sent.getAsJsonObject("textile").entrySet()) {
                if (size.getKey().startsWith("size") && size.getValue().getAsInt() == 1) {
                    sale.addProperty("size", size.getKey().substring(4).toLowerCase(Locale.ROOT));
                }
            }
        }
        item.addProperty("stock", item.get("stock").getAsInt() - quantity);
        stub.list("sales").add(sale);
        return sale;
    }
}

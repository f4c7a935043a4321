package server;

/**
 * Test code only: a billing service that accepts every card. Put in front of the stub's routes,
 * the card form answers a token and payments by card answer done; nothing else changes.
 */
public class AcceptingBilling implements BackendStub.Routes {

    public static void install(BackendStub stub) {
        stub.routeFirst(new AcceptingBilling());
    }

    @Override
    public BackendStub.Reply route(BackendStub.Request request) {
        if (request.match("POST", PaymentRoutes.BILLING_FORM) != null) {
            return BackendStub.text(200, "data=accepted");
        }
        if (request.match("POST", "/payments/(inscription|buvette)") != null) {
            return BackendStub.ok(new com.google.gson.JsonObject());
        }
        return null;
    }
}

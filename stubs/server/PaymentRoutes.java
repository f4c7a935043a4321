package server;

import static server.BackendStub.Reply;
import static server.BackendStub.Request;

/**
 * Registration prices and payments. Card payment is a billing service: this stand-in refuses
 * every card, so nothing is ever paid.
 */
class PaymentRoutes implements BackendStub.Routes {

    private final BackendStub stub;

    PaymentRoutes(BackendStub stub) {
        this.stub = stub;
    }

    @Override
    public Reply route(Request request) {
        return null;
    }

    /** The billing service's answer to any payment by card: refused. */
    static Reply cardRefused() {
        return BackendStub.error(402, "Le paiement a été refusé.");
    }
}

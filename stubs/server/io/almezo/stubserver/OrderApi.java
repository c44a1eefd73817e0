package io.almezo.stubserver;

/** Orders as buyers make them: basket to order, paying, cancelling, refunds, receipt, reviews. */
class OrderApi {

    static void register(Router r, StubServer s) {
        World w = s.world;
    }
}

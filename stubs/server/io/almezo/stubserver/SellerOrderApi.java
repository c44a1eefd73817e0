package io.almezo.stubserver;

/** Orders as the seller handles them: by state and day, price, shipping, pickup codes, refunds. */
class SellerOrderApi {

    static void register(Router r, StubServer s) {
        World w = s.world;
    }
}

package io.almezo.stubserver;

/** Running a shop: applications, settings, status, money, flows, members, discounts, coupons, messages to members. */
class ManageApi {

    static void register(Router r, StubServer s) {
        World w = s.world;
    }
}

package io.almezo.stubserver;

/** The personal area: addresses, coupons, feedback. */
class PersonalApi {

    static void register(Router r, StubServer s) {
        World w = s.world;
    }
}

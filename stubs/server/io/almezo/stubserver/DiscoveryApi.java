package io.almezo.stubserver;

/** Discovery: categories, scenes, ads, landmarks and places, hot words, searches of shops and products, shops near a place. */
class DiscoveryApi {

    static void register(Router r, StubServer s) {
        World w = s.world;
    }
}

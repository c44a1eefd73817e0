package io.almezo.stubserver;

/** Shelves and products as the seller keeps them, and the SKU look-ups of the UPC host. */
class ShelfApi {

    static void register(Router r, StubServer s) {
        World w = s.world;
    }
}

package io.almezo.stubserver;

/** Shops as buyers see them: detail, counts, shelves and products, reviews, fans, favourites (membership). */
class ShopApi {

    static void register(Router r, StubServer s) {
        World w = s.world;
    }
}

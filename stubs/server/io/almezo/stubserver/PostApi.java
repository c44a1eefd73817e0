package io.almezo.stubserver;

/** Posts: groups, posts, reads, likes, comments and replies, publishing. */
class PostApi {

    static void register(Router r, StubServer s) {
        World w = s.world;
    }
}

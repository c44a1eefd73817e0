package io.almezo.stubserver;

/** Conversations and messages, with the push to the other side; links. */
class ChatApi {

    static void register(Router r, StubServer s) {
        World w = s.world;
    }
}

/*
 * Holds one page of messages; its href can be derived from the owning Conversation passed to the
 * second constructor.
 */
package io.almezo.models;

import java.util.ArrayList;

public class MessageList {
    private String href;
    public ArrayList<Message> items;
    public int count;
    public int limit;
    public int total;

    private Conversation owner;

    /**
     * Its own href wins; otherwise owner.href plus "/messages", so "/conversations/7" gives
     * "/conversations/7/messages"; with neither set, it returns null.
     */
    public String getHref() {
        return this.href == null
                ? (owner == null || owner.href == null
                        ? null
                        : owner.href + "/messages")
                : this.href;
    }

    public MessageList(){
        this.items = new ArrayList<Message>();
    }

    public MessageList(Conversation owner){
        this.owner = owner;
        this.items = new ArrayList<Message>();
    }

    @Override
    public String toString(){
        return "MessageList: " + this.getHref();
    }
}

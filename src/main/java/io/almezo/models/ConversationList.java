/*
 * One page of Conversation items; items stays empty rather than null when omitted.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ConversationList {

    public String href;
    public int limit;
    public int count;
    public int total;
    public ArrayList<Conversation> items = new ArrayList<>();
}

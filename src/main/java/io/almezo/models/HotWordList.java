/*
 * One page of HotWord items; items stays empty rather than null when omitted.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 热词结果集
 */
public class HotWordList {
    public ArrayList<HotWord> items = new ArrayList<>();

    public int count;
    public int total;
    public int limit;
}

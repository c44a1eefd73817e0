/*
 * One page of Landmark items; items starts empty and stays so when omitted.
 */
package io.almezo.models;

import java.util.ArrayList;

/**
 * 坐标点列表
 */
public class LandmarkList {
    public ArrayList<Landmark> items = new ArrayList<>();

    public int count;
    public int total;
    public int limit;
}

/*
 * One page of Scene items; items stays empty when the response omits it.
 */
package io.almezo.models;

import java.util.ArrayList;

public class SceneList {
    public ArrayList<Scene> items = new ArrayList<>();

    public String href;
    public int count;
    public int total;

}

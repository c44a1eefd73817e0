/*
 * Holds ID, post, category and landmark ids with orderBy and time; it has no Gson annotations.
 */
package io.almezo.models;

import java.util.Date;

public class PostDiscovery {
    public int ID;
    public String PostID;
    public String CategoryID;
    public String LandmarkID;
    public String orderBy;
    public Date time;
}

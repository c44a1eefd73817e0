/*
 * One page of PostComments items; items stays empty when the response omits it.
 */
package io.almezo.models;

import java.util.ArrayList;

public class PostCommentsList {

    public ArrayList<PostComments> items = new ArrayList<>();

    public int count;
    public int limit;
    public int total;
}

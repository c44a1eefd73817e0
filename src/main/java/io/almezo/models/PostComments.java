package io.almezo.models;

import java.util.Date;

/**
 * A comment on a post (GET/POST /post/{id}/comments). commentType is "Reply"; replyUser is the user
 * the comment answers, absent for a comment on the post itself.
 */
public class PostComments {

    public String content;
    public String commentType;
    public User user;
    public User replyUser;
    public Date time;
}

/*
 * Wraps a single Post under the JSON key post.
 */
package io.almezo.models;

public class Read {

    public Post post;
}

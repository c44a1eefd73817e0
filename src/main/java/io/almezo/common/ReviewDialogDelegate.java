/*
 * Callback that receives a review's grade and text when it is sent.
 */
package io.almezo.common;

public interface ReviewDialogDelegate {
    public void ReviewSend(int grade, String content);
}

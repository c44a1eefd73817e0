/*
 * Callback for taps and long presses on a message at a list position.
 */
package io.almezo.chat;

import android.view.View;

public interface MessageItemListener {
    void onItemClick(View view, int position);
    boolean onItemLongPress(View view, int position);
}

/*
 * Review row with no views of its own; Bind does nothing, so only the base lookups and click
 * forwarding apply.
 */
package io.almezo.chat.viewholders;

import android.content.Context;
import android.view.View;

import io.almezo.models.Message;

public class ReviewMessageViewHolder extends MessageViewHolder {
    public ReviewMessageViewHolder(View view) {
        super(view);
    }

    public void Bind(final Message messages, Context context) {

    }
}

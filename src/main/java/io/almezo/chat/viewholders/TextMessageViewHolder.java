/*
 * Shows a text message's content in one label. Taps and long presses on that label go through the
 * base class forwarding to the listener with the row position.
 */
package io.almezo.chat.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import io.almezo.chat.R;
import io.almezo.models.Message;

public class TextMessageViewHolder extends MessageViewHolder {

    public TextView MessageText;

    public TextMessageViewHolder(View view) {
        super(view);
        MessageText = (TextView) view.findViewById(R.id.message_text);
        MessageText.setOnClickListener(this);
        MessageText.setOnLongClickListener(this);
    }

    public void Bind(final Message message, final Context context) {
        MessageText.setText(message.content);
    }
}

/*
 * Holds a placeholder row with name and phone labels and a noshop view. Bind does nothing, so only
 * the view lookups and the phone tap forwarding take effect.
 */
package io.almezo.chat.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import io.almezo.chat.R;
import io.almezo.models.Message;

public class EmptyMessageViewHolder extends MessageViewHolder {

    public TextView TextName;
    public TextView TextPhone;
    public View noShop;

    public EmptyMessageViewHolder(View view) {
        super(view);
        TextName = (TextView) view.findViewById(R.id.text_name);
        TextPhone = (TextView) view.findViewById(R.id.text_phone);
        noShop = (View)view.findViewById(R.id.noshop);
        // Phone taps reach the base onClick, which passes the row position to the listener.
        TextPhone.setOnClickListener(this);
    }

    public void Bind(final Message model, final Context context) {

    }
}

/*
 * Base view holder for chat rows. It looks up the shared layout parts, any of which a given row
 * layout may lack. It routes clicks and long presses to a MessageItemListener together with the
 * holder's position. Subclasses register their own views with this holder as listener and add
 * their own Bind. Clicks reach nothing until setMessageItemListener is called.
 */
package io.almezo.chat.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import io.almezo.chat.MessageItemListener;
import io.almezo.chat.R;

public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

    public ViewGroup Layout;
    public ViewGroup SubLayout;
    public ViewGroup ImageLayout;
    public LinearLayout NotificationLayout;
    public LinearLayout ContentLayout;
    public CardView CardLayout;
    public RoundedImageView UserImage;
    public TextView NotificationText;
    public ViewGroup ReminderLayout;
    public TextView MessageStatus;
    public View Progress;
    public TextView MessageReview;

    protected MessageItemListener mListener;

    public MessageViewHolder(View view) {
        super(view);
        Layout = (ViewGroup) view.findViewById(R.id.layout);
        SubLayout = (ViewGroup) view.findViewById(R.id.sub_layout);
        ImageLayout = (ViewGroup) view.findViewById(R.id.image_layout);
        NotificationLayout = (LinearLayout) view.findViewById(R.id.notification_layout);
        ContentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        CardLayout = (CardView) view.findViewById(R.id.card_layout);
        UserImage = (RoundedImageView) view.findViewById(R.id.user_image);
        NotificationText = (TextView) view.findViewById(R.id.notification_text);
        ReminderLayout = (ViewGroup) view.findViewById(R.id.reminder_layout);
        MessageStatus = (TextView) view.findViewById(R.id.message_status);
        Progress = view.findViewById(R.id.progress);
        MessageReview = (TextView) view.findViewById(R.id.message_review);
        // Row layouts differ by message type, so each optional view is null-checked before a
        // listener or elevation is set.
        if(MessageReview != null) {
            MessageReview.setOnClickListener(this);
        }
        if(UserImage != null) {
            UserImage.setOnClickListener(this);
        }
        if(CardLayout != null) {
            CardLayout.setCardElevation(1.5f);
        }
    }

    public void setMessageItemListener(MessageItemListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onClick(View view) {
        Log.v("MessageViewHolder", "On Click @ " + view);
        if (mListener != null) {
            // getPosition is the older RecyclerView call for this holder's position in the list.
            mListener.onItemClick(view, getPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The listener's return value decides whether the long press is consumed; with no listener
        // it is not.
        if (mListener != null) {
            return mListener.onItemLongPress(view, getPosition());
        }
        return false;
    }
}

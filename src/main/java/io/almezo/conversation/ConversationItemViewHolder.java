/*
 * Holds the views of one conversation row, each looked up once by id. Clicks on the delete label,
 * container, image and click container all go to the shared ItemClickListener with the row's
 * position. The listener receives the clicked view, so it tells actions apart by view id.
 */
package io.almezo.conversation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import io.almezo.common.ItemClickListener;

public class ConversationItemViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener{

    public LinearLayout  relativeLayout;
    public View ClickContainer;
    public RoundedImageView TargetImage;
    public TextView TargetName;
    public TextView StatusText;
    public TextView LastUpdate;

    public TextView Delete;
    public TextView UnreadMessages;
    public View UnreadLayout;

    private int startX = 0;
    private int endX = 0;

    private ItemClickListener mItemClickListener;

    public ConversationItemViewHolder(View v, ItemClickListener listener) {
        super(v);

        mItemClickListener = listener;

        // This is the view whose margins the swipe listener shifts. Its layout params must be
        // RelativeLayout ones.
        relativeLayout =  (LinearLayout) v.findViewById(R.id.container);
        ClickContainer = v.findViewById(R.id.click_container);
        TargetImage = (RoundedImageView) v.findViewById(R.id.target_image);
        TargetName = (TextView) v.findViewById(R.id.target_name);
        StatusText = (TextView) v.findViewById(R.id.status_text);
        LastUpdate = (TextView) v.findViewById(R.id.last_update);
        Delete = (TextView) v.findViewById(R.id.item_delete);
        UnreadMessages = (TextView) v.findViewById(R.id.unread);
        UnreadLayout = v.findViewById(R.id.unread_layout);

        // Four views share the one onClick below.
        Delete.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
        TargetImage.setOnClickListener(this);
        ClickContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks are ignored. getPosition gives the row's adapter position
        // at the time of the click.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(view, getPosition());
        }
    }
}

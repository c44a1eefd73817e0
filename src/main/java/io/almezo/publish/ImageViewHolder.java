/*
 * Holds the views of one image grid cell and turns a tap on either the picture or its selection
 * mark into an item click carrying the holder's position.
 */
package io.almezo.publish;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import io.almezo.common.ItemClickListener;

public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    //Variables
    private ItemClickListener mListener;
    public ImageView Image;
    public ImageView Selected;

    public ImageViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        // The listener is fixed when the holder is built, so a listener set on the adapter later
        // does not reach holders that already exist.
        this.mListener = listener;
        this.Image = (ImageView) itemView.findViewById(R.id.image);
        this.Selected = (ImageView) itemView.findViewById(R.id.selected);
        this.Image.setOnClickListener(this);
        this.Selected.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) mListener.onItemClick(v, getPosition());
    }
}

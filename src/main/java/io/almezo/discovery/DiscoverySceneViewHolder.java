/*
 * Shows one scene's name and image in a list row. Taps on the scene_item child view, not the whole
 * row, go to the ItemClickListener together with the adapter position.
 */
package io.almezo.discovery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Scene;

public class DiscoverySceneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mItemClickListener;
    private ImageView mImage;
    private TextView mName;
    private View SceneItem;
    public DiscoverySceneViewHolder(View itemView, ItemClickListener itemClickListener) {
        super(itemView);

        mItemClickListener = itemClickListener;
        mImage = (ImageView) itemView.findViewById(R.id.image);
        mName = (TextView) itemView.findViewById(R.id.name_text);


        SceneItem = itemView.findViewById(R.id.scene_item);
        SceneItem.setOnClickListener(this);
    }


    public void bind(Context context, Scene scene) {
        mName.setText(scene.name);
        if (scene.asset != null) {
            Glide.with(context).load(scene.asset.remoteUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImage);
        } else {
            // Glide.clear cancels any load still pending for this reused view, so an earlier
            // scene's image cannot arrive after the image is emptied.
            Glide.clear(mImage);
            mImage.setImageDrawable(null);
        }


    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null){

            // getAdapterPosition can return NO_POSITION while the row is being removed, and the
            // listener receives that value unchanged.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}

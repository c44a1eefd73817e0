/*
 * Binds a picture message, trying its sources in order. An existing local file is shown through
 * Picasso, sized by 150 dp on its longer side. Otherwise an attached asset is loaded by
 * LoadImageTask. Otherwise the content href is resolved to an asset through the API, stored,
 * attached and saved before loading. mBoundMessage lets the network callback skip the load when
 * the row now shows another message. The context must be an Activity, because LoadImageTask
 * receives it cast.
 */
package io.almezo.chat.viewholders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.chat.R;
import io.almezo.common.async.LoadImageTask;
import io.almezo.data.DataStore;
import io.almezo.models.Asset;
import io.almezo.models.Message;

import java.io.File;

public class PictureMessageViewHolder extends MessageViewHolder implements View.OnClickListener {
    public ImageView MessageImage;
    private Message mBoundMessage;

    public PictureMessageViewHolder(View view) {
        super(view);
        MessageImage = (ImageView) view.findViewById(R.id.message_photo);
        MessageImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onItemClick(view, getPosition());
        }
    }

    public void Bind(final Message message, final Context context) {
        mBoundMessage = message;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The existence check covers a saved path whose file is gone; that case falls through to
        // the remote sources.
        if(message.localAssetPath != null && new File(message.localAssetPath).exists()) {
            // The full bitmap is decoded only to learn its orientation, then recycled before
            // Picasso loads the file again.
            Bitmap bitmap = BitmapFactory.decodeFile(message.localAssetPath);
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            int size = 150;
            // Only one of w and h is set, and Picasso keeps the aspect ratio for a zero dimension.
            // Example: at density 2, a 400x800 image gives h = 300 px and w = 0.
            int w = 0, h = 0;
            if(height > width) {
                h = (int) (size * displayMetrics.density);
            } else {
                w = (int) (size * displayMetrics.density);
            }
            bitmap.recycle();
            // onlyScaleDown keeps small pictures at their own size, and noPlaceholder avoids
            // blanking the view before the load finishes.
            Picasso.with(context)
                    .load("file:" + message.localAssetPath)
                    .resize(w, h)
                    .onlyScaleDown()
                    .noPlaceholder()
                    .into(MessageImage);
        } else {
            if(message.asset != null) {
                LoadImageTask task = new LoadImageTask((Activity) context, MessageImage);
                task.execute(message.asset);
            } else {
                if(message.content != null) {
                    AlmezoVolleyClient.with(context).getAssetByHref(message.content, new AlmezoApiHandler<Asset>(){
                        @Override
                        public void onSuccess(int statusCode, Asset asset) {
                            // The asset is stored and saved before the rebinding check, so even a
                            // discarded result lets a later Bind use the asset path.
                            DataStore.from(context).StoreAsset(asset);
                            message.asset = asset;
                            DataStore.from(context).UpdateMessage(message);
                            if (mBoundMessage != message) {
                                return;
                            }
                            LoadImageTask task = new LoadImageTask((Activity) context, MessageImage);
                            task.execute(message.asset);
                        }

                        @Override
                        public void onFailure(int statusCode, String err) {
                        }
                    });
                }
            }
        }
    }
}

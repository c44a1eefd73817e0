/*
 * Binds an audio message row by finding the playback length of its audio file and sizing the
 * bubble and duration label from it. Bind takes one of three paths. A local file path is measured
 * at once. Otherwise an attached asset is downloaded by DownAudioAssetTask. Otherwise the content
 * href is resolved into an asset through the API, stored and attached to the message, and then
 * downloaded the same way. Every path that completes ends in BindDuration, and boundModel lets the
 * asynchronous callbacks tell whether the row still shows the same message.
 */
package io.almezo.chat.viewholders;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.chat.R;
import io.almezo.chat.async.DownAudioAssetTask;
import io.almezo.chat.voice.AudioPlayer;
import io.almezo.common.AsyncTaskListener;
import io.almezo.data.DataStore;
import io.almezo.models.Asset;
import io.almezo.models.Message;

public class AudioMessageViewHolder extends MessageViewHolder {

    public View AudioLayout;
    public TextView AudioDurationText;
    public ImageView AudioIconPlay;
    public ImageView AudioIconPause;
    /**
     * The message last passed to Bind; callbacks compare their captured message against it so a
     * recycled row is not overwritten by an older request.
     */
    private Message boundModel;

    public AudioMessageViewHolder(View view) {
        super(view);
        AudioLayout = view.findViewById(R.id.audio_layout);
        AudioDurationText = (TextView) view.findViewById(R.id.audio_duration);
        AudioIconPlay = (ImageView) view.findViewById(R.id.audio_icon_play);
        AudioIconPause = (ImageView) view.findViewById(R.id.audio_icon_play);
        // Taps on the bubble reach the base class onClick, which hands the view and row position
        // to the listener.
        AudioLayout.setOnClickListener(this);
    }

    public void Bind(final Message model, final Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final float density = displayMetrics.density;
        boundModel = model;
        if(model.localAssetPath != null) {
            int duration = AudioPlayer.getDuration(model.localAssetPath);
            Log.i("AudioVH", "Duration: " + duration);
            BindDuration(duration, density);
        } else {
            if(model.asset != null) {
                DownAudioAssetTask task = new DownAudioAssetTask(context);
                task.setAsyncListener(new AsyncTaskListener<String>() {
                    @Override
                    public void onPostExecute(String path) {
                        // The holder may have been rebound to another message while the download
                        // ran; in that case the result is discarded.
                        if (boundModel != model) return;
                        int duration = AudioPlayer.getDuration(path);
                        Log.i("AudioVH", "Duration: " + duration);
                        BindDuration(duration, density);
                    }
                });
                task.execute(model.asset);
            } else if(model.content != null) {
                AlmezoVolleyClient.with(context).getAssetByHref(model.content, new AlmezoApiHandler<Asset>() {
                    @Override
                    public void onSuccess(int statusCode, Asset asset) {
                        // The fetched asset is stored and attached, and the message is saved, so a
                        // later Bind of this message object takes the asset download path instead
                        // of asking the API again.
                        DataStore.from(context).StoreAsset(asset);
                        model.asset = asset;
                        DataStore.from(context).UpdateMessage(model);
                        DownAudioAssetTask task = new DownAudioAssetTask(context);
                        task.setAsyncListener(new AsyncTaskListener<String>() {
                            @Override
                            public void onPostExecute(String path) {
                                if (boundModel != model) return;
                                int duration = AudioPlayer.getDuration(path);
                                Log.i("AudioVH", "Duration: " + duration);
                                BindDuration(duration, density);
                            }
                        });
                        task.execute(model.asset);
                    }

                    @Override
                    public void onFailure(int statusCode, String err) {

                    }
                });
            }
        }

    }

    /**
     * Resets the label to a dash and the bubble to 60 dp, then widens the bubble by 4 dp per
     * second up to 180 dp. Example: 7400 ms rounds to 7 s, giving 60 + 28 = 88 dp and the text 7";
     * 75000 ms gives 75 s, the width is capped at 180 dp, and the text is 1'15".
     */
    private void BindDuration(int duration, float density) {
        AudioDurationText.setText("-");
        ViewGroup.LayoutParams params = AudioLayout.getLayoutParams();
        params.width = (int) (60f * density);
        AudioLayout.setLayoutParams(params);
        // Durations under 500 ms round to zero, which keeps the dash and the 60 dp width.
        int seconds = (int) Math.round(duration / 1000d);
        int width = 60 + 4 * seconds;
        width = Math.min(width, 180);
        if (seconds != 0) {
            String text = seconds + "\"";
            if (seconds >= 60) {
                int min = seconds / 60;
                seconds = seconds - (min * 60);
                text = min + "'" + seconds + "\"";
            }
            AudioDurationText.setText(text);
            params.width = (int) (width * density);
            AudioLayout.setLayoutParams(params);
        }
    }

}

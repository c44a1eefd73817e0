package io.almezo.chat.voice;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one voice message file at a time with a MediaPlayer. Starting a new source stops the
 * previous one; the completion listener hears when a message has played to its end.
 */
public class AudioPlayer {
	private static final String TAG = "AudioPlayer";

	private MediaPlayer mPlayer;
	private String path;
	private MediaPlayer.OnCompletionListener mListener;

	public AudioPlayer() {
	}

	public void setListener(MediaPlayer.OnCompletionListener listener) {
		mListener = listener;
	}

	/**
	 * Takes effect on the next start().
	 */
	public void setSource(String path) {
		this.path = path;
	}

	public void start() {
		stop();
		if (path == null) {
			Log.e(TAG, "No source to play");
			return;
		}
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release();
				if (mListener != null) {
					mListener.onCompletion(mp);
				}
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "Error: " + what + "," + extra);
				return false;
			}
		});
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		}
		catch (Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
			e.printStackTrace();
			release();
		}
	}

	public void stop() {
		if (mPlayer != null) {
			try {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
			}
			catch (Exception e) {
				Log.e(TAG, "Player Error: " + e.toString());
			}
			release();
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Duration of the audio file at path in milliseconds, or 0 when it cannot be read.
	 */
	public static int getDuration(String path) {
		if (path == null) {
			return 0;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			return Math.max(player.getDuration(), 0);
		}
		catch (Exception e) {
			Log.e(TAG, "Duration Error: " + e.toString());
			return 0;
		}
		finally {
			player.release();
		}
	}
}

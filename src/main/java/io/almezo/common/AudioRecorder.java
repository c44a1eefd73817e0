/*
 * Records microphone audio as AAC inside an MPEG-4 container, to the file path fixed at
 * construction. start creates, configures, prepares and starts a single MediaRecorder and returns
 * whether one is running; stop tears it down and clears the field. The field doubles as the
 * running flag, so calls must alternate start then stop, and a second start while recording
 * changes nothing.
 */
package io.almezo.common;

import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecorder {
    private final String TAG = "AudioRecorder";

    private MediaRecorder mRecorder;
    private String path;

    public AudioRecorder(String path) {
        this.path = path;
    }

    public boolean start() {
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            // MediaRecorder expects this order: audio source, then output format, then file and
            // encoder, all before prepare.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(path);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            // Both listeners only log; an error reported here does not clear the recorder.
            mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    Log.e(TAG, "Error: " + what + "," + extra);
                }
            });

            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    Log.e(TAG, "Info: " + what + "," + extra);
                }
            });

            try {
                mRecorder.prepare();
                mRecorder.start();
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
                Log.e(TAG, "" + e.toString());
                e.printStackTrace();
                mRecorder.release();
                mRecorder = null;
            }
        }
        return mRecorder != null;
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                // Waits one second on the calling thread before stopping; an interrupt just ends
                // the wait early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mRecorder.setOnErrorListener(null);
            mRecorder.setOnInfoListener(null);
            mRecorder.setPreviewDisplay(null);
            try {
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Recorder Error: " + e.getMessage());
                Log.e(TAG, "Recorder Error: " + e.toString());
            } finally {
                // Runs even if stop throws, so the instance can start again.
                mRecorder = null;
            }
        }
    }
}

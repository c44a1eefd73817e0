/*
 * onCreate posts a one-off delayed task that opens MainActivity and then finishes the splash, so
 * Back from the main screen does not return here. onDestroy withdraws the task.
 */
package io.almezo.qianmoandroid.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;

/**
 * The launcher: shows the logo for a moment, then hands over to the main screen.
 */
public class SplashActivity extends AppCompatActivity {
    private static final long SPLASH_MILLIS = 1000;

    private final Handler mHandler = new Handler();
    private final Runnable mOpenMain = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mHandler.postDelayed(mOpenMain, SPLASH_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Without this, leaving the splash within the second would still open MainActivity
        // afterwards, from the pending task.
        mHandler.removeCallbacks(mOpenMain);
        super.onDestroy();
    }
}

/*
 * Hosts the post-publishing screen. It reads the shop ID, base URL and token from the launching
 * intent, passes them to a PublishPostFragment in the container, and owns the toolbar. Fragments
 * report back through the FragmentListener callbacks. The activity handles title changes and image
 * deletions itself, then hands the attach, resume and interaction calls on to a PublishDelegate,
 * which it creates before any fragment is added.
 */
package io.almezo.publish;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;

public class PublishActivity extends AppCompatActivity implements FragmentListener {

    public static final String TAG = "PublishActivity";

    private Toolbar mToolbar;
    private PublishDelegate mDelegate;
    private PublishPostFragment publishPostFragment;
    private String mBaseUrl;
    private String mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(Color.BLACK);
        mToolbar.setTitle("发布");
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);

        // Created before the fragment is added, so forwarded callbacks find it set.
        mDelegate = new PublishDelegate(this);

        // A missing extra comes back as null and is passed on unchanged to the fragment.
        String mShopID = getIntent().getStringExtra("ShopID");
        mBaseUrl = getIntent().getStringExtra("BaseUrl");
        mToken = getIntent().getStringExtra("Token");

        // The fragment is only added on first creation, since after recreation the fragment
        // manager restores it. After recreation publishPostFragment is taken back from the
        // fragment manager so DeleteImage messages still reach it.
        if (savedInstanceState == null) {
            publishPostFragment = PublishPostFragment.newInstance(mShopID, mBaseUrl, mToken);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, publishPostFragment)
                    .commit();
        } else {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof PublishPostFragment) {
                    publishPostFragment = (PublishPostFragment) f;
                }
            }
        }
    }

    @Override
    public void onFragmentAttached(String tag) {
        if (mDelegate != null)
            mDelegate.onFragmentAttached(tag);
    }

    @Override
    public void onFragmentResumed(String tag, Bundle intent) {
        Log.i(TAG, "onFragmentResumed: " + tag);

        // Only the publish fragment's title is set here; other fragments set theirs through the
        // SetTitle interaction.
        switch (tag) {
            case PublishPostFragment.TAG:
                mToolbar.setTitle("发动态");
                break;
        }

        if (mDelegate != null)
            mDelegate.onFragmentResumed(tag, intent);
    }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle intent) {

    }

    @Override
    public void onFragmentInteraction(String tag, Intent intent) {

        // The activity handles these tags first, and then the delegate also receives the same tag
        // and intent. SetTitle takes the Title extra. DeleteImage removes the entry at Position
        // from the publish fragment's list; a missing extra defaults to -1, which skips the
        // removal.
        switch (tag) {
            case "SetTitle":
                mToolbar.setTitle(intent.getStringExtra("Title"));
                break;
            case "DeleteImage":
                int position = intent.getIntExtra("Position",-1);
                if (position >=0 && publishPostFragment != null) {
                    publishPostFragment.DeleteImage(position);
                }
                break;
        }

        if (mDelegate != null)
            mDelegate.onFragmentInteraction(tag, intent);

    }

    @Override
    public void onFragmentInteraction(String tag, Fragment caller, Intent intent) {
        if (mDelegate != null)
            mDelegate.onFragmentInteraction(tag, caller, intent);
    }

    /**
     * Returning false reports that the intent was not handled here.
     */
    @Override
    public boolean onFragmentIntent(Fragment caller, Intent intent) {
        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment caller, Intent intent, int requestCode) {
        return false;
    }
}

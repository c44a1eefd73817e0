/*
 * Host-side handler for callbacks from the application screens inside ApplyActivity. It retitles
 * the action bar as each screen resumes, hides the up button when asked, and turns custom action
 * intents into navigation. Those intents can open a web page, overlay a QR scanner, offer a
 * camera-or-gallery dialog, or launch the landmark picker. All fragment changes target
 * R.id.container through the activity's support fragment manager, captured once in the
 * constructor. Camera and gallery results return to the requesting fragment's onActivityResult,
 * not to this class.
 */
package io.almezo.apply;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.widget.Toast;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.gallery.GalleryActivity;
import io.almezo.landmark.LandmarkActivity;
import io.almezo.map.WebFragment;
import io.almezo.qr.CaptureFragment;

import java.io.File;

/**
 * ApplyActivity 的碎片相应处理
 */
public class ApplyDelegate implements FragmentListener {

    public static final String TAG = "ApplyDelegate";

    private ApplyActivity mActivity;
    private FragmentManager mManager;

    public ApplyDelegate(ApplyActivity activity) {
        mActivity = activity;
        mManager = mActivity.getSupportFragmentManager();
    }

    @Override
    public void onFragmentAttached(String tag) {
        Log.v(TAG, "onFragmentAttached @ " + tag);
    }

    @Override
    public void onFragmentResumed(String tag, Bundle data) {
        Log.v(TAG, "onFragmentResumed @ " + tag + " , " + data);
        // Titles can only be set when the activity has a support action bar; otherwise the call
        // just logs and returns.
        ActionBar toolbar = mActivity.getSupportActionBar();
        if (toolbar == null) {
            Log.e(TAG, "ActionBar Not Found");
            return;
        }

        // Keys are the screens' class names, which ApplyActivity passes. An unlisted one leaves the
        // previous title in place.
        switch (tag) {
            case "ApplyChoiceFragment":
                toolbar.setTitle("选择认证");
                break;
            case "ApplyVirtualFragmentOne":
                toolbar.setTitle("认证商家");
                break;
            case "ApplyPhysicalFragmentOne":
                toolbar.setTitle("认证商家");
                break;
            case "ApplyPhysicalFragmentTwo":
                toolbar.setTitle("认证商家");
                break;
            case "ApplyPhysicalFragmentThree":
                toolbar.setTitle("装修店铺");
                break;
            case "ApplyFinishedFragment":
                toolbar.setTitle(mActivity.getString(R.string.fragment_apply_finished));
                break;
        }
    }

    /**
     * Fragment-typed overload is required by the interface but does nothing here; titles are
     * driven only by the string overload.
     */
    @Override
    public void onFragmentResumed(BaseFragment tag, Bundle data) {

    }

    @Override
    public void onFragmentInteraction(String tag, Intent data) {
        Log.v(TAG, "onFragmentInteraction @ " + tag + " , " + data);
        // Sent by ApplyFinishedFragment so the up arrow disappears on the final screen.
        if (tag.equals("DisableBack")) {
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            return;
        }
    }

    @Override
    public void onFragmentInteraction(String tag, Fragment fragment, Intent data) {
        Log.v(TAG, "onFragmentInteraction @ " + tag + " , " + fragment + " , " + data);
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent data) {
        String event = data.getAction();
        // Actions outside the "io.almezo.apply" namespace are reported unhandled so the caller can
        // deal with them.
        if (!event.startsWith("io.almezo.apply")) return false;
        // Declared final so the dialog's anonymous click listener can capture the requesting
        // fragment.
        final Fragment innerFrag;

        switch (event) {
            case "io.almezo.apply.web":
                // The second argument is passed as an empty string.
                WebFragment frag = WebFragment.newInstance(data.getStringExtra("Url"), "");
                TransitionHelper.with(mManager).push(frag).into(R.id.container);
                return true;
            case "io.almezo.apply.scanqrcode":
                CaptureFragment frags = CaptureFragment.newInstance(mActivity);
                // The scanner reports back only if the requesting fragment implements the scanner
                // delegate; otherwise it runs without one.
                if (fragment instanceof CaptureFragment.QrScannerDelegate) {
                    frags.mDelegate = (CaptureFragment.QrScannerDelegate) fragment;
                }
                FragmentTransaction transaction = mManager.beginTransaction();
                // Enter, exit, pop-enter and pop-exit animations, so popping the back stack slides
                // the scanner out the opposite way.
                transaction.setCustomAnimations(R.anim.move_right_in, R.anim.move_left_out,
                        R.anim.move_left_in, R.anim.move_right_out);
                // The current screen is hidden, not replaced, so its views and typed input
                // survive; popping the back stack reverses both the add and the hide.
                Fragment fragToHide = mManager.findFragmentById(R.id.container);
                transaction.add(R.id.container, frags);
                transaction.hide(fragToHide);
                transaction.addToBackStack(null);
                transaction.commit();
                return true;
            case "io.almezo.apply.photodialog": // Camera or Gallery
                // Defaults when extras are missing: Limit 1, ImageViewID 0, CameraFile null.
                final int limit = data.getIntExtra("Limit", 1);
                final int imageViewID = data.getIntExtra("ImageViewID", 0);
                final String cameraFile = data.getStringExtra("CameraFile");
                innerFrag = fragment;

                new AlertDialog.Builder(mActivity)
                        .setTitle("选择相片")
                        .setItems(new String[] {"拍照", "从相册中选择"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item positions follow the array order, so 0 is the camera and 1
                                // is the gallery; the cancel button just dismisses the dialog.
                                switch (which) {
                                    case 0:
                                        Log.e(TAG, "点击了拍照");
                                        takePhoto(innerFrag, cameraFile);
                                        break;
                                    case 1:
                                        Log.e(TAG, "点击了相册");
                                        Intent intent = new Intent(mActivity, GalleryActivity.class);
                                        intent.putExtra("Limit", limit);
                                        intent.putExtra("ImageViewID", imageViewID);
                                        // The gallery result reaches innerFrag.onActivityResult
                                        // with request code 2324; the image limit and target view
                                        // id travel with the intent.
                                        innerFrag.startActivityForResult(intent, 2324);
                                        break;
                                }
                            }})
                        .setNegativeButton("取消", null)
                        .show();
                return true;
        }

        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent data, int requestCode) {
        String event = data.getAction();
        // Request code 0 is treated as not handled, before the action is even looked at.
        if (requestCode == 0) return false;
        Intent intent;
        switch (event) {
            case "ApplyLandmark":
                intent = new Intent(mActivity, LandmarkActivity.class);
                fragment.startActivityForResult(intent, requestCode);
                // Overrides the activity transition so the picker slides up from the bottom; 0
                // means no exit animation for this screen.
                mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
                return true;
        }
        return false;
    }

    /**
     * Launches the camera so it writes the photo to fileName inside the public DCIM directory; the
     * result arrives at fragment.onActivityResult with request code 2425. The caller must keep
     * fileName to find the image afterwards, since it is not returned here.
     */
    public void takePhoto(Fragment fragment, String fileName) {
        // Without mounted external storage there is nowhere to put the file, so only a toast is
        // shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!dir.exists()) dir.mkdirs();

            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(dir, fileName);
            Uri mImageUri = Uri.fromFile(file);

            // With EXTRA_OUTPUT set, the camera app writes the full image to this file rather than
            // returning it in the result intent.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

            fragment.startActivityForResult(openCameraIntent, 2425);
        } else {
            Toast.makeText(mActivity, "没有储存卡", Toast.LENGTH_LONG).show();
        }
    }

}

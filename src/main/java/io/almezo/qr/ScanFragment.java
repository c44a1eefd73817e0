package io.almezo.qr;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import io.almezo.common.BaseFragment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Camera scanner shared by the QR and the barcode screens. The back camera previews into the
 * subclass's SurfaceView; preview frames (NV21) are decoded one at a time on a worker thread with
 * zxing, and the first text found is handed to onScanResult on the main thread. Scanning then
 * stops until resumeScanning is called or the camera is started again. The camera is opened while
 * the fragment is resumed and visible, and released on pause or when hidden.
 */
abstract class ScanFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_CAMERA = 0x5143;

    private final MultiFormatReader mReader = new MultiFormatReader();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutor;

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private boolean mHasSurface;
    private boolean mResumed;
    private boolean mPermissionAsked;
    private boolean mDecoding;
    private boolean mScanStopped;
    private int mFrameWidth;
    private int mFrameHeight;

    /**
     * The zxing hints: which formats to look for.
     */
    protected abstract Map<DecodeHintType, Object> getDecodeHints();

    /**
     * Called on the main thread with the decoded text. Scanning is stopped at that point.
     */
    protected abstract void onScanResult(String text);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReader.setHints(getDecodeHints());
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Subclasses pass the SurfaceView of their layout from onCreateView.
     */
    protected void setPreviewView(SurfaceView view) {
        mHasSurface = false;
        mHolder = view.getHolder();
        mHolder.addCallback(this);
    }

    /**
     * Lets the next decoded frame through again.
     */
    protected void resumeScanning() {
        mScanStopped = false;
    }

    /**
     * Like resumeScanning, after a pause, so the same code is not read again at once.
     */
    protected void resumeScanning(long delayMillis) {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeScanning();
            }
        }, delayMillis);
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        if (isHidden()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else if (!mPermissionAsked) {
            // Asked once per screen, so a refusal does not bring the request back on every resume.
            mPermissionAsked = true;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), "请允许使用相机以扫描", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        stopCamera();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Unhiding runs onResume through BaseFragment, which starts the camera again.
        if (hidden) {
            stopCamera();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        stopCamera();
        if (mHolder != null) {
            mHolder.removeCallback(this);
            mHolder = null;
        }
        mHasSurface = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mMainHandler.removeCallbacksAndMessages(null);
        mExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        stopCamera();
    }

    private void startCamera() {
        if (mCamera != null || !mHasSurface || !mResumed || isHidden() || getActivity() == null
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            Toast.makeText(getActivity(), "未找到可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            mCamera = Camera.open(cameraId);
            int degrees = getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
            mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
            Camera.Parameters params = mCamera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
            }
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mFrameWidth = size.width;
            mFrameHeight = size.height;
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            mScanStopped = false;
        } catch (Exception e) {
            Log.e(getClassName(), "Camera failed to start", e);
            stopCamera();
            Toast.makeText(getActivity(), "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // One frame at a time: frames arriving while one is decoded are dropped.
        if (data == null || mDecoding || mScanStopped || camera != mCamera || mFrameWidth <= 0) {
            return;
        }
        final int width = mFrameWidth;
        final int height = mFrameHeight;
        if (data.length < width * height) {
            return;
        }
        mDecoding = true;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDecoding = false;
                        if (text != null && !mScanStopped && mCamera != null) {
                            mScanStopped = true;
                            onScanResult(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes the luminance (Y) plane of an NV21 frame. The sensor's frame lies sideways to a
     * portrait screen, so a barcode held level on screen has vertical rows in the frame; the frame
     * is tried once more turned a quarter, which one-dimensional readers need.
     */
    private String decode(byte[] data, int width, int height) {
        Result result = decodeLuminance(data, width, height);
        if (result == null) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + (height - 1 - y)] = data[y * width + x];
                }
            }
            result = decodeLuminance(rotated, height, width);
        }
        return result != null ? result.getText() : null;
    }

    private Result decodeLuminance(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }
}

/*
 * ScanFragment hands each decoded product code to onScanResult. It appends the code to mUpcs only
 * if it is not already there, shows a toast either way, and re-enables scanning after 1.5 seconds.
 * The ArrayAdapter is built over mUpcs itself, so notifyDataSetChanged is enough to refresh the
 * list, and the count line is rewritten alongside it. Done is refused while the list is empty.
 */
package io.almezo.qr;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import io.almezo.qianmoandroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans product barcodes (EAN-13, EAN-8, UPC-A, UPC-E) one after another and lists each code once.
 * Done sends the list as "UPCs" with io.almezo.qr.multi.edit. The result screen keeps the same
 * list object and may remove rows from it, so the list is shown afresh on every resume.
 */
public class MultiCaptureFragment extends ScanFragment implements View.OnClickListener {
    public static final String TAG = "MultiCaptureFragment";

    /**
     * Backs the adapter and is the list sent on Done; onScanResult rejects repeats, so each code
     * appears once.
     */
    private final ArrayList<String> mUpcs = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mCountText;

    public static MultiCaptureFragment newInstance() {
        MultiCaptureFragment fragment = new MultiCaptureFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public MultiCaptureFragment() {
        // Required empty public constructor
    }

    @Override
    public String getTitle() {
        return "批量扫码";
    }

    @Override
    protected Map<DecodeHintType, Object> getDecodeHints() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only one-dimensional product formats are read, so a QR code in view gives no result
        // here.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        return hints;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_multi_capture, container, false);
        setPreviewView((SurfaceView) rootView.findViewById(R.id.preview_view));
        mCountText = (TextView) rootView.findViewById(R.id.count_text);
        ListView listView = (ListView) rootView.findViewById(R.id.code_list);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mUpcs);
        listView.setAdapter(mAdapter);
        rootView.findViewById(R.id.done_btn).setOnClickListener(this);
        // Runs after mCountText is found, because updateCount dereferences it and must not run
        // before onCreateView.
        updateCount();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is only set in onCreateView, so there is nothing to refresh before a view
        // exists.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            updateCount();
        }
    }

    @Override
    protected void onScanResult(String text) {
        // Equal strings count as a repeat: scanning the same code twice leaves one row and shows
        // the 已扫描过 toast the second time.
        if (mUpcs.contains(text)) {
            Toast.makeText(getActivity(), "已扫描过：" + text, Toast.LENGTH_SHORT).show();
        } else {
            mUpcs.add(text);
            mAdapter.notifyDataSetChanged();
            updateCount();
            Toast.makeText(getActivity(), "已添加：" + text, Toast.LENGTH_SHORT).show();
        }
        // A pause before the next read keeps the code still in view from being read again.
        resumeScanning(1500);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done_btn) {
            // With an empty list the screen never moves on; the user is told to scan first.
            if (mUpcs.isEmpty()) {
                Toast.makeText(getActivity(), "请先扫描商品条码", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent("io.almezo.qr.multi.edit");
            intent.putStringArrayListExtra("UPCs", mUpcs);
            startIntent(intent);
        }
    }

    private void updateCount() {
        // For example, three codes give 已扫描 3 件商品.
        mCountText.setText("已扫描 " + mUpcs.size() + " 件商品");
    }
}

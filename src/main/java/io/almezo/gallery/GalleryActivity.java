/*
 * Shows the device's pictures, newest first, in a three-column grid once the read permission is
 * granted. Tapping a cell toggles it in an ordered selection capped at the limit. The Done button
 * reflects the count and returns the paths. The grid redraws from two shared lists: mPaths, which
 * feeds the cells, and mSelected, which drives the check marks and the button. A refused
 * permission leaves the grid empty and shows a message.
 */
package io.almezo.gallery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import io.almezo.qianmoandroid.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks up to "Limit" (default 1) of the device's pictures, newest first, from a grid of
 * thumbnails. Done returns RESULT_OK with "Images", the chosen file paths in the order they were
 * picked, and hands back the "ImageViewID" extra when one was given. Back returns RESULT_CANCELED.
 */
public class GalleryActivity extends AppCompatActivity {
    public static final String TAG = "GalleryActivity";

    /**
     * The request code for the permission dialog, checked again in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_IMAGES = 0x4741;

    /**
     * The most pictures that can be picked, never below 1.
     */
    private int mLimit;
    /**
     * Every picture file path found, in grid order. A cell's position indexes this list.
     */
    private final ArrayList<String> mPaths = new ArrayList<>();
    /**
     * The picked paths in the order they were tapped. This order is what the caller receives.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();
    private ImageAdapter mAdapter;
    private Button mDoneButton;
    private TextView mEmptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // A missing, zero or negative "Limit" becomes 1. For example, Limit = 0 gives a
        // single-pick picker.
        mLimit = Math.max(1, getIntent().getIntExtra("Limit", 1));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("选择图片");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView grid = (RecyclerView) findViewById(R.id.image_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        mEmptyText = (TextView) findViewById(R.id.empty_text);
        mDoneButton = (Button) findViewById(R.id.done_btn);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        // Done starts disabled because nothing is picked yet.
        updateDoneButton();

        // From API 33 on, pictures need READ_MEDIA_IMAGES. Older versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_READ_IMAGES);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_IMAGES) {
            // The results array can be empty when the dialog is interrupted, and that is treated
            // as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                Toast.makeText(this, "请允许读取相册", Toast.LENGTH_SHORT).show();
                mEmptyText.setText("无法读取相册");
                mEmptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadImages() {
        mPaths.clear();
        // Reads only the DATA column, the file path, sorted by the time each picture was added,
        // newest first. Rows with a null path are skipped.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        mPaths.add(path);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        mAdapter.notifyDataSetChanged();
        // The message is set here as well, so a text left from a refusal is replaced once the
        // pictures load.
        mEmptyText.setText("没有图片");
        mEmptyText.setVisibility(mPaths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void toggle(String path) {
        // remove() returns true when the path was already picked, so a tap on a picked cell
        // unpicks it.
        if (mSelected.remove(path)) {
            // Unchecked.
        } else if (mLimit == 1) {
            // With room for one, a new pick replaces the old one.
            mSelected.clear();
            mSelected.add(path);
        } else if (mSelected.size() < mLimit) {
            mSelected.add(path);
        } else {
            Toast.makeText(this, "最多选择" + mLimit + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // Redraws the whole grid, because a single pick can also clear the check mark of another
        // cell.
        mAdapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        // Done is enabled only when at least one picture is picked, so a RESULT_OK result always
        // carries at least one path.
        mDoneButton.setEnabled(!mSelected.isEmpty());
        mDoneButton.setText("完成(" + mSelected.size() + "/" + mLimit + ")");
    }

    private void returnSelection() {
        Intent data = new Intent();
        // A copy is sent, so the result does not share the activity's list.
        data.putStringArrayListExtra("Images", new ArrayList<>(mSelected));
        if (getIntent().hasExtra("ImageViewID")) {
            // The caller's "ImageViewID" is echoed back only when it was given, so the caller can
            // tell which of its views asked.
            data.putExtra("ImageViewID", getIntent().getIntExtra("ImageViewID", 0));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing without setResult leaves the result as RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // The slide-out animation is set right after finish(), so it applies to every way of
        // leaving, Done included.
        super.finish();
        // The callers slide the picker in from the bottom; it leaves the same way.
        overridePendingTransition(0, R.anim.abc_slide_out_bottom);
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_image, parent, false);
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            String path = mPaths.get(position);
            // The holder keeps its current path, because a recycled view is rebound to another
            // position and a click must toggle the picture now shown.
            holder.path = path;
            Glide.with(GalleryActivity.this).load(new File(path)).centerCrop().into(holder.image);
            // The check icon is worked out from mSelected on every bind, which is why toggle()
            // refreshes the whole adapter.
            holder.check.setImageResource(mSelected.contains(path) ? R.drawable.icon_selected : R.drawable.icon_unselected);
        }

        @Override
        public int getItemCount() {
            return mPaths.size();
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final ImageView check;
        String path;

        ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            check = (ImageView) itemView.findViewById(R.id.check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The path is null until the holder is first bound, so an early click does nothing.
            if (path != null) {
                toggle(path);
            }
        }
    }
}

/*
 * Turns a list of picture sources into a full-screen paging dialog. show, showLocal and showRemote
 * each build a list whose entries are either a File or a String, then hand it to open. open builds
 * a ViewPager whose adapter creates one ImageView per page on demand. Glide loads each page when
 * the page is made, and the load is cleared when the pager drops that page. A text indicator shows
 * the current page as position and total.
 */
package io.almezo.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.qianmoandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows pictures full screen in a dialog, one page each, starting from the given index. Remote
 * pictures are loaded by URL, local ones (an absolute path) as files. A tap closes the viewer.
 */
public class PhotoViewer {

    private final Activity mActivity;

    private PhotoViewer(Activity activity) {
        mActivity = activity;
    }

    public static PhotoViewer with(Activity activity) {
        return new PhotoViewer(activity);
    }

    /**
     * Nothing is shown for a null or empty list. An index out of range starts at the nearest end.
     */
    public void show(ArrayList<String> urls, int index) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        List<Object> images = new ArrayList<>();
        for (String url : urls) {
            // Only an entry starting with "/" becomes a File; any other entry stays a String and
            // is later loaded as a URL.
            images.add(url != null && url.startsWith("/") ? new File(url) : url);
        }
        open(images, index);
    }

    public void showLocal(String path) {
        if (path != null) {
            open(Collections.<Object>singletonList(new File(path)), 0);
        }
    }

    public void showRemote(String url) {
        if (url != null) {
            open(Collections.<Object>singletonList(url), 0);
        }
    }

    private void open(final List<Object> images, int index) {
        // Nothing is shown when there is no Activity or the Activity is already finishing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_photo_viewer);
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.pager);
        final TextView indicator = (TextView) dialog.findViewById(R.id.indicator);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is keyed by its own ImageView, because instantiateItem returns the
                // view itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on any page closes the whole dialog, not just that page.
                        dialog.dismiss();
                    }
                });
                Object image = images.get(position);
                // The entry's type picks the Glide load: a File is read from disk, and a String is
                // loaded as a URL.
                if (image instanceof File) {
                    Glide.with(mActivity).load((File) image).into(imageView);
                } else {
                    Glide.with(mActivity).load((String) image).into(imageView);
                }
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Clearing the pending Glide load before removing the view keeps a late image from
                // landing in a page the pager has dropped.
                Glide.clear((View) object);
                container.removeView((View) object);
            }
        });

        final int count = images.size();
        // count is at least 1 here, because show returns on an empty list and the other callers
        // pass one item. For example, index 7 with 3 images gives min(7, 2) = 2 and shows "3/3",
        // while index -1 gives max(0, -1) = 0.
        int start = Math.max(0, Math.min(index, count - 1));
        indicator.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        // The text is set here so the first page shows its position before any page change is
        // reported.
        indicator.setText((start + 1) + "/" + count);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + count);
            }
        });
        pager.setCurrentItem(start);
        dialog.show();
    }
}

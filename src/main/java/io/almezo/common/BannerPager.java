/*
 * A ViewPager that shows one full-width image per URL and sizes its own height from a
 * width-to-height ratio. setUrls stores the list, swaps in a fresh adapter and returns to the
 * first page. The adapter reads that list for its page count and images, and falls back to a
 * single placeholder page when the list is null or empty. setAspectRatio only affects the next
 * measure pass.
 */
package io.almezo.common;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class BannerPager extends ViewPager {

    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private MyAdapter mAdapter;
    /**
     * Held by reference, so changing the caller's list after setUrls changes what the adapter
     * reads.
     */
    private List<String> mUrls;

    public BannerPager(Context context) {
        super(context);
    }

    public BannerPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setAspectRatio(int x, int y) {
        mAspectRatioX = x;
        mAspectRatioY = y;
    }

    public void setUrls(List<String> urls){
        mUrls = urls;
        mAdapter = new MyAdapter();
        setAdapter(mAdapter);
        setCurrentItem(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Height is width times Y over X, truncated: a width of 1080 with ratio 16:9 gives 9720 /
        // 16 = 607. The default 1:1 makes the pager square.
        int height = (int) ((double) width*mAspectRatioY) / mAspectRatioX;
        setMeasuredDimension(width, height);
    }


    class MyAdapter extends PagerAdapter{
        @Override
        public int getCount(){
            // Reports one page for an empty or missing list so that the placeholder image appears.
            return (mUrls == null || mUrls.size() == 0) ? 1 : mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SquareImageView imageView = new SquareImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (mUrls != null && mUrls.size() != 0 ) {
                // Each URL gets the pictureType=Source query appended before Glide loads it.
                String imageurl = mUrls.get(position) + "?pictureType=Source";
                Glide.with(getContext()).load(imageurl).into(imageView);
                container.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            } else {
                imageView.setImageResource(R.drawable.img_product_dft);
                container.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }

            return imageView;
        }
    }
}

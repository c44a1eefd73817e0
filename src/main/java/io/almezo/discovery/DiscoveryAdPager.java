/*
 * Shows a swipeable strip of images, one page per URL, with a height that follows a set
 * width-to-height ratio. setUrls builds a fresh inner PagerAdapter and returns to page 0. Each
 * page is an image view loaded through Glide. Taps on any page go to the pager's onClick, which
 * reports the pager and the current page index to the listener. With no URLs, a single default
 * image page is shown.
 */
package io.almezo.discovery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.common.SquareImageView;

import java.util.List;

public class DiscoveryAdPager extends ViewPager implements View.OnClickListener {
    private ItemClickListener mItemClickListener;

    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private MyAdapter mAdapter;
    private List<String> mUrls;

    public DiscoveryAdPager(Context context) {
        super(context);
    }

    public DiscoveryAdPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ratio sets both the pager's own height in onMeasure and each page image's shape. x must
     * not be zero, since onMeasure divides by it as an int and would throw ArithmeticException.
     */
    public void setAspectRatio(int x, int y) {
        mAspectRatioX = x;
        mAspectRatioY = y;
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setUrls(List<String> urls) {
        mUrls = urls;
        mAdapter = new MyAdapter();
        setAdapter(mAdapter);
        setCurrentItem(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The product is cast to int before the integer division, so the result truncates: width
        // 1080 with ratio 16:9 gives 9720 / 16 = 607.
        int height = (int) (((double) width) * mAspectRatioY) / mAspectRatioX;
        setMeasuredDimension(width, height);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The tapped image view is ignored, and the pager itself and its current page stand
            // for the clicked item.
            mItemClickListener.onItemClick(this, getCurrentItem());
        }
    }

    class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A null or empty list still yields one page, so the placeholder image in
            // instantiateItem has somewhere to appear.
            if (mUrls == null || mUrls.size() == 0) {
                return 1;
            }
            return mUrls.size();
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
            imageView.setOnClickListener(DiscoveryAdPager.this);
            imageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (mUrls == null || mUrls.size() == 0) {
                imageView.setImageResource(R.drawable.img_product_dft);
                container.addView(imageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            } else {
                // Every URL gets the pictureType=Source query appended before Glide loads it into
                // the page.
                String imageurl = mUrls.get(position) + "?pictureType=Source";
                Glide.with(getContext()).load(imageurl).into(imageView);
                container.addView(imageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            }
            return imageView;
        }
    }
}

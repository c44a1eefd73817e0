package io.almezo.publish;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Pages of ShowImageFragment: page i is mViews[i] (layout page_image) showing the local image at
 * mList[i]. Both lists belong to the fragment, which removes entries from both and then calls
 * notifyDataSetChanged.
 */
public class ShowImagePagerAdapter extends PagerAdapter {

    private Activity mActivity;
    private ArrayList<String> mList;
    private ArrayList<View> mViews;

    public ShowImagePagerAdapter(Activity activity, ArrayList<String> list, ArrayList<View> views) {
        mActivity = activity;
        mList = list;
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // Entries are local file paths, so the file: scheme is prefixed before Glide loads them.
        Glide.with(mActivity)
                .load("file:" + mList.get(position))
                .into(imageView);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are looked up again after every change, so a deleted page's view leaves the pager.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = mViews.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }
}

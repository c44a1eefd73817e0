/*
 * Dialog that shows a pager of full-width guide images, one per drawable resource id, and
 * dismisses itself once the user is on the last page. The constructor inflates the layout, sizes
 * the window, creates one ImageView per resource, and attaches an adapter that loads each image
 * with Glide when its page is created. Dismissal comes from two paths: the pager's last-page swipe
 * callback and a touch listener that fires on any touch while the last page is showing.
 */
package io.almezo.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import io.almezo.common.R;

import java.util.ArrayList;
import java.util.List;

public class CustomDialog extends Dialog {

    List<ImageView> viewList;
    AutoViewPager viewpager;
    int[] res = null;

    public CustomDialog(Context context, int[] res) {
        super(context, R.style.guid_dialog);
        setContentView(R.layout.main_guid);
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Places the window's x offset at the screen width; y stays at the top.
        lay.x = width;
        lay.y = 0;
        setParams(lay);
        viewList = new ArrayList<>();
        for (int i = 0; i < res.length; i++) {
            RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.guid_view, null);
            ImageView iv = (ImageView) view.findViewById(R.id.guid_iv);
            // Detaching the children frees the ImageView from its inflated parent so the adapter
            // can add it to the pager container.
            view.removeAllViews();
            viewList.add(iv);
        }
        this.res = res;
        viewpager = (AutoViewPager) findViewById(R.id.viewpager);
        viewpager.setAdapter(new MyPagerAdaper());
        viewpager.setOnLastMoveCallBack(new AutoViewPager.onLastMoveCallBack() {

            @Override public void onExecute() {
                dismiss();
            }
        });
        viewpager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
        	// Any touch on the last page dismisses; returning false lets the pager still handle
        	// the event.
        	if (viewpager.getCurrentItem() == viewpager.getAdapter().getCount() - 1){
        		dismiss();//消失掉
        	}

        	return false;
            }
        });
    }

    private void setParams(WindowManager.LayoutParams lay) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        // Height is the screen height minus the top of the visible frame, which excludes space
        // above the window's visible area.
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels;
    }

    class MyPagerAdaper extends PagerAdapter {

        @Override public boolean isViewFromObject(View view, Object object) {
            // Pages are the ImageViews themselves, as returned by instantiateItem.
            return view == object;
        }

        @Override public int getCount() {
            return viewList.size();
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override public Object instantiateItem(ViewGroup container, final int position) {
        	ImageView iv = viewList.get(position);
        	// The image is loaded again each time the page is created, since destroyItem only
        	// removes the view.
        	Glide.with(getContext())
        		 .load(res[position])
        		 .into(iv);
            container.addView(iv);
            return iv;
        }
    }
}

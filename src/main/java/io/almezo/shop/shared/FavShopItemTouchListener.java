/*
 * Lets a RecyclerView row be dragged left to reveal a menu behind it, and keeps the row open until
 * the next touch. onInterceptTouchEvent claims a mostly horizontal drag. After that, onTouchEvent
 * shifts the row's container margins and, on release, snaps the row closed or leaves it open at
 * 100dp. Both methods share the dragged row (mChildView) and the open row (mActiveChildView)
 * across gestures. Each row needs a container with RelativeLayout params and a click_container,
 * and the RecyclerView's parent must be a SwipeRefreshLayout, which is disabled while a row is
 * dragged or open.
 */
package io.almezo.shop.shared;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import io.almezo.shop.R;

public class FavShopItemTouchListener implements RecyclerView.OnItemTouchListener {
    private static final String TAG = FavShopItemTouchListener.class.getSimpleName();

    /**
     * Row under the finger for the current gesture; null when this gesture may not start a drag.
     */
    View mChildView;
    /**
     * Row left open with its menu showing, kept across gestures until a later down or up closes
     * it.
     */
    View mActiveChildView;

    RecyclerView mRecyclerView;
    /**
     * Screen density, used to turn the 100dp open width, the 40dp snap threshold and the 30dp
     * right limit into pixels.
     */
    double density;
    /**
     * Distance in pixels a finger must move before a drag counts as a swipe.
     */
    int touchSlop;

    /**
     * Down position of the current gesture; both move branches measure dx and dy from it.
     */
    private double downX;
    private double downY;

    public FavShopItemTouchListener(Context context, RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        DisplayMetrics dm = new DisplayMetrics();
        // Density comes from the default display's metrics, for example 2.0 on a double-density
        // screen.
        WindowManager wManager = (WindowManager)mRecyclerView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wManager.getDefaultDisplay();
        display.getMetrics(dm);
        density = dm.density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Recorded on every down so a later move knows which row to drag.
                mChildView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                downX = e.getX();
                downY = e.getY();
                //已有向左滑开的项目
                if (mActiveChildView != null) {
                    //移动右侧菜单到原位
                    View container = mActiveChildView.findViewById(R.id.container);
                    // Closing sets the margins to zero at once, and the animation below then draws
                    // the slide back.
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)(container.getLayoutParams());
                    layout.setMargins(0,0,0,0);
                    container.setLayoutParams(layout);

                    // The animation starts at the -100dp offset where onTouchEvent leaves an open
                    // row and runs to 0; at density 2 it starts at -200px.
                    int edge = (int)( -100 * density);
                    TranslateAnimation anim = new TranslateAnimation(edge, 0, 0, 0);
                    anim.setDuration(300);
                    anim.setInterpolator(rv.getContext(), android.R.interpolator.accelerate_decelerate);
                    container.startAnimation(anim);

                    //在其他项目点下时
                    if (mChildView != mActiveChildView) {
                        ((SwipeRefreshLayout) rv.getParent()).setEnabled(true);

                        // The closed row takes taps again. Returning true sends the rest of this
                        // gesture to onTouchEvent, where mChildView is null, so a tap on another
                        // row only closes the menu.
                        View cCont = mActiveChildView.findViewById(R.id.click_container);
                        cCont.setEnabled(true);
                        cCont.setClickable(true);

                        // 拦截本次点击
                        mActiveChildView = null;
                        mChildView = null;
                        return true;
                    } else {
                        // 在滑动过的项目里点击
                        mChildView = null;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Reached when a gesture ends unclaimed, such as a tap on the open row itself. Its
                // menu was already animated closed on down, so refresh and row clicks are restored
                // here.
                if (mActiveChildView != null) {
                    ((SwipeRefreshLayout) rv.getParent()).setEnabled(true);

                    View cCont = mActiveChildView.findViewById(R.id.click_container);
                    cCont.setEnabled(true);
                    cCont.setClickable(true);

                    mActiveChildView = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // mChildView is null after a down that closed a menu, so that gesture cannot start
                // a new swipe.
                if (mChildView != null) {
                    double dx = e.getX() - downX;
                    double dy = e.getY() - downY;

                    // Only a mostly horizontal move past the slop is claimed. With a slop of 16px,
                    // dx -20 and dy 5 intercepts, while dx -20 and dy 30 is left to scrolling.
                    // Refresh is switched off so the pull gesture cannot compete.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        ((SwipeRefreshLayout) rv.getParent()).setEnabled(false);
                        return true;
                    }
                }
                break;
        }

        // Returning false leaves the event to the RecyclerView and its children.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:

                // Release after a claimed drag decides whether the row closes or stays open.
                if (mChildView != null) {
                    View container = mChildView.findViewById(R.id.container);
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)(container.getLayoutParams());

                    // The threshold is 40dp to the left, which is -80px at density 2.
                    double edge = -40 * density;
                    // The offset at release is kept so the animation can start from where the
                    // finger left the row.
                    int left = layout.leftMargin;

                    /// 向右回弹
                    if (layout.leftMargin > edge) {
                        //移动右侧菜单到原位
                        layout.setMargins(0,0,0,0);
                        container.setLayoutParams(layout);

                        // The deltas are relative to the new zero margin, so the row starts at its
                        // old offset and overshoots into place.
                        TranslateAnimation anim = new TranslateAnimation(left, 0, 0, 0);
                        anim.setDuration(300);
                        anim.setInterpolator(rv.getContext(), android.R.interpolator.overshoot);
                        container.startAnimation(anim);

                        ((SwipeRefreshLayout)rv.getParent()).setEnabled(true);

                        mActiveChildView = null;
                        mChildView = null;
                    } else {
                        /// 向左回弹
                        int dx = (int)(100 * density);
                        // The row is pinned 100dp to the left, and the right margin widens by the
                        // same amount so its width stays unchanged.
                        layout.setMargins(-dx,0,dx,0);
                        container.setLayoutParams(layout);

                        // The layout already sits at -dx, so starting at left + dx shows the row
                        // where it was released. At density 2 with left -120, dx is 200, so it
                        // animates from 80 to 0, which is -120 to -200 on screen.
                        TranslateAnimation anim = new TranslateAnimation(left + dx, 0, 0, 0);
                        anim.setDuration(300);
                        anim.setInterpolator(rv.getContext(), android.R.interpolator.accelerate_decelerate);
                        container.startAnimation(anim);

                        mActiveChildView = mChildView;

                        // Row clicks are off while the row is open, so a tap on it is not an item
                        // click; refresh also stays off until a later down or up closes the row.
                        View cCont = mChildView.findViewById(R.id.click_container);
                        cCont.setEnabled(false);
                        cCont.setClickable(false);

                        mChildView = null;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //向左滑动
                if (mChildView != null) {
                    int dx = (int)(e.getX() - downX);

                    View container = mChildView.findViewById(R.id.container);
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)(container.getLayoutParams());

                    // Past -100dp the extra drag is halved for a resistance effect: at density 2,
                    // dx -260 becomes -200 + (-60)/2 = -230.
                    double edge = -100 * density;
                    if (dx <= edge)
                        dx = (int)(edge + (dx - edge)/2);
                    // A drag to the right is capped at 30dp, which is 60px at density 2.
                    if (dx > 30 * density)
                        dx = (int)(30 * density);

                    // Opposite margins shift the container sideways without resizing it.
                    layout.setMargins(dx, 0, -dx, 0);
                    container.setLayoutParams(layout);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mChildView != null) {
                    // Cancel resets the dragged row at once with no animation; an open row stays
                    // recorded.
                    View container = mChildView.findViewById(R.id.container);
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)(container.getLayoutParams());
                    layout.setMargins(0,0,0,0);
                    container.setLayoutParams(layout);

                    ((SwipeRefreshLayout)rv.getParent()).setEnabled(true);

                    mChildView = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests from child views to stop interception are ignored, so a swipe can still be claimed.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}

/*
 * Adds swipe-to-reveal to the address list. A horizontal drag past the touch slop is intercepted,
 * then onTouchEvent shifts the row's container through its margins. On release the row snaps
 * either closed or open by 100dp. Only one row stays open, tracked in mActiveChildView, and any
 * new touch closes it. While dragging, the parent SwipeRefreshLayout is disabled; the code
 * requires the RecyclerView's parent to be one, and each row to hold a container inside a
 * RelativeLayout plus a click_container.
 */
package io.almezo.personal.address;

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

import io.almezo.personal.R;

/**
 * An implementation of the TouchListener interface
 */
public class PersonalAddressItemTouchListener implements RecyclerView.OnItemTouchListener{
    private static final String TAG = "ItemTouchListener";
    /**
     * Coordinates of the ACTION_DOWN that started the current gesture; every drag distance is
     * measured from them.
     */
    private double ix;
    private double iy;
    RecyclerView mRecyclerView;
    /**
     * mChildView is the row under the current touch and is the one being dragged; mActiveChildView
     * is the row left open after the last swipe.
     */
    View mChildView;
    View mActiveChildView;
    int touchSlop;
    /**
     * Pixels per dp, so that with density 2, 100dp becomes 200px.
     */
    double density;

    public PersonalAddressItemTouchListener(Context context, RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wManager = (WindowManager) mRecyclerView.getContext().getSystemService(Context.WINDOW_SERVICE);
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
                // Null when the touch lands outside every row, which makes the later move and up
                // handling do nothing.
                mChildView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                ix = e.getX();
                iy = e.getY();
                // Any open row is closed on every new touch: its margins return to 0 and the
                // animation starts 100dp to the left, so it appears to slide back from the open
                // position.
                if (mActiveChildView != null) {
                    View container = mActiveChildView.findViewById(R.id.container);
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    layout.setMargins(0, 0, 0, 0);
                    container.setLayoutParams(layout);

                    int edge = (int)(-100 * density);
                    TranslateAnimation anim = new TranslateAnimation(edge, 0, 0, 0);
                    anim.setDuration(300);
                    anim.setInterpolator(rv.getContext(), android.R.interpolator.accelerate_decelerate);
                    container.startAnimation(anim);
                    // A touch on a different row only closes the open one; returning true
                    // intercepts the gesture, and with mChildView cleared onTouchEvent ignores the
                    // rest of it, so the tap neither clicks nor drags that row.
                    if (mChildView != mActiveChildView) {
                        ((SwipeRefreshLayout) rv.getParent()).setEnabled(true);
                        View cCont = mActiveChildView.findViewById(R.id.click_container);
                        cCont.setEnabled(true);
                        cCont.setClickable(true);
                        mActiveChildView = null;
                        mChildView = null;
                        return true;
                    }
                    // A touch on the open row closes it without starting a drag, and
                    // mActiveChildView is cleared when that gesture's up arrives here.
                    mChildView = null;
                }
                break;
            // Reached only when the gesture was not intercepted; it restores refresh and the row's
            // click container after an open row was closed.
            case MotionEvent.ACTION_UP:
                if (mActiveChildView != null) {
                    ((SwipeRefreshLayout) rv.getParent()).setEnabled(true);
                    View cCont = mActiveChildView.findViewById(R.id.click_container);
                    cCont.setEnabled(true);
                    cCont.setClickable(true);
                    mActiveChildView = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mChildView != null) {
                    double dx = e.getX() - ix;
                    double dy = e.getY() - iy;
                    // Intercepts only mostly horizontal drags: with a slop of 16px, dx 20 and dy 5
                    // is taken, while dx 20 and dy 25 is left for vertical scrolling.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        ((SwipeRefreshLayout) rv.getParent()).setEnabled(false);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:
                if (mChildView != null) {
                    View container = mChildView.findViewById(R.id.container);
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)container.getLayoutParams();
                    // Release threshold is 40dp to the left, so with density 2 a release at -60px
                    // snaps closed and one at -100px snaps open.
                    double edge = -40 * density;
                    int left = layout.leftMargin;
                    if (layout.leftMargin > edge) {
                        layout.setMargins(0, 0,0,0);
                        container.setLayoutParams(layout);

                        // The animation starts at the current offset and overshoots back to 0.
                        TranslateAnimation anim = new TranslateAnimation(left, 0, 0, 0);
                        anim.setDuration(300);
                        anim.setInterpolator(rv.getContext(), android.R.interpolator.overshoot);
                        container.startAnimation(anim);
                        ((SwipeRefreshLayout) rv.getParent()).setEnabled(true);
                        mActiveChildView = null;
                        mChildView = null;
                        break;
                    }


                    int dx = (int)(100 * density);
                    // Opening sets the margins to -100dp, and the translation starts at left + dx
                    // so the row does not jump. With density 2 and left -120, the margin becomes
                    // -200 and the animation starts at +80, so it appears at -120 and slides to
                    // -200.
                    layout.setMargins(-dx, 0, dx, 0);
                    container.setLayoutParams(layout);

                    TranslateAnimation anim = new TranslateAnimation(left + dx, 0, 0, 0);
                    anim.setDuration(300);
                    anim.setInterpolator(rv.getContext(), android.R.interpolator.accelerate_decelerate);
                    container.startAnimation(anim);
                    mActiveChildView = mChildView;

                    View cCont = mChildView.findViewById(R.id.click_container);
                    // The open row's click container is disabled so taps on the revealed area
                    // don't reach it; the next down or up in onInterceptTouchEvent re-enables it.
                    cCont.setEnabled(false);
                    cCont.setClickable(false);

                    mChildView = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mChildView != null) {
                    int dx = (int) (e.getX() - ix);
                    View container = mChildView.findViewById(R.id.container);
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    double edge = -100 * density;
                    // Past 100dp the extra distance is halved as resistance: with density 2, the
                    // edge is -200 and dx -260 becomes (-60)/2 - 200 = -230.
                    if (dx <= edge) {
                        dx = (int)((dx - edge) / 2 + edge);
                    }
                    // Dragging to the right is capped at 30dp.
                    if (dx > 30 * density) {
                        dx = (int)(30 * density);
                    }

                    // The left and right margins are set to opposite values, which shifts the
                    // container while keeping its width.
                    layout.setMargins(dx, 0, -dx, 0);
                    container.setLayoutParams(layout);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mChildView != null) {
                    View container = mChildView.findViewById(R.id.container);
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    // A cancelled gesture resets the row at once, with no animation, and allows
                    // refresh again.
                    layout.setMargins(0, 0, 0, 0);
                    container.setLayoutParams(layout);
                    ((SwipeRefreshLayout) rv.getParent()).setEnabled(true);
                    mChildView = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Left empty, so requests from children to stop interception are ignored.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}

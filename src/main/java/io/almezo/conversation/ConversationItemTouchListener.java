/*
 * Turns a horizontal drag on a conversation row into a reveal gesture that slides the row's inner
 * container left and can leave it open. onInterceptTouchEvent records the touch-down point and the
 * row under it. It claims the gesture once a move passes the touch slop and is more horizontal
 * than vertical. onTouchEvent then shifts the container's margins while the finger drags, and on
 * release either snaps the row open by 100 dp or springs it back. The open row is kept in
 * mActiveChildView until the next touch-down closes it, and meanwhile the parent
 * SwipeRefreshLayout and the row's click container stay disabled.
 */
package io.almezo.conversation;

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

/**
 * Needs the RecyclerView's parent to be a SwipeRefreshLayout, and each row to have views with ids
 * container and click_container, where container sits in a RelativeLayout. Otherwise the casts and
 * lookups below throw.
 */
public class ConversationItemTouchListener implements RecyclerView.OnItemTouchListener {

    private static final String TAG = "ItemTouchListener";

    /**
     * Position of the last ACTION_DOWN in RecyclerView pixels. Each move measures its offset from
     * here.
     */
    private double ix;
    private double iy;

    /**
     * Row that the current gesture may drag. It is null when no row was hit, or when the
     * touch-down only closed an open row.
     */
    View mChildView;
    /**
     * Row left open after a swipe. Its click container stays disabled until the row is closed.
     */
    View mActiveChildView;
    RecyclerView mRecyclerView;
    int touchSlop;
    /**
     * Display density, used to turn the dp limits of -100, -40 and 30 into pixels.
     */
    double density;

    public ConversationItemTouchListener(Context ctx, RecyclerView rv) {
        mRecyclerView = rv;

        DisplayMetrics dMetrics = new DisplayMetrics();
        WindowManager wManager = (WindowManager) mRecyclerView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wManager.getDefaultDisplay();
        display.getMetrics(dMetrics);
        density = dMetrics.density;

        // Smallest movement in pixels that counts as a drag rather than a tap.
        touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = 0;
        action = e.getActionMasked();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                mChildView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                ix = e.getX();
                iy = e.getY();

                // A row is open, so any touch-down closes it: the margins go back to zero and an
                // animation plays the return from 100 dp left.
                if (mActiveChildView != null) {
                    View container = mActiveChildView.findViewById(R.id.container);
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    layout.setMargins(0, 0, 0, 0);
                    container.setLayoutParams(layout);

                    // At density 2.0 the animation starts at -200 px, which matches the -100 dp
                    // open offset.
                    int edge = (int) (-100.0 * density);
                    TranslateAnimation anim = new TranslateAnimation(edge, 0, 0, 0);
                    anim.setDuration(300);
                    anim.setInterpolator(rv.getContext(),
                            android.R.interpolator.accelerate_decelerate);
                    container.startAnimation(anim);

                    // Returning true claims the whole gesture, and mChildView is null, so
                    // onTouchEvent ignores its moves and release. The tap that closed the row
                    // never reaches the other row.
                    if (mChildView != mActiveChildView) {
                        // Touch another item, cancel current operation.
                        ((SwipeRefreshLayout)rv.getParent()).setEnabled(true);
                        View cCont = mActiveChildView.findViewById(R.id.click_container);
                        cCont.setEnabled(true);
                        cCont.setClickable(true);
                        mActiveChildView = null;
                        mChildView = null;
                        return true;
                    } else {
                        // Touch same item, cancel current operation.
                        mChildView = null;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Reached when the touch-down landed on the open row itself and the gesture was
                // not claimed. Its release re-enables refresh and clicks.
                if (mActiveChildView != null) {
                    ((SwipeRefreshLayout)rv.getParent()).setEnabled(true);
                    View cCont = mActiveChildView.findViewById(R.id.click_container);
                    cCont.setEnabled(true);
                    cCont.setClickable(true);
                    mActiveChildView = null;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // With no row to drag, the move is left to the list.
                if (mChildView == null)
                    break;
                double refX = e.getX();
                double refY = e.getY();
                double dx = refX - ix;
                double dy = refY - iy;

                // Claims only a mostly horizontal move beyond the slop, for example dx -20 and dy
                // 5 with slop 16. Refresh is disabled so the pull-to-refresh gesture cannot
                // compete. Any other move falls through to default and returns false.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    ((SwipeRefreshLayout)rv.getParent()).setEnabled(false);
                    return true;
                }

            default:
                return false;
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = 0;
        action = e.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (mChildView == null)
                    break;
                // Horizontal offset since touch-down, cut to whole pixels.
                int dx = (int)(e.getX() - ix);

                View container = mChildView.findViewById(R.id.container);
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) container.getLayoutParams();

                double edge = -100.0 * density;
                // Past -100 dp the row follows the finger at half speed. At density 2, edge is
                // -200, so dx -260 becomes (-260 + 200) / 2 - 200 = -230.
                if (dx <= edge) {
                    dx = (int)((dx - edge) / 2.0 + edge);
                }

                // A rightward drag is capped at 30 dp, which is 60 px at density 2.
                if (dx > 30.0 * density) {
                    dx = (int)(30.0 * density);
                }

                // An equal and opposite left and right margin shifts the container without
                // changing its width.
                layout.setMargins(dx, 0, -dx, 0);
                container.setLayoutParams(layout);
                break;

            case MotionEvent.ACTION_UP:
                if (mChildView == null)
                    break;
                container = mChildView.findViewById(R.id.container);
                layout = (RelativeLayout.LayoutParams) container.getLayoutParams();

                // A release at least 40 dp to the left snaps the row open. Anything less springs
                // it back.
                edge = -40.0 * density;
                // Read before the margins change, so both animations can start from where the
                // finger let go.
                int left = layout.leftMargin;

                if (layout.leftMargin <= edge) {
                    int mar = (int)(100.0 * density);
                    layout.setMargins(-mar, 0, mar, 0);
                    container.setLayoutParams(layout);
                    // The start offset is measured from the new -mar position. At density 2, left
                    // -120 and mar 200 give +320, which places the animation start at -120, the
                    // release point.
                    TranslateAnimation anim = new TranslateAnimation(left + mar, 0, 0, 0);
                    anim.setDuration(300);
                    anim.setInterpolator(rv.getContext(),
                            android.R.interpolator.accelerate_decelerate);
                    container.startAnimation(anim);

                    // Refresh stays disabled, and it is re-enabled only when onInterceptTouchEvent
                    // closes this row.
                    mActiveChildView = mChildView;
                    View cCont = mChildView.findViewById(R.id.click_container);
                    cCont.setEnabled(false);
                    cCont.setClickable(false);

                    mChildView = null;
                } else {
                    // Not far enough: the margins reset and the row returns from its released
                    // offset with an overshoot. Refresh is allowed again.
                    layout.setMargins(0, 0, 0, 0);
                    container.setLayoutParams(layout);

                    TranslateAnimation anim = new TranslateAnimation(left, 0, 0, 0);
                    anim.setDuration(300);
                    anim.setInterpolator(rv.getContext(),
                            android.R.interpolator.overshoot);
                    container.startAnimation(anim);

                    ((SwipeRefreshLayout)rv.getParent()).setEnabled(true);

                    mActiveChildView = null;
                    mChildView = null;
                }
                break;
        }
    }

    /**
     * Requests from children to stop intercepting are not acted on here.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }
}

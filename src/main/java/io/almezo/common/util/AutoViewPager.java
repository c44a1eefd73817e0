/*
 * ViewPager that reports a leftward swipe made while the last page is showing, as a way to leave
 * the pager. It also implements click handling that forwards clicks to a separately registered
 * onClick callback's close().
 */
package io.almezo.common.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AutoViewPager extends ViewPager implements View.OnClickListener {

    public interface onLastMoveCallBack {
        public void onExecute();
    }
    
    public interface onClick{
    	public void close();
    }
    
    onLastMoveCallBack call;
    onClick onclick;
    /**
     * X position of the most recent ACTION_DOWN, compared against the position at ACTION_UP.
     */
    double lastX = 0;

    public void setOnLastMoveCallBack(onLastMoveCallBack call) {
	this.call = call;
    }
    
    public void onClick(onClick call) {
    	this.onclick = call;
        }

    public AutoViewPager(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public AutoViewPager(Context context) {
	super(context);
    }

    public boolean onTouchEvent(MotionEvent ev) {
	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	    lastX = ev.getX();
	} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

	} else if (ev.getAction() == MotionEvent.ACTION_UP) {
	    // A finger moving left by more than 20 pixels counts as a forward swipe; for example down
	    // at 300 and up at 250 gives -50.
	    if (ev.getX() - lastX < -20) {
		if (getCurrentItem() == getAdapter().getCount() - 1) {
		    if (null != call) {
			call.onExecute();
		    }
		}
	    }
	}
	// The event is always passed on, so normal paging still happens.
	return super.onTouchEvent(ev);
    }

	@Override
	public void onClick(View v) {
		onclick.close();
	}
}

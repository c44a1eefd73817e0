/*
 * Callback that receives an ObservableScrollView's new and old scroll coordinates.
 */
package io.almezo.manage;

public interface ScrollViewListener {
	
	void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}

/*
 * Callback for a click on an item, given its view and position.
 */
package io.almezo.common;

import android.view.View;

/**
 * ItemClickListener
 */
public interface ItemClickListener {

    public void onItemClick(View view, int position);
}

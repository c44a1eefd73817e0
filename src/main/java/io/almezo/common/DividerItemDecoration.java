package io.almezo.common;

import android.content.Context;

/**
 * A divider between the rows of a RecyclerView, drawn with the theme's android:listDivider.
 * The orientation is the LinearLayoutManager's: HORIZONTAL (0) or VERTICAL (1).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}

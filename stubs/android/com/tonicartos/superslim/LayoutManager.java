/*
 * Stand-in for SuperSLiM (com.tonicartos.superslim), which no package registry serves: a vertical
 * RecyclerView layout manager for a list cut into sections (a header row, then the section's
 * rows). It hands the work to the support library's GridLayoutManager; a span size lookup gives
 * headers and rows of a LinearSLM section the full width, and a row of a GridSLM section one
 * column of the numColumns its params give (the span count is the least common multiple of the
 * column counts seen, so every grid divides it). Headers scroll with their section (headerDisplay
 * is kept in the params but not used: no sticky or margin headers).
 *
 * The section of a row is read from the LayoutManager.LayoutParams the adapter sets on its view
 * while binding, and remembered by position once the row is laid out. A row not laid out yet is
 * taken to be like the nearest remembered row before it (a row of the section of a header; full
 * width when none is known); when a laid out row turns out to need another width, the layout is
 * redone (at once during a layout pass, on the next frame after a scroll).
 */
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class LayoutManager extends GridLayoutManager {
    /** How often one layout pass may be redone for rows that turned out to have another width. */
    private static final int MAX_RELAYOUTS = 4;

    /** How far back an unknown row looks for a remembered row to take after. */
    private static final int MAX_LOOK_BACK = 64;

    /** Section facts of the rows seen so far, by adapter position. */
    private final SparseArray<Row> mRows = new SparseArray<>();

    private boolean mInPreLayout;

    private final Runnable mRelayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public LayoutManager(Context context) {
        super(context, 1);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanOf(rowFor(position), getSpanCount());
            }
        });
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            mInPreLayout = true;
            try {
                super.onLayoutChildren(recycler, state);
            } finally {
                mInPreLayout = false;
            }
            return;
        }
        for (int pass = 0; ; pass++) {
            int spanCount = neededSpanCount();
            if (spanCount != getSpanCount()) {
                setSpanCount(spanCount);
            }
            super.onLayoutChildren(recycler, state);
            if (!learnFromChildren() || pass == MAX_RELAYOUTS) {
                break;
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        if (learnFromChildren()) {
            postOnAnimation(mRelayout);
        }
        return scrolled;
    }

    /** Every row laid out passes here, after its span was given: remember its section. */
    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        if (!mInPreLayout) {
            remember(child);
        }
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        shiftRows(positionStart, itemCount);
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
        for (int i = 0; i < itemCount; i++) {
            mRows.remove(positionStart + i);
        }
        shiftRows(positionStart + itemCount, -itemCount);
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        super.onItemsMoved(recyclerView, from, to, itemCount);
        Row[] moved = new Row[itemCount];
        for (int i = 0; i < itemCount; i++) {
            moved[i] = mRows.get(from + i);
            mRows.remove(from + i);
        }
        shiftRows(from + itemCount, -itemCount);
        shiftRows(to, itemCount);
        for (int i = 0; i < itemCount; i++) {
            if (moved[i] != null) {
                mRows.put(to + i, moved[i]);
            }
        }
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        mRows.clear();
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        mRows.clear();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    /** The remembered row at position, else a guess from the nearest remembered row before it. */
    private Row rowFor(int position) {
        Row row = mRows.get(position);
        for (int back = 1; row == null && back <= MAX_LOOK_BACK && position - back >= 0; back++) {
            Row before = mRows.get(position - back);
            if (before != null) {
                row = before.header ? before.sectionRow() : before;
            }
        }
        return row;
    }

    /** Full width for headers, linear rows and rows not known; one column for grid rows. */
    private static int spanOf(Row row, int spanCount) {
        if (row == null || row.header || !row.grid) {
            return spanCount;
        }
        return Math.max(1, spanCount / row.columns);
    }

    private int neededSpanCount() {
        int spanCount = 1;
        for (int i = 0; i < mRows.size(); i++) {
            Row row = mRows.valueAt(i);
            if (row.grid) {
                spanCount = lcm(spanCount, row.columns);
            }
        }
        return spanCount;
    }

    private static int lcm(int a, int b) {
        int x = a;
        int y = b;
        while (y != 0) {
            int t = x % y;
            x = y;
            y = t;
        }
        return a / x * b;
    }

    /**
     * Records the section facts of the laid out rows. Returns true when the layout has to be
     * redone: a row was laid out with another width than its params ask for.
     */
    private boolean learnFromChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            remember(getChildAt(i));
        }
        int spanCount = neededSpanCount();
        if (spanCount != getSpanCount()) {
            return true;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.isItemRemoved()) {
                continue;
            }
            if (lp.getSpanSize() != spanOf(mRows.get(getPosition(child)), spanCount)) {
                return true;
            }
        }
        return false;
    }

    private void remember(View child) {
        if (!(child.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int position = getPosition(child);
        if (!lp.isItemRemoved() && position != RecyclerView.NO_POSITION) {
            mRows.put(position, new Row(lp));
        }
    }

    /** Moves the facts of rows at fromPosition and after by delta positions. */
    private void shiftRows(int fromPosition, int delta) {
        if (delta == 0) {
            return;
        }
        SparseArray<Row> shifted = new SparseArray<>();
        for (int i = 0; i < mRows.size(); i++) {
            int position = mRows.keyAt(i);
            shifted.put(position >= fromPosition ? position + delta : position, mRows.valueAt(i));
        }
        mRows.clear();
        for (int i = 0; i < shifted.size(); i++) {
            mRows.put(shifted.keyAt(i), shifted.valueAt(i));
        }
    }

    /** What the layout needs to know of one row; a header's layout is its section's. */
    private static final class Row {
        final boolean header;
        final boolean grid;
        final int columns;

        Row(LayoutParams lp) {
            this(lp.isHeader, lp.slm == GridSLM.ID, lp instanceof GridSLM.LayoutParams
                    ? Math.max(1, ((GridSLM.LayoutParams) lp).numColumns) : 1);
        }

        private Row(boolean header, boolean grid, int columns) {
            this.header = header;
            this.grid = grid;
            this.columns = columns;
        }

        /** A row of the section this header starts. */
        Row sectionRow() {
            return new Row(false, grid, columns);
        }
    }

    /**
     * Section params of a row: whether it is its section's header, the section's layout (LinearSLM.ID
     * or GridSLM.ID) and the position of the section's first row.
     */
    public static class LayoutParams extends GridLayoutManager.LayoutParams {
        public boolean isHeader;
        /** Header display flags; kept for the callers, headers are always shown inline. */
        public int headerDisplay;
        int slm = LinearSLM.ID;
        int firstPosition = RecyclerView.NO_POSITION;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                LayoutParams other = (LayoutParams) source;
                isHeader = other.isHeader;
                headerDisplay = other.headerDisplay;
                slm = other.slm;
                firstPosition = other.firstPosition;
            }
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setSlm(int id) {
            slm = id;
        }

        public void setFirstPosition(int position) {
            firstPosition = position;
        }
    }
}

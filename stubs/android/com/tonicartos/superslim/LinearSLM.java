/*
 * Stand-in for SuperSLiM (com.tonicartos.superslim), which no package registry serves: only the
 * id of the linear section layout. A row whose params carry this id is laid out across the full
 * width of the list by LayoutManager, one row under the other.
 */
package com.tonicartos.superslim;

public final class LinearSLM {
    /** Section layout id for setSlm: rows of the section stack vertically, full width. */
    public static final int ID = 1;

    private LinearSLM() {
    }
}

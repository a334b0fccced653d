/*
 * Tracks the vertical scroll of an AbsListView in three ways: the pixel change between two scroll
 * callbacks, an absolute offset built from remembered item heights, and an absolute offset that
 * assumes fixed row heights. The first two take firstVisibleItem and visibleItemCount as given by
 * an onScroll callback. clear resets the remembered state when the list content changes.
 */
package net.mivonor.util;

import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;

public class ListViewScrollTracker {

    /**
     * Measured height for each adapter position, filled only for positions that have been the
     * first visible item. calculateScrollY sums these values.
     */
    private SparseArray<Integer> mItemHeights = new SparseArray<Integer>();
    /**
     * Child tops keyed by adapter position from the previous calculateIncrementalOffset call. It
     * is null before the first call and after clear.
     */
    private SparseArray<Integer> mPositions;
    private int mScrollY;

    public ListViewScrollTracker() {
    }

    public void clear() {
        mItemHeights.clear();
        mPositions = null;
        mScrollY = 0;
    }

    public int getScrollY() {
        return mScrollY;
    }

    /**
     * Returns the change in top for the lowest position present in both the previous and the
     * current call. Example: if position 5 moved from top -20 to -50, the result is -30, meaning
     * the content moved up. The result is 0 on the first call or when no position overlaps, as
     * after a fast fling.
     */
    public int calculateIncrementalOffset(AbsListView listView, int firstVisibleItem, int visibleItemCount) {
        SparseArray<Integer> previousPositions = mPositions;
        mPositions = new SparseArray<Integer>();
        for (int i=0; i<visibleItemCount; i++) {
            mPositions.put(firstVisibleItem + i, listView.getChildAt(i).getTop());
        }
        if (previousPositions != null) {
            int previousItemSize = previousPositions.size();
            for (int i=0; i<previousItemSize; i++) {
                int position = previousPositions.keyAt(i);
                int previousTop = previousPositions.get(position);
                Integer newTop = mPositions.get(position);
                if (newTop != null) {
                    return newTop - previousTop;
                }
            }
        }
        return 0;
    }

    /**
     * The result is minus the first child's top plus the heights of all earlier positions recorded
     * so far; unrecorded positions count as 0. Example: rows 0 and 1 recorded at 100 and 120, with
     * item 2 first visible at top -30, give 30+100+120=250.
     */
    public int calculateScrollY(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        int scrollY;
        if (visibleItemCount > 0) {
            View firstChildView = view.getChildAt(0);
            scrollY = -firstChildView.getTop();
            mItemHeights.put(firstVisibleItem, firstChildView.getMeasuredHeight());
            for (int i=0; i<firstVisibleItem; i++) {
                if (mItemHeights.get(i) != null) {
                    scrollY += mItemHeights.get(i);
                }
            }
            mScrollY = scrollY;
        }
        else {
            mScrollY = 0;
        }
        return mScrollY;
    }

    public int calculateScrollYForFixedRowHeight(AbsListView view, int headerHeight) {
        View firstChildView = view.getChildAt(0);
        if (firstChildView == null)
            mScrollY = 0;
        else {
            int firstVisiblePosition = view.getFirstVisiblePosition();
            int top = firstChildView.getTop();
            // Every row is assumed to have the first child's height, and headerHeight is added
            // once position 0 has left the top. Example: height 100, position 3 and top -40 give
            // 40+300+headerHeight.
            mScrollY  = -top + firstChildView.getHeight() * firstVisiblePosition + ((firstVisiblePosition >= 1) ? headerHeight : 0);
        }

        return mScrollY;
    }

}

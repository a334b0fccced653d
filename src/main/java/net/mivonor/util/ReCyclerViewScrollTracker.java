/*
 * Reports how far a RecyclerView's items moved between two scroll callbacks. It remembers each
 * visible child's top, keyed by adapter position, and compares it with the previous call. clear
 * drops the remembered tops, so the next call returns 0.
 */
package net.mivonor.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;

public class ReCyclerViewScrollTracker {

    private SparseArray<Integer> mPositions;

    public ReCyclerViewScrollTracker() {
    }

    public void clear() {
        if (mPositions != null) {
            mPositions.clear();
        }
        mPositions = null;
    }

    public int calculateIncrementalOffset(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount) {
        SparseArray<Integer> previousPositions = mPositions;
        mPositions = new SparseArray<Integer>();
        for (int i=0; i<visibleItemCount; i++) {
            int top = 0;

            // Both layout-manager branches read the same child top. With any other layout manager
            // every top stays 0, so the offset is always 0.
            if(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager){
                top = recyclerView.getChildAt(i).getTop();
            }
            else if(recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                top = recyclerView.getChildAt(i).getTop();
            }
            mPositions.put(firstVisibleItem + i, top);
        }
        if (previousPositions != null) {
            int previousItemSize = previousPositions.size();
            // Returns the shift for the lowest position visible in both calls; for example,
            // position 8 moving from top 40 to 10 gives -30. The result is 0 when nothing
            // overlaps.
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

}

/*
 * Contract for consuming touch events, reporting whether a scale or drag is underway, and
 * forwarding results to an OnGestureListener.
 */
package net.mivonor.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

}

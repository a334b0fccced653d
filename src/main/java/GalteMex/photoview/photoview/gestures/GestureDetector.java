/*
 * Takes MotionEvents, reports recognised gestures to one OnGestureListener, and exposes whether
 * scaling is in progress.
 */
package GalteMex.photoview.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}

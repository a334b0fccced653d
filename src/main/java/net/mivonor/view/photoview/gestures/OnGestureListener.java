/*
 * Receives drag deltas, a fling's start point with its velocities, and scale factors around a
 * focus point.
 */
package net.mivonor.view.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}

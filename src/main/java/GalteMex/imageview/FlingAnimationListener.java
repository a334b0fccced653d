/*
 * Receives each fling step's offset, then one call when the fling ends.
 */
package GalteMex.imageview;

public interface FlingAnimationListener
{
    public void onMove(float distanceX, float distanceY);

    public void onComplete();

}

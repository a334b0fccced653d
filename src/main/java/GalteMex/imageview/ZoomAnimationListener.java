package GalteMex.imageview;

/**
 * 
 * Zoom Class 및 Listener impl
 * 
 */
public interface ZoomAnimationListener
{

    public void onZoom(float scale, float pivotX, float pivotY);

    public void onComplete();

}

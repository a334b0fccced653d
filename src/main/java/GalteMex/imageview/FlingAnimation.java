/*
 * Decays a fling velocity step by step and reports each step's movement to a listener. Callers set
 * both velocities, an optional factor and the listener, then call update repeatedly until it
 * returns false. At that point the listener's onComplete has fired, provided a listener is set.
 */
package GalteMex.imageview;

/**
 * 
 * Fling 적용 클래스 메소드 및 Listener impl
 * 
 *
 */
public class FlingAnimation implements Animation
{

    /**
     * Each update multiplies both velocities by factor. threshold is in the same units as the
     * velocities.
     */
    private float velocityX, velocityY, factor = 0.95f, threshold = 10;
    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long deltaTime)
    {
        // deltaTime is taken as milliseconds. At velocityX 1000 and 16 ms, distanceX is 16, and
        // velocityX then drops to 950, so each distance uses the velocity from before that step's
        // decay.
        float delta = deltaTime / 1000f;
        float distanceX = velocityX * delta;
        float distanceY = velocityY * delta;
        velocityX *= factor;
        velocityY *= factor;

        // keeps running only while both velocities exceed the threshold
        boolean finished = !(Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold);

        if (listener != null)
        {
            listener.onMove(distanceX, distanceY);
            if (finished)
                listener.onComplete();
        }

        return !finished;
    }

    public void setVelocityX(float velocityX)
    {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY)
    {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor)
    {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener)
    {
        this.listener = listener;
    }
}

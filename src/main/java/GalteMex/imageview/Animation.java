/*
 * Steps an animation of a GestureImageView; FlingAnimation treats the long as elapsed
 * milliseconds.
 */
package GalteMex.imageview;

public interface Animation
{

    public boolean update(GestureImageView view, long now);

}

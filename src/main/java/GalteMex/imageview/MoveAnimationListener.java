package GalteMex.imageview;

/**
 * 
 * touchEvent Move 적용 클래스 및 Listener impl
 * 
 */
public interface MoveAnimationListener
{

    public void onMove(float x, float y);

}

/*
 * Callback receiving the decor, its current state code and a float offset.
 */
package net.mivonor.view.overscroll;

public interface IOverScrollUpdateListener {

	void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);

}

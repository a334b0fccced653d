/*
 * Callback receiving the decor with its previous and new state codes on a state change.
 */
package net.mivonor.view.overscroll;

public interface IOverScrollStateListener {

	void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);

}

/*
 * Holds no-op implementations of both over-scroll listener interfaces for places that need a
 * listener object but no reaction.
 */
package net.mivonor.view.overscroll;

public interface ListenerStubs {

	/**
	 * Ignores all state changes.
	 */
	public class OverScrollStateListenerStub implements IOverScrollStateListener {

		@Override
		public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {
			// do nothing
		}

	}

	/**
	 * Ignores all offset updates.
	 */
	public class OverScrollUpdateListenerStub implements IOverScrollUpdateListener {

		@Override
		public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
			// do nothing
		}

	}

}

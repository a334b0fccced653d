/*
 * Exposes the decorated view and lets callers register listeners for over-scroll offset updates
 * and state changes.
 */
package net.mivonor.view.overscroll;

import android.view.View;

public interface IOverScrollDecor {

	public View getView();

	public void setOverScrollUpdateListener(IOverScrollUpdateListener listener);

	public void setOverScrollStateListener(IOverScrollStateListener listener);

}

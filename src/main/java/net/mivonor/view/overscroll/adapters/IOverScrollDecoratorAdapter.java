package net.mivonor.view.overscroll.adapters;

import android.view.View;

/**
 * Interface allowing overscroll decorator to obtain minimum required information about
 * underlying view.
 */
public interface IOverScrollDecoratorAdapter {
	/**
	 * @return the view that's being wrapped to offer overscroll decoration.
	 */
	public View getView();

	/**
	 * @return <code>true</code> if view can't be scrolled any further in the start direction.
	 */
	public boolean isInAbsoluteStart();

	/**
	 * @return <code>true</code> if view can't be scrolled any further in the end direction.
	 */
	public boolean isInAbsoluteEnd();
}

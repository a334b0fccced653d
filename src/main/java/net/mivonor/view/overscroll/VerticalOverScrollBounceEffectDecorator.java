package net.mivonor.view.overscroll;

import android.view.MotionEvent;
import android.view.View;

import net.mivonor.view.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * Bounce effect along the vertical axis: the view moves by its translationY at the top (start) and bottom (end).
 */
public class VerticalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase {

	public VerticalOverScrollBounceEffectDecorator(View view, IOverScrollDecoratorAdapter viewAdapter, float touchDragRatioFwd, float touchDragRatioBck, float decelerateFactor) {
		super(view, viewAdapter, touchDragRatioFwd, touchDragRatioBck, decelerateFactor);
	}

	@Override
	protected float getTouchPosition(MotionEvent event) {
		return event.getRawY();
	}

	@Override
	protected float getOffset(View view) {
		return view.getTranslationY();
	}

	@Override
	protected void translateView(View view, float offset) {
		view.setTranslationY(offset);
	}
}

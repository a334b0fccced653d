package net.mivonor.view.overscroll;

import android.view.MotionEvent;
import android.view.View;

import net.mivonor.view.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * Bounce effect along the horizontal axis: the view moves by its translationX at the left (start) and right (end).
 */
public class HorizontalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase {

	public HorizontalOverScrollBounceEffectDecorator(View view, IOverScrollDecoratorAdapter viewAdapter, float touchDragRatioFwd, float touchDragRatioBck, float decelerateFactor) {
		super(view, viewAdapter, touchDragRatioFwd, touchDragRatioBck, decelerateFactor);
	}

	@Override
	protected float getTouchPosition(MotionEvent event) {
		return event.getRawX();
	}

	@Override
	protected float getOffset(View view) {
		return view.getTranslationX();
	}

	@Override
	protected void translateView(View view, float offset) {
		view.setTranslationX(offset);
	}
}

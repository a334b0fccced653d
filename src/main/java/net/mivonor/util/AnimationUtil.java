/*
 * Builds and starts view animations shared by the app. Most methods return a fresh, unstarted
 * Animation that the caller attaches to a view; fadeIn, animateHotItem and
 * startAddBookmarkAnimation start one on the given view themselves. Slides and the plain fades run
 * for TRANS_TIME_MILLISECONDS, and image fades default to FADE_TIME_MILLISECONDS.
 */
package net.mivonor.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.Random;

public class AnimationUtil {
	/**
	 * Public and not final, so changing it affects every later call of the no-argument
	 * imageLoadAnimation.
	 */
	public static int FADE_TIME_MILLISECONDS = 200;
	private static final int TRANS_TIME_MILLISECONDS = 400;
	
	/**
	 * One generator shared by all hot-item animations, seeded from System.nanoTime().
	 */
	private static Random sRandomHotItem = new Random(System.nanoTime());
	
	/**
	 * Fade in利用property anim由0~1來做
	 */
	public static void fadeIn(View target, long duration) {
		// Unlike the Animation-based fades below, this animates the view's real alpha property, so
		// it always starts from 0 and leaves the view at alpha 1.
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
		ObjectAnimator.ofPropertyValuesHolder(target, alpha).setDuration(duration).start();
	}

	/**
	 * 熱搜新品圖片由底向上動畫
	 */
	public static void animateHotItem(View image) {
		// Random duration from 500 ms up to just under 1100 ms; a nextFloat of 0.5 gives 500 + 300
		// = 800 ms, so items started together arrive at different times.
		int duration = (int) (500 + 600 * sRandomHotItem.nextFloat());
		// Starts 1.8 times the view's own height below its place and ends at it; x does not
		// change.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1.8f,
				Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(duration);
		anim.setInterpolator(new DecelerateInterpolator());
		image.startAnimation(anim);
	}
	
	public static Animation imageLoadAnimation() {
		return imageLoadAnimation(FADE_TIME_MILLISECONDS);
	}

	public static Animation imageLoadAnimation(long fade_time_milliseconds) {
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(fade_time_milliseconds);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		return fadeIn;
	}

	public static Animation inFromRightAnimation() {
		// RELATIVE_TO_PARENT values are fractions of the parent size: +1.0 starts one full parent
		// width to the right, and 0 is the view's normal place.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT,0.0f);
		inFromRight.setDuration(TRANS_TIME_MILLISECONDS);
		inFromRight.setInterpolator(new DecelerateInterpolator());
		return inFromRight;
	}

	public static Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(TRANS_TIME_MILLISECONDS);
		inFromLeft.setInterpolator(new DecelerateInterpolator());
		return inFromLeft;
	}

	public static Animation outToLeftAnimation() {
		// Out-animations run from the normal place to a full parent width off screen; fillAfter is
		// not set, so the view is drawn back in place when it ends unless the caller hides it.
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(TRANS_TIME_MILLISECONDS);
		outtoLeft.setInterpolator(new DecelerateInterpolator());
		return outtoLeft;
	}

	public static Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(TRANS_TIME_MILLISECONDS);
		outtoRight.setInterpolator(new DecelerateInterpolator());
		return outtoRight;
	}

	public static Animation inFromBottomAnimation() {
		// Vertical slides use an accelerating interpolator, unlike the decelerating horizontal
		// ones.
		Animation InFromBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, +1.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f);
		InFromBottom.setDuration(TRANS_TIME_MILLISECONDS);
		InFromBottom.setInterpolator(new AccelerateInterpolator());
		return InFromBottom;
	}

	public static Animation outToBottomAnimation() {
		Animation outtoBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, +1.0f);
		outtoBottom.setDuration(TRANS_TIME_MILLISECONDS);
		outtoBottom.setInterpolator(new AccelerateInterpolator());
		return outtoBottom;
	}
	
	/**
	 * The same alpha change as imageLoadAnimation, but over TRANS_TIME_MILLISECONDS (400 ms)
	 * rather than the 200 ms default.
	 */
	public static Animation fadeInAnimation() {
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(TRANS_TIME_MILLISECONDS);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}
	 
	public static Animation fadeOutAnimation() {
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(TRANS_TIME_MILLISECONDS);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}
	
	public static void startAddBookmarkAnimation(View target) {
		
		Animation anim2 = new ScaleAnimation(0.0f, 1.1f, 0.0f, 1.1f);
		anim2.setDuration(TRANS_TIME_MILLISECONDS);
		anim2.setInterpolator(new AccelerateInterpolator());
		anim2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		// Scales from nothing to 110% on both axes; with no pivot given, it grows out of the
		// view's top-left corner.
		Animation anim = new ScaleAnimation(0.0f, 1.1f, 0.0f, 1.1f);
		anim.setDuration(TRANS_TIME_MILLISECONDS);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		target.startAnimation(anim);
	}
}

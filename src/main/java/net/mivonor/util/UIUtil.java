/*
 * Converts template property strings into pixels, colours, colour-state lists and typefaces, and
 * offers small view, background and list-scrolling helpers. Metric reads go through getMetrics,
 * which also records the app's files folder in sFontDirectory the first time a Context is passed.
 * The font methods build paths from that folder, or from the running application found by
 * reflection when no Context has been seen yet. Colour maps are read key by key through readColor
 * and parseColor, which fall back to a default on empty or bad values. A shared AtomicInteger
 * hands out view ids.
 */
package net.mivonor.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import net.mivonor.components.ComponentView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * View helpers: screen metrics, sizes and colours written in template properties, backgrounds,
 * fonts and list scrolling.
 *
 * Size properties: a number is in dp ("12", "12dp", "12.5"), "12px" is in pixels; for sizes
 * "full" (also "fill", "match") is MATCH_PARENT and "auto" (also "wrap", "") WRAP_CONTENT.
 */
public class UIUtil {
	public static final String TAG = "UIUtil";

	private static final String FONT_FOLDER = "fonts";

	/**
	 * The first id handed out by generateViewId is 1.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	// Folder for downloaded fonts; known once any call here has seen a Context.
	private static File sFontDirectory;

	// ---------------------------------------------------------------- metrics

	public static float getDensity(Context context) {
		return getMetrics(context).density;
	}

	public static int getDeviceWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	public static int getDeviceHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	public static boolean hasXXHDPI(Context context) {
		return getMetrics(context).densityDpi >= DisplayMetrics.DENSITY_XXHIGH;
	}

	private static DisplayMetrics getMetrics(Context context) {
		// Reading metrics doubles as the first chance to learn the files folder for fonts.
		rememberFontDirectory(context);
		return context.getResources().getDisplayMetrics();
	}

	public static int dpToPx(Context context, float dp) {
		return dpToPx(getDensity(context), dp);
	}

	public static int dpToPx(float density, float dp) {
		// Rounds to the nearest pixel: 1.5 dp at density 2.625 is 3.9375, which becomes 4.
		return Math.round(dp * density);
	}

	// ---------------------------------------------------------------- size properties

	/**
	 * A length property ("10", "10dp", "10px", "-4") in pixels; 0 when empty or unreadable.
	 */
	public static int getPxFromDigitProperty(Context context, String value) {
		return getPxFromDigitProperty(context, getDensity(context), value);
	}

	public static int getPxFromDigitProperty(Context context, float density, String value) {
		if (value == null) {
			return 0;
		}
		String str = value.trim().toLowerCase(Locale.US);
		if (str.length() == 0) {
			return 0;
		}
		try {
			// Pixel values skip the density: "10px" gives 10, and "10.6px" gives 11.
			if (str.endsWith("px")) {
				return Math.round(Float.parseFloat(str.substring(0, str.length() - 2).trim()));
			}
			// Unit suffixes are stripped and the number is scaled by density, so "sp" is handled
			// like "dp" here, without the user's font scale.
			if (str.endsWith("dip")) {
				str = str.substring(0, str.length() - 3);
			} else if (str.endsWith("dp") || str.endsWith("sp")) {
				str = str.substring(0, str.length() - 2);
			}
			// "12.5" at density 2 gives 25; "-4" at density 3 gives -12.
			return Math.round(Float.parseFloat(str.trim()) * density);
		} catch (NumberFormatException e) {
			LogUtil.w(TAG, "Invalid size property: " + value);
			return 0;
		}
	}

	/**
	 * A width/height property in pixels, or MATCH_PARENT for "full", WRAP_CONTENT for "auto".
	 */
	public static int getPxSizeFromProperty(Context context, String value) {
		return getPxSizeFromProperty(context, getDensity(context), value);
	}

	public static int getPxSizeFromProperty(Context context, float density, String value) {
		if (value == null) {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		String str = value.trim().toLowerCase(Locale.US);
		// Keywords are matched after trimming and lower-casing, so " FULL " also gives
		// MATCH_PARENT.
		if (str.equals("full") || str.equals("fill") || str.equals("match")) {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}
		if (str.length() == 0 || str.equals("auto") || str.equals("wrap")) {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		// The already trimmed, lower-cased string is passed on, so "12DP" is read as 12 dp.
		return getPxFromDigitProperty(context, density, str);
	}

	// ---------------------------------------------------------------- fonts

	/**
	 * The size for setTextSize(COMPLEX_UNIT_SP, ...): the template's font size in sp.
	 */
	public static float getScaledFontSize(Context context, int size) {
		// Returned unchanged because the caller passes COMPLEX_UNIT_SP and the platform then
		// applies density and font scale itself. The context is not used.
		return size;
	}

	/**
	 * The template's font size (sp, so the user's font scale applies) in pixels.
	 */
	public static int getScaledFontSizePixel(Context context, int size) {
		// SP conversion multiplies by scaledDensity: size 14 at a scaledDensity of 3.0 gives 42
		// px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getMetrics(context)));
	}

	/**
	 * Where a downloaded font is kept: <files>/fonts/<fontName>.
	 */
	public static String getFontFilePath(String fontName) {
		// The folder learned from a Context is preferred. Otherwise the application's files folder
		// is looked up on every call.
		File dir = sFontDirectory;
		if (dir == null) {
			dir = new File(getApplicationFilesDir(), FONT_FOLDER);
		}
		return new File(dir, fontName).getAbsolutePath();
	}

	public static Typeface getFontFromFile(Context context, String fontName) {
		rememberFontDirectory(context);
		try {
			File file = new File(getFontFilePath(fontName));
			// A font that was never saved gives null without logging. Only a failing load is
			// logged.
			if (file.exists()) {
				return Typeface.createFromFile(file);
			}
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to load font from file: " + fontName, e);
		}
		return null;
	}

	public static boolean saveFontFile(Context context, String fontName, byte[] data) {
		rememberFontDirectory(context);
		// Empty or null data returns false and leaves any existing file untouched.
		if (data == null || data.length == 0) {
			return false;
		}
		OutputStream out = null;
		try {
			File file = new File(getFontFilePath(fontName));
			File dir = file.getParentFile();
			// The fonts folder is created on the first save. FileOutputStream then replaces any
			// existing file of that name.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
			return true;
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to save font file: " + fontName, e);
			return false;
		} finally {
			// Closing in finally releases the stream even when the write fails. A close error is
			// ignored because the result is already decided.
			if (out != null) {
				try {
					out.close();
				} catch (Throwable ignored) {
				}
			}
		}
	}

	public static Typeface getFontFromAsset(Context context, String assetPath) {
		try {
			// A missing or unreadable asset logs the error and yields null.
			return Typeface.createFromAsset(context.getAssets(), assetPath);
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to load font from asset: " + assetPath, e);
			return null;
		}
	}

	private static void rememberFontDirectory(Context context) {
		// Only the first non-null Context sets the folder; later contexts do not change it.
		if (sFontDirectory == null && context != null) {
			try {
				sFontDirectory = new File(context.getFilesDir(), FONT_FOLDER);
			} catch (Throwable ignored) {
			}
		}
	}

	// The running application's files folder, for getFontFilePath called before any Context.
	private static File getApplicationFilesDir() {
		try {
			// Finds the current Application through the platform's ActivityThread by reflection,
			// because no Context is at hand here.
			Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			if (app instanceof Context) {
				return ((Context) app).getFilesDir();
			}
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to find application files dir.", e);
		}
		// The temporary folder is the last resort when no application could be found.
		return new File(System.getProperty("java.io.tmpdir"));
	}

	// ---------------------------------------------------------------- colours

	/**
	 * "#RRGGBB", "#AARRGGBB", "#RGB", the same without "#" ("525256"), or a colour name.
	 * Throws IllegalArgumentException for anything else, as Color.parseColor does.
	 */
	public static int parseColor(String colorString) {
		if (colorString == null) {
			throw new IllegalArgumentException("Unknown color: null");
		}
		String str = colorString.trim();
		String hex = str.startsWith("#") ? str.substring(1) : str;
		// Bare hex gets a "#" added: "525256" becomes "#525256". Names like "red" contain non-hex
		// letters and go to Color.parseColor unchanged.
		if (hex.matches("[0-9a-fA-F]+")) {
			// Short forms double each digit: "abc" becomes "aabbcc", and "8abc" becomes "88aabbcc"
			// (ARGB). Other lengths such as 5 are passed on and rejected by Color.parseColor.
			if (hex.length() == 3 || hex.length() == 4) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < hex.length(); i++) {
					sb.append(hex.charAt(i)).append(hex.charAt(i));
				}
				hex = sb.toString();
			}
			return Color.parseColor("#" + hex);
		}
		return Color.parseColor(str);
	}

	/**
	 * Keys and state sets pair up by index. "disabled" is the negated enabled state, so it matches
	 * any view that is not enabled.
	 */
	private static final String[] STATE_KEYS = {"pressed", "selected", "checked", "focused", "disabled"};
	private static final int[][] STATE_SETS = {
			{android.R.attr.state_pressed},
			{android.R.attr.state_selected},
			{android.R.attr.state_checked},
			{android.R.attr.state_focused},
			{-android.R.attr.state_enabled},
	};

	/**
	 * Colours by state: {"normal", "pressed", "selected", "checked", "focused", "disabled"}. A
	 * state without a colour, or "normal" missing, uses defaultColor.
	 */
	public static ColorStateList getColorStateList(HashMap colorMap, int defaultColor) {
		ArrayList<int[]> states = new ArrayList<>();
		ArrayList<Integer> colors = new ArrayList<>();
		// "normal" is read first so that a state whose value is empty or invalid inherits it
		// rather than defaultColor.
		int normalColor = readColor(colorMap, "normal", defaultColor);
		for (int i = 0; i < STATE_KEYS.length; i++) {
			// ColorStateList uses the first set that matches, so this key order sets precedence: a
			// view both pressed and selected shows the pressed colour.
			if (colorMap != null && colorMap.containsKey(STATE_KEYS[i])) {
				states.add(STATE_SETS[i]);
				colors.add(readColor(colorMap, STATE_KEYS[i], normalColor));
			}
		}
		// The empty set matches every state and must come last. For example,
		// {"normal":"#fff","pressed":"#000"} gives sets [pressed],[] with colours black, white.
		states.add(new int[0]);
		colors.add(normalColor);

		int[] colorArray = new int[colors.size()];
		for (int i = 0; i < colorArray.length; i++) {
			colorArray[i] = colors.get(i);
		}
		return new ColorStateList(states.toArray(new int[states.size()][]), colorArray);
	}

	/**
	 * A background drawable with the colours of getColorStateList (normal defaults to clear).
	 */
	public static Drawable getColorStateListDrawable(HashMap colorMap) {
		StateListDrawable drawable = new StateListDrawable();
		// Without a "normal" entry, the background is transparent in the default state.
		int normalColor = readColor(colorMap, "normal", Color.TRANSPARENT);
		for (int i = 0; i < STATE_KEYS.length; i++) {
			if (colorMap != null && colorMap.containsKey(STATE_KEYS[i])) {
				drawable.addState(STATE_SETS[i], new ColorDrawable(readColor(colorMap, STATE_KEYS[i], normalColor)));
			}
		}
		// StateListDrawable also picks the first match, so the catch-all entry is added after the
		// specific states.
		drawable.addState(new int[0], new ColorDrawable(normalColor));
		return drawable;
	}

	private static int readColor(HashMap colorMap, String key, int def) {
		String value = DataUtil.getString(colorMap, key);
		// An empty string means the key is absent or blank, so the default applies without a
		// warning.
		if (value.length() == 0) {
			return def;
		}
		try {
			return parseColor(value);
		} catch (Throwable e) {
			LogUtil.w(TAG, "Invalid color " + key + ": " + value);
			return def;
		}
	}

	// ---------------------------------------------------------------- views

	/**
	 * A drawable drawn with rounded corners of radius pixels; drawables without a bitmap are
	 * returned as they are.
	 */
	public static Drawable getRoundedImageDrawable(View view, Drawable drawable, int radius) {
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap = null;
		RoundedBitmapDrawable rounded = null;
		// An existing rounded drawable is reused and its radius changed in place, rather than a
		// new drawable being wrapped around it.
		if (drawable instanceof RoundedBitmapDrawable) {
			rounded = (RoundedBitmapDrawable) drawable;
		} else if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof GlideBitmapDrawable) {
			bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
		}
		if (rounded == null) {
			if (bitmap == null) {
				// Drawables without a reachable bitmap come back unchanged, and the radius is
				// ignored.
				return drawable;
			}
			// The view's resources supply the target density for the new drawable.
			rounded = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
		}
		rounded.setCornerRadius(radius);
		rounded.setAntiAlias(true);
		return rounded;
	}

	public static int generateViewId() {
		for (; ; ) {
			// Compare-and-set loop: if another thread moved the counter between get and set, it
			// retries with the fresh value, so no two callers get the same id.
			final int result = sNextGeneratedId.get();
			// aapt ids have a non-zero high byte; stay below 0x00FFFFFF
			int newValue = result + 1;
			// After 0x00FFFFFF is handed out, the counter wraps back to 1.
			if (newValue > 0x00FFFFFF) {
				newValue = 1;
			}
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	public static void setBackground(View view, Drawable drawable) {
		if (view != null) {
			// A null drawable clears the background.
			view.setBackground(drawable);
		}
	}

	/**
	 * Sets the repeat tile mode again on a bitmap background, which older platforms lose when the
	 * drawable is shared or reloaded.
	 */
	public static void fixBackgroundRepeat(View view) {
		if (view == null) {
			return;
		}
		Drawable bg = view.getBackground();
		if (bg instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) bg;
			// Mutating first gives this drawable its own state, so changing the tile mode does not
			// touch other drawables loaded from the same resource.
			bd.mutate();
			bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
	}

	/**
	 * Removes the component views among the children of parent; other views stay.
	 */
	public static void removeChildComponentViews(ViewGroup parent) {
		if (parent == null) {
			return;
		}
		// Walking from the last child backwards keeps the indices still to be visited valid after
		// each removal.
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			if (parent.getChildAt(i) instanceof ComponentView) {
				parent.removeViewAt(i);
			}
		}
	}

	public static void removeFromParent(View view) {
		if (view == null) {
			return;
		}
		ViewParent parent = view.getParent();
		// Only a ViewGroup parent can remove the view; other parents, or none, leave it as it is.
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}

	public static void enableFocus(View view) {
		if (view != null) {
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
		}
	}

	/**
	 * Tints the platform's over-scroll glow and edge drawables with color.
	 */
	public static void changeGlowEffect(Context context, int color) {
		try {
			Resources res = context.getResources();
			String[] names = {"overscroll_glow", "overscroll_edge"};
			for (String name : names) {
				// getIdentifier gives 0 when this platform has no such drawable, and that name is
				// then skipped.
				int id = res.getIdentifier(name, "drawable", "android");
				if (id != 0) {
					Drawable drawable = res.getDrawable(id);
					if (drawable != null) {
						// SRC_IN keeps the drawable's alpha shape and replaces its colour with the
						// given one.
						drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
					}
				}
			}
		} catch (Throwable e) {
			LogUtil.w(TAG, "Fail to change glow effect.", e);
		}
	}

	// ---------------------------------------------------------------- lists

	public static void scrollToTop(ListView listView) {
		if (listView == null) {
			return;
		}
		// The fling is stopped first so that it cannot move the list again after the jump to the
		// top.
		stopScroll(listView);
		listView.setSelection(0);
	}

	/**
	 * Stops a running fling by sending the list a cancelled touch.
	 */
	public static void stopScroll(AbsListView listView) {
		if (listView == null) {
			return;
		}
		long now = android.os.SystemClock.uptimeMillis();
		// A cancel event at (0, 0) ends any touch or fling tracking the list holds. The event is
		// recycled once it has been dispatched.
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		listView.dispatchTouchEvent(cancel);
		cancel.recycle();
		// A zero-distance smooth scroll replaces a fling that is still running, which stops it in
		// place.
		listView.smoothScrollBy(0, 0);
	}

	public static void setSelectionFromTop(ListView listView, int position, int y) {
		if (listView != null) {
			listView.setSelectionFromTop(position, y);
		}
	}
}

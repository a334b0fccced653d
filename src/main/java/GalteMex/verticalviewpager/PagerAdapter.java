package GalteMex.verticalviewpager;

/**
 * Adapter for VerticalViewPager. It is the support library's PagerAdapter, whose View-based
 * callbacks (instantiateItem(View, int), destroyItem(View, int, Object) ...) subclasses override.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}

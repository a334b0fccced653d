/*
 * Base for the app's component-driven screens. It logs each lifecycle step to the application and
 * forwards resume, pause and page begin/end to Tracker. onExecute turns nine animation command
 * strings into short pop-up animations, but only while AuthManager reports the user authenticated.
 * It also consumes maps that carry a "tracking" key. Any other command, and any command whose
 * handling throws, goes on to ComponentActivity.onExecute. The startBookmarkAnimation overloads
 * share one pattern: show the views, play R.anim.bookmark_add, then hide them in the end callback,
 * disabling the triggering control meanwhile where one is given.
 */
package net.mivonor.styledo.glb.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.HashMap;

import net.mivonor.activity.ComponentActivity;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.AuthManager;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.StyleDoApplication;
import net.mivonor.styledo.glb.tracking.Tracker;
import net.mivonor.util.LogUtil;

/**
 * Activity for custom actions and animations.
 */
public class BaseActivity extends ComponentActivity {
    //// Bookmark execute
    protected static final String VIEW_CART_ANIMATION = "cart_animation";
    /**
     * Each EXECUTE_ value is both the command string matched in onExecute and the ID of the child
     * that animates. Each VIEW_ value is the ID of that child's container, looked up from the
     * sender. The two delete commands share one container.
     */
    protected static final String EXECUTE_CART_ANIMATION_ON = "cart_animation_on";
    protected static final String VIEW_SUBSCRIPTION_ANIMATION = "subscription_animation";
    protected static final String EXECUTE_SUBSCRIPTION_ANIMATION_ON = "subscription_animation_on";
    protected static final String EXECUTE_SUBSCRIPTION_ANIMATION_OFF = "subscription_animation_off";
    protected static final String VIEW_LIKE_ANIMATION = "like_animation";
    protected static final String EXECUTE_LIKE_ANIMATION_ON = "like_animation_on";
    protected static final String EXECUTE_LIKE_ANIMATION_OFF = "like_animation_off";

    protected static final String VIEW_COUPON_ANIMATION = "coupon_animation";
    protected static final String EXECUTE_COUPON_ANIMATION_OFF = "coupon_animation_off";


    protected static final String VIEW_REPORT_ANIMATION = "report_animation";
    protected static final String EXECUTE_REPORT_ANIMATION_ON = "report_animation_on";

    protected static final String VIEW_DELETE_ANIMATION = "delete_animation";
    protected static final String EXECUTE_DELETE_ANIMATION_TALK = "delete_animation_talk";
    protected static final String EXECUTE_DELETE_ANIMATION_COMMENT = "delete_animation_comment";


    /**
     * Class simple name without "Activity", set in onCreate before the first log line; for
     * CartActivity it is "Cart", giving entries such as "Cart.create".
     */
    private String mLogIdentifier;

    /**
     * Each entry is prefixed with mLogIdentifier and ends in a newline, so onCreate must set the
     * identifier before the first call.
     */
    protected void logLifeCycle(String log) {
        ((StyleDoApplication) getApplicationContext()).logLifeCycle(mLogIdentifier + "." + log + "\n");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before logLifeCycle, which would otherwise prefix the entry with "null".
        // String.replace removes every occurrence of "Activity", not only a trailing one.
        mLogIdentifier = getClass().getSimpleName().replace("Activity", "");
        logLifeCycle("create");
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		logLifeCycle("newIntent");
		super.onNewIntent(intent);
	}

    @Override
    protected void onRestart() {
        logLifeCycle("restart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        logLifeCycle("resume");
        super.onResume();
        // Tracker is notified after the framework's onResume, just as onPause notifies it after
        // super.onPause.
        Tracker.trackOnResume(this);
    }

    @Override
    public void onPause() {
        logLifeCycle("pause");
        super.onPause();
        Tracker.trackOnPause(this);
    }

    @Override
    protected void onDestroy() {
        logLifeCycle("destroy");
        super.onDestroy();
    }

    @Override
    public void onTrackingBegin(String pageName) {
        Tracker.trackPageBegin(this, pageName);
    }

    @Override
    public void onTrackingEnd(String pageName) {
        Tracker.trackPageEnd(this, pageName);
    }

    @Override
    public boolean onExecute(ComponentView sender, Object execute, Object componentScope) {
        // true means handled; it is replaced only by the result of super.onExecute.
        boolean bRet = true;

        try {
            if (execute instanceof String) {
                // When not authenticated, no animation runs and every string command falls through
                // to super.onExecute.
                if (AuthManager.getInstance().isAuthenticated(this)) {
                    switch ((String) execute) {
                        case EXECUTE_CART_ANIMATION_ON: {
                            // The container is found relative to the sender through
                            // ComponentManager, and the child is found by the command string
                            // itself. Returning here skips super.onExecute.
                            ComponentView parent = ComponentManager.findComponent(sender, VIEW_CART_ANIMATION);
                            ComponentView target = parent.findChildComponentWithID(EXECUTE_CART_ANIMATION_ON);
                            startBookmarkAnimation(sender, parent, target);
                            return bRet;
                        }

                        case EXECUTE_SUBSCRIPTION_ANIMATION_ON: {
                            ComponentView parent = ComponentManager.findComponent(sender, VIEW_SUBSCRIPTION_ANIMATION);
                            ComponentView target = parent.findChildComponentWithID(EXECUTE_SUBSCRIPTION_ANIMATION_ON);
                            startBookmarkAnimation(sender, parent, target);
                            return bRet;
                        }

                        case EXECUTE_SUBSCRIPTION_ANIMATION_OFF: {
                            ComponentView parent = ComponentManager.findComponent(sender, VIEW_SUBSCRIPTION_ANIMATION);
                            ComponentView target = parent.findChildComponentWithID(EXECUTE_SUBSCRIPTION_ANIMATION_OFF);
                            startBookmarkAnimation(sender, parent, target);
                            return bRet;
                        }

                        case EXECUTE_LIKE_ANIMATION_ON: {
                            ComponentView parent = ComponentManager.findComponent(sender, VIEW_LIKE_ANIMATION);
                            ComponentView target = parent.findChildComponentWithID(EXECUTE_LIKE_ANIMATION_ON);
                            startBookmarkAnimation(sender, parent, target);
                            return bRet;
                        }

                        case EXECUTE_LIKE_ANIMATION_OFF: {
                            ComponentView parent = ComponentManager.findComponent(sender, VIEW_LIKE_ANIMATION);
                            ComponentView target = parent.findChildComponentWithID(EXECUTE_LIKE_ANIMATION_OFF);
                            startBookmarkAnimation(sender, parent, target);
                            return bRet;
                        }

                        case EXECUTE_COUPON_ANIMATION_OFF: {
                            ComponentView parent = ComponentManager.findComponent(sender, VIEW_COUPON_ANIMATION);
                            ComponentView target = parent.findChildComponentWithID(EXECUTE_COUPON_ANIMATION_OFF);
                            startBookmarkAnimation(sender, parent, target);
                            return bRet;
                        }

                        case EXECUTE_REPORT_ANIMATION_ON: {
                            ComponentView parent = ComponentManager.findComponent(sender, VIEW_REPORT_ANIMATION);
                            ComponentView target = parent.findChildComponentWithID(EXECUTE_REPORT_ANIMATION_ON);
                            startBookmarkAnimation(sender, parent, target);
                            return bRet;
                        }

                        case EXECUTE_DELETE_ANIMATION_TALK: {
                            ComponentView parent = ComponentManager.findComponent(sender, VIEW_DELETE_ANIMATION);
                            ComponentView target = parent.findChildComponentWithID(EXECUTE_DELETE_ANIMATION_TALK);
                            startBookmarkAnimation(sender, parent, target);
                            return bRet;
                        }

                        case EXECUTE_DELETE_ANIMATION_COMMENT: {
                            ComponentView parent = ComponentManager.findComponent(sender, VIEW_DELETE_ANIMATION);
                            ComponentView target = parent.findChildComponentWithID(EXECUTE_DELETE_ANIMATION_COMMENT);
                            startBookmarkAnimation(sender, parent, target);
                            return bRet;
                        }
                    }
                }
            } else {
                if (execute instanceof HashMap) {
                    HashMap objExecute = (HashMap) execute;
                    if (objExecute.containsKey("tracking")) {
                        // A map with a "tracking" key is consumed by Tracker and not passed to
                        // super; other maps fall through.
                        Tracker.track(this, objExecute.get("tracking"));
                        return bRet;
                    }
                }

            }

        } catch (Throwable e) {
            // Anything thrown while handling is logged, and the command still goes on to
            // super.onExecute below.
            LogUtil.e(TAG, "Error on execute in user activity.", e);

        }

        bRet = super.onExecute(sender, execute, componentScope);

        return bRet;
    }

    /**
     * Synchronized on the activity. The sender stays disabled from the start until onAnimationEnd,
     * so it can't trigger the animation again while one is playing. The parent is made visible
     * along with the target because the target is its child and would not be drawn inside a hidden
     * parent.
     */
    public synchronized void startBookmarkAnimation(final ComponentView sender, final ComponentView parentView, final ComponentView targetView) {
        sender.setEnabled(false);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bookmark_add);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                parentView.setVisibility(View.GONE);
                targetView.setVisibility(View.GONE);
                sender.setEnabled(true);
            }
        });

        parentView.setVisibility(View.VISIBLE);
        targetView.setVisibility(View.VISIBLE);
        // Cancels any animation still on the target so bookmark_add starts from its beginning.
        targetView.clearAnimation();
        targetView.startAnimation(animation);
    }

    /**
     * Same show, animate and hide cycle for a plain FrameLayout, with the button disabled for the
     * animation's duration.
     */
    public synchronized void startBookmarkAnimation(final FrameLayout frameLayout, final Button button) {
        button.setEnabled(false);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bookmark_add);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frameLayout.setVisibility(View.GONE);
                button.setEnabled(true);
            }
        });

        frameLayout.setVisibility(View.VISIBLE);
        frameLayout.clearAnimation();
        frameLayout.startAnimation(animation);
    }

    /**
     * Variant with nothing to disable, so a new call while it plays clears the running animation
     * and starts it over.
     */
    public synchronized void startBookmarkAnimation(final FrameLayout frameLayout) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bookmark_add);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frameLayout.setVisibility(View.GONE);
            }
        });

        frameLayout.setVisibility(View.VISIBLE);
        frameLayout.clearAnimation();
        frameLayout.startAnimation(animation);
    }

    public static void reportGoogleAnalyticsIfNeeded(Object obj) {
    }

    public static void reportGoogleAnalytics(HashMap joAnalytics) {
    }
}

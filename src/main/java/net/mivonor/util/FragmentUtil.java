/*
 * Thin wrappers over the support FragmentManager that look fragments up by tag and remove them in
 * a committed transaction.
 */
package net.mivonor.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import net.mivonor.components.CFragment;

public class FragmentUtil {
    public static boolean alreadyAttachFragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * Presence is checked by the fragment's tag, not by identity; a null fragment is ignored.
     */
    public static void removeFragment(FragmentActivity activity, CFragment fragment) {
        if (fragment != null) {
            if (alreadyAttachFragment(activity, fragment.getTag()) == true) {
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }

    /**
     * commit() schedules the removal instead of running it at once, so findFragmentByTag may still
     * return the fragment right after this call.
     */
    public static void removeFragment(FragmentActivity activity, String tag) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

}

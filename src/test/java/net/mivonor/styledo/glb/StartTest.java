/*
 * Starts the app on the local shop server and checks where the start leads. The cases are the home
 * catalog, endpoint URLs rebased on the preload's base, each bottom tab's data and selection, the
 * forced-update dialog, the answer to the phone-state permission, and pressing back twice to
 * leave. startedMain drains an activity's queue of started intents while looking for MainActivity.
 */
package net.mivonor.styledo.glb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import net.mivonor.styledo.glb.main.MainActivity;
import net.mivonor.styledo.glb.url.URL;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shop.AppHost;
import shop.OnLocalShop;
import shop.ShopServer;

/** The start: StartActivity, splash and preload, then MainActivity's five tabs on the local shop server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends OnLocalShop {

    private static final List<String> CATALOG_NAMES = Arrays.asList("Linen Shirt", "Striped Tee", "Wool Cardigan",
            "Camel Coat", "Canvas Sneakers", "Leather Boots");

    @Test
    public void startShowsHomeWithCatalog() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        // Both the home banner text and at least one catalog product name must show.
        host.waitUntil(() -> AppHost.texts(main).contains("Picked by our editors")
                && AppHost.texts(main).stream().anyMatch(CATALOG_NAMES::contains), 10000);
    }

    @Test
    public void startMovesEndpointsThatThePreloadLeavesToItsBase() {
        new AppHost().start(MainActivity.class);
        // URL.LOG_HOT_DATA is a static that the start is expected to rewrite onto the server's
        // base.
        assertTrue(URL.LOG_HOT_DATA.startsWith(ShopServer.BASE + "/"));
    }

    @Test
    public void eachTabShowsItsServerData() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        String[][] tabs = {{"buttonCategory", "Tops"}, {"buttonStyleTalk", "Boots that survive the rain"},
                {"buttonBrandShop", "Blue Harbor"}, {"buttonMyinfo", "Sign in"}, {"buttonHome", "Picked by our editors"}};
        // Each tab is clicked in turn. After each click its data must show, only that tab's button
        // must be selected, and every other button must be unselected.
        for (String[] tab : tabs) {
            host.click(main, tab[0]);
            host.waitUntil(() -> AppHost.texts(main).contains(tab[1]), 10000);
            for (String[] other : tabs) {
                // other == tab compares array identity, which is true only for the row being
                // tested.
                assertEquals(other == tab, ((View) main.getNamedComponent(other[0])).isSelected());
            }
        }
    }

    @Test
    public void forceUpdateVersionAboveTheAppsShowsTheUpdateDialog() throws Exception {
        // A force-update version above the app's own is expected to stop the start at the update
        // dialog.
        server.preloadAppInfo.put("forceUpdateVersion", "99.0.0").put("forceUpdateMessage", "Please update the app.");
        try {
            AppHost.usePreloadFrom(ShopServer.BASE + "/preload");
            AppHost host = new AppHost();
            // StartActivity is built directly rather than through host.start, so the test watches
            // the start itself.
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            host.waitUntil(() -> start.getSupportFragmentManager().findFragmentByTag("update") != null, 10000);
            // After the dialog appears, 2 more seconds pass to show that MainActivity still has
            // not been started.
            host.idle(2000);
            assertFalse(startedMain(start));
        } finally {
            // Removed in finally so later tests get a preload without a forced update.
            server.preloadAppInfo.remove("forceUpdateVersion");
        }
    }

    @Test
    public void answeredPhoneStatePermissionLetsTheStartGoOn() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppHost host = new AppHost();
        host.waitUntil(() -> shadowOf(start).getLastRequestedPermission() != null, 10000);
        assertFalse(startedMain(start));
        // The permission answer is handed back as denied, and the start is expected to go on to
        // MainActivity anyway.
        start.onRequestPermissionsResult(3, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        host.waitUntil(() -> startedMain(start), 10000);
    }

    private static boolean startedMain(Activity activity) {
        // Each getNextStartedActivity call consumes one queued intent, so this consumes the queue
        // up to and including the match, or all of it.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void backTwiceLeaves() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        main.onBackPressed();
        host.idle(100);
        // The first back press only shows a toast and keeps the activity open; the second one
        // finishes it.
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        host.idle(100);
        assertTrue(main.isFinishing());
    }
}

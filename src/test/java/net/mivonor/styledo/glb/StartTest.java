package net.mivonor.styledo.glb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import net.mivonor.styledo.glb.main.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shop.AppHost;
import shop.ShopServer;

/** The start: StartActivity, splash and preload, then MainActivity's five tabs on the local shop server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void startShowsHomeWithCatalog() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.waitUntil(() -> AppHost.texts(main).contains("Linen Shirt"), 10000);
    }

    @Test
    public void eachTabShowsItsServerData() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        String[][] tabs = {{"buttonCategory", "Tops"}, {"buttonStyleTalk", "Boots that survive the rain"},
                {"buttonBrandShop", "Blue Harbor"}, {"buttonMyinfo", "Sign in"}, {"buttonHome", "Camel Coat"}};
        for (String[] tab : tabs) {
            ((View) main.getNamedComponent(tab[0])).performClick();
            host.waitUntil(() -> AppHost.texts(main).contains(tab[1]), 10000);
        }
    }

    @Test
    public void backTwiceLeaves() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        main.onBackPressed();
        host.idle(100);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        host.idle(100);
        assertTrue(main.isFinishing());
    }
}

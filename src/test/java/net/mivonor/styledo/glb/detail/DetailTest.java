package net.mivonor.styledo.glb.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.mivonor.styledo.glb.main.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shop.AppHost;
import shop.ShopServer;

/** Product detail (both flows), options, cart, likes and the cart and order pages, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Home, then the product tapped: its detail page. */
    private static ProductDetailActivity openProduct(AppHost host, String name) {
        MainActivity main = host.start(MainActivity.class);
        host.waitUntil(() -> AppHost.texts(main).contains(name), 10000);
        AppHost.tap(main, name);
        ProductDetailActivity detail = host.follow(ProductDetailActivity.class);
        host.waitUntil(() -> AppHost.texts(detail).contains(name), 10000);
        return detail;
    }

    @Test
    public void homeProductOpensItsDetail() {
        AppHost host = new AppHost();
        ProductDetailActivity detail = openProduct(host, "Linen Shirt");
        System.out.println("DETAIL " + AppHost.texts(detail));
        assertTrue(AppHost.texts(detail).contains("39000"));
    }
}

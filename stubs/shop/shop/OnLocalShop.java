package shop;

import android.webkit.CookieManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Base of the tests that run the app on the local shop server: the server is up for each test class. */
public abstract class OnLocalShop {

    protected static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The shop's answer at that address, as the app's web view gets it (with the app's cookies). */
    protected static String page(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

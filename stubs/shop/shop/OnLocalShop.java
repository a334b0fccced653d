package shop;

import org.junit.AfterClass;
import org.junit.BeforeClass;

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
}

package shop;

import android.app.Activity;

import net.mivonor.styledo.glb.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the program here (README): the local shop server on loopback, then StartActivity under
 * Robolectric through the splash and the preload to MainActivity; prints the screen's texts and
 * saves its screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        ShopServer server = ShopServer.startServer();
        try {
            AppHost host = new AppHost();
            Activity main = host.start(MainActivity.class);
            host.idle(3000);
            System.out.println("== Screen texts:");
            for (String text : AppHost.texts(main)) {
                System.out.println(text);
            }
            File png = new File("target/start.png");
            AppHost.screenshot(main, png);
            System.out.println("== Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}

package shop;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * The push broker here: Debian's mosquitto, run as a process on a loopback port. The push API
 * (PushRoutes) hands this host and port to the app's MQTT agent and publishes its messages there.
 */
public class Broker {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18932;

    private final Process process;

    private Broker(Process process) {
        this.process = process;
    }

    /** Starts mosquitto on PORT and waits until it accepts connections. */
    public static Broker start() throws IOException, InterruptedException {
        String command = new File("/usr/sbin/mosquitto").isFile() ? "/usr/sbin/mosquitto" : "mosquitto";
        Process process = new ProcessBuilder(command, "-p", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket(HOST, PORT)) {
                return new Broker(process);
            } catch (IOException notYet) {
                if (!process.isAlive()) {
                    throw new IOException("mosquitto did not start (exit " + process.exitValue() + ")");
                }
                Thread.sleep(50);
            }
        }
        process.destroy();
        throw new IOException("mosquitto does not listen on " + PORT);
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}

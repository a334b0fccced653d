package GalteMex.hardware;

/**
 * Processor facts of the device.
 */
public class SH_CPU {

    /**
     * Number of processor cores available to the app.
     */
    public static int getCoresCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}

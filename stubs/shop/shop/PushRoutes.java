package shop;

/** The local shop server's endpoints for the push API: register, deregister, MQTT subscribe, messages, read. */
final class PushRoutes {

    private PushRoutes() {
    }

    static void register(ShopServer shop) {
    }
}

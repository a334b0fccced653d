package shop;

/** The local shop server's endpoints for the order page's pay link and payment results. */
final class PayRoutes {

    private PayRoutes() {
    }

    static void register(ShopServer shop) {
    }
}

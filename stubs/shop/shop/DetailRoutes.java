package shop;

/** The local shop server's endpoints for product detail, options, stock check, cart, likes, wish list, cart and order pages. */
final class DetailRoutes {

    private DetailRoutes() {
    }

    static void register(ShopServer shop) {
    }
}

package shop;

/** The local shop server's endpoints for categories, brand shops, new products, time sale, events, search, user info, shipping. */
final class BrowseRoutes {

    private BrowseRoutes() {
    }

    static void register(ShopServer shop) {
    }
}

package shop;

/** The local shop server's endpoints for style talk and review uploads, posts, details, comments and collections. */
final class TalkRoutes {

    private TalkRoutes() {
    }

    static void register(ShopServer shop) {
    }
}

package shop;

/** The local shop server's endpoints for sign-in, member check, sign-up, SMS codes, profile image, password, deregister, push alert settings. */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(ShopServer shop) {
    }
}

package net.mivonor.styledo.glb.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import GalteMex.photoview.photoview.PhotoView;
import GalteMex.verticalviewpager.VerticalViewPager;

import java.util.Arrays;

import net.mivonor.styledo.glb.browser.BrowserCustomActivity;
import net.mivonor.styledo.glb.cart.CartActivity;
import net.mivonor.styledo.glb.common.WebViewActivity;
import net.mivonor.styledo.glb.login.LoginActivity;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.main.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import shop.AppHost;
import shop.OnLocalShop;

/** Product detail (both flows), options, cart, likes and the cart and order pages, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends OnLocalShop {

    private static MainActivity main;

    /** Home, then the product tapped: its detail page. */
    private static ProductDetailActivity openProduct(AppHost host, String name) {
        return openProduct(host, name, null);
    }

    /** The same, signed in first (through the app's sign-in screen) when a user is given. */
    private static ProductDetailActivity openProduct(AppHost host, String name, String user) {
        main = host.start(MainActivity.class);
        if (user != null) {
            host.signIn(main, user, user + "1234");
            host.click(main, "buttonHome");
        }
        return host.openProduct(main, name);
    }

    /** Taps that button of the detail page and waits until its option screen shows the given option. */
    private static ProductOptionActivity openOption(AppHost host, ProductDetailActivity detail, String button, String shown) {
        AppHost.tap(detail, button);
        ProductOptionActivity option = host.follow(ProductOptionActivity.class);
        host.waitUntil(() -> AppHost.texts(option).contains(shown), 10000);
        return option;
    }

    /** A product tapped on the home tab opens with the catalog's name, its (time sale) price and its images. */
    @Test
    public void homeProductOpensItsDetail() {
        AppHost host = new AppHost();
        ProductDetailActivity detail = openProduct(host, "Canvas Sneakers");
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("Ruby Step", "31500", "Time sale 30% off")));
        ImageView main = (ImageView) detail.getNamedComponent("detail_main_image");
        ViewGroup photos = (ViewGroup) detail.getNamedComponent("detail_add_imgs");
        host.waitUntil(() -> main.getDrawable() != null && photos.getChildCount() == 3, 10000);
    }

    /** Add to cart without a chosen option is refused with the template's message, and nothing reaches the server. */
    @Test
    public void optionMustBeChosen() throws Exception {
        AppHost host = new AppHost();
        ProductDetailActivity detail = openProduct(host, "Wool Cardigan", "mina");
        ProductOptionActivity option = openOption(host, detail, "Add to cart", "Grey");
        int before = server.user("mina").getJSONArray("cart").length();
        AppHost.tap(option, "Add to cart");
        host.waitUntil(() -> AppHost.texts(option).contains("Please choose an option."), 10000);
        assertEquals(before, server.user("mina").getJSONArray("cart").length());
    }

    /** Options, quantity and add to cart in the newer flow: a quantity over the stock is refused, the cart and the badge rise. */
    @Test
    public void optionAndQuantityAddToCart() throws Exception {
        AppHost host = new AppHost();
        ProductDetailActivity detail = openProduct(host, "Wool Cardigan", "mina");
        ProductOptionActivity option = openOption(host, detail, "Add to cart", "Grey");
        AppHost.tap(option, "Grey");
        host.idle(600);
        AppHost.tap(option, "+");
        host.idle(600);
        assertTrue(AppHost.texts(option).containsAll(Arrays.asList("2", "136000.00")));
        int before = server.user("mina").getJSONArray("cart").length();
        AppHost.tap(option, "Add to cart");
        host.waitUntil(() -> AppHost.texts(option).contains("Only 1 left of Grey."), 10000);
        assertEquals(before, server.user("mina").getJSONArray("cart").length());
        AppHost.tap(option, "\u786e\u5b9a");
        AppHost.tap(option, "-");
        host.idle(3000);
        AppHost.tap(option, "Add to cart");
        host.waitUntil(option::isFinishing, 10000);
        JSONArray cart = server.user("mina").getJSONArray("cart");
        assertEquals("1032", cart.getJSONObject(cart.length() - 1).getString("stck_no"));
        host.back(detail);
        host.waitUntil(() -> String.valueOf(cart.length()).equals(((TextView) detail.getNamedComponent("productdetail_cart_cnt")).getText().toString()), 10000);
        detail.onBackPressed();
        host.back(main);
        host.waitUntil(() -> String.valueOf(cart.length()).equals(((TextView) main.getNamedComponent("mainHeaderShoppingBasketTextCount")).getText().toString()), 10000);
    }

    /** The quantity of the option popup does not go below 1, nor its total below one item's price. */
    @Test
    public void quantityStaysAtLeastOne() {
        AppHost host = new AppHost();
        ProductDetailActivity detail = openProduct(host, "Wool Cardigan");
        ProductOptionActivity option = openOption(host, detail, "Add to cart", "Grey");
        AppHost.tap(option, "-");
        host.idle(600);
        assertTrue(AppHost.texts(option).toString(), AppHost.texts(option).containsAll(Arrays.asList("1", "68000.00")));
    }

    /** A like from the detail page is kept by the server and counted on the page. */
    @Test
    public void likeIsKeptByServer() throws Exception {
        AppHost host = new AppHost();
        ProductDetailActivity detail = openProduct(host, "Camel Coat", "joon");
        AppHost.tap(detail, "Like");
        host.waitUntil(() -> AppHost.texts(detail).contains("1 likes"), 10000);
        assertTrue(server.user("joon").getJSONObject("likes").has("104"));
    }

    /** A guest's like on the detail page asks to sign in, as in the older detail, and opens the sign-in screen. */
    @Test
    public void guestLikeAsksToSignIn() {
        AppHost host = new AppHost();
        ProductDetailActivity detail = openProduct(host, "Camel Coat");
        AppHost.tap(detail, "Like");
        host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals("Please sign in to like products.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow(LoginActivity.class);
    }

    /** Buy now: options chosen, the order page opens for that one item. */
    @Test
    public void buyNowOpensOrderPage() throws Exception {
        AppHost host = new AppHost();
        ProductDetailActivity detail = openProduct(host, "Leather Boots", "joon");
        ProductOptionActivity option = openOption(host, detail, "Buy now", "240");
        host.idle(3000);
        AppHost.tap(option, "Buy");
        WebViewActivity order = host.follow(WebViewActivity.class);
        String html = page(shadowOf(webView(order)).getLastLoadedUrl());
        assertTrue(html, html.contains("Leather Boots") && html.contains("<td>240</td><td>1</td>"));
    }

    /**
     * The cart page lists what was added and ends its loading; its Buy link opens the order page for
     * those items, whose Alipay link pays (Alipay answers unpaid).
     */
    @Test
    public void cartPageListsItemsAndBuyOpensOrder() throws Exception {
        AppHost host = new AppHost();
        ProductDetailActivity detail = openProduct(host, "Camel Coat", "mina");
        ProductOptionActivity option = openOption(host, detail, "Add to cart", "M");
        host.idle(3000);
        AppHost.tap(option, "Add to cart");
        host.waitUntil(option::isFinishing, 10000);
        host.back(detail);
        AppHost.tap(detail, "Cart");
        CartActivity cart = host.follow(CartActivity.class);
        View loading = loadingBox(cart.getWindow().getDecorView());
        host.waitUntil(() -> !loading.isShown(), 10000);
        WebView web = webView(cart);
        String html = page(shadowOf(web).getLastLoadedUrl());
        assertTrue(html, html.contains("<td>Camel Coat</td><td>M</td><td>1</td>"));
        String buy = html.replaceAll("(?s).*<a id=\"buy\" href=\"([^\"]*)\".*", "$1");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, buy);
        WebView orderWeb = webView(host.follow(WebViewActivity.class));
        String order = page(shadowOf(orderWeb).getLastLoadedUrl());
        assertTrue(order, order.contains("<h1>Order</h1>") && order.contains("<td>Camel Coat</td><td>M</td><td>1</td>"));
        String pay = order.replaceAll("(?s).*<a id=\"alipay\" href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
        shadowOf(orderWeb).getWebViewClient().shouldOverrideUrlLoading(orderWeb, pay);
        host.waitUntil(() -> shadowOf(orderWeb).getLastLoadedUrl().contains("resultStatus=6001"), 10000);
        assertTrue(page(shadowOf(orderWeb).getLastLoadedUrl()).contains("is not paid"));
    }

    /** The older flow: a related product listed on the newer detail page opens in the older detail. */
    private static DetailActivity openRelated(AppHost host, String product, String related, String user) {
        ProductDetailActivity detail = openProduct(host, product, user);
        AppHost.tap(detail, related);
        DetailActivity older = host.follow(DetailActivity.class);
        host.waitUntil(() -> AppHost.texts(older).contains(related), 10000);
        return older;
    }

    /** Related products open: from the newer detail into the older pager, and from its related popup on. */
    @Test
    public void relatedProductsOpen() {
        AppHost host = new AppHost();
        DetailActivity older = openRelated(host, "Leather Boots", "Canvas Sneakers", null);
        host.waitUntil(() -> AppHost.texts(older).contains("31500"), 10000);
        host.idle(3000);
        AppHost.tap(older, "Related");
        RelatedActivity related = host.follow(RelatedActivity.class);
        host.waitUntil(() -> AppHost.texts(related).contains("Leather Boots"), 10000);
        AppHost.tap(related, "Leather Boots");
        DetailActivity next = host.follow(DetailActivity.class);
        host.waitUntil(() -> AppHost.texts(next).contains("129000"), 10000);
    }

    /** Liking in the older detail asks a guest to sign in; a signed-in like is kept by the server and counted on the button. */
    @Test
    public void olderLikeNeedsSignInAndIsKept() throws Exception {
        AppHost host = new AppHost();
        DetailActivity older = openRelated(host, "Leather Boots", "Canvas Sneakers", null);
        host.waitUntil(() -> AppHost.texts(older).contains("31500"), 10000);
        Button like = (Button) older.getNamedComponent("detail_btn_like");
        like.performClick();
        host.idle(300);
        assertEquals("Please sign in to like products.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = host.follow(LoginActivity.class);
        ((EditText) login.getNamedComponent("login_input_id")).setText("mina");
        ((EditText) login.getNamedComponent("login_input_password")).setText("mina1234");
        host.click(login, "login_button");
        host.waitUntil(login::isFinishing, 10000);
        host.back(older);
        host.idle(3000);
        like.performClick();
        host.waitUntil(() -> server.user("mina").optJSONObject("likes") != null && server.user("mina").optJSONObject("likes").has("105"), 10000);
        host.waitUntil(() -> "1".equals(like.getText().toString()), 10000);
    }

    /** Buying in the older flow opens the order page for the chosen item. */
    @Test
    public void olderBuyOpensOrderPage() throws Exception {
        AppHost host = new AppHost();
        DetailActivity older = openRelated(host, "Leather Boots", "Canvas Sneakers", "joon");
        host.waitUntil(() -> AppHost.texts(older).contains("31500"), 10000);
        AppHost.tap(older, "Buy");
        DetailPutCartActivity putCart = host.follow(DetailPutCartActivity.class);
        host.waitUntil(() -> AppHost.texts(putCart).contains("240"), 10000);
        AppHost.tap(putCart, "240");
        host.idle(3000);
        AppHost.tap(putCart, "Buy");
        BrowserCustomActivity order = host.follow(BrowserCustomActivity.class);
        String html = page(shadowOf(webView(order)).getLastLoadedUrl());
        assertTrue(html, html.contains("<td>Canvas Sneakers</td><td>240</td><td>1</td><td>31500</td>"));
    }

    /** The older flow's option popup: a sold-out size can't be chosen, a size in stock goes to the cart and the badge. */
    @Test
    public void olderFlowRefusesSoldOutAndAddsToCart() throws Exception {
        AppHost host = new AppHost();
        DetailActivity older = openRelated(host, "Leather Boots", "Canvas Sneakers", "joon");
        host.waitUntil(() -> AppHost.texts(older).contains("31500"), 10000);
        AppHost.tap(older, "Add to cart");
        DetailPutCartActivity putCart = host.follow(DetailPutCartActivity.class);
        host.waitUntil(() -> AppHost.texts(putCart).contains("240"), 10000);
        assertFalse(find(putCart.getWindow().getDecorView(), "250\n(\u552e\u7f44)").isEnabled());
        AppHost.tap(putCart, "240");
        host.idle(3000);
        AppHost.tap(putCart, "Add to cart");
        host.waitUntil(putCart::isFinishing, 10000);
        JSONArray cart = server.user("joon").getJSONArray("cart");
        assertEquals("1051", cart.getJSONObject(cart.length() - 1).getString("stck_no"));
        host.back(older);
        host.waitUntil(() -> String.valueOf(cart.length()).equals(((TextView) older.getNamedComponent("detail_cart_cnt")).getText().toString()), 10000);
    }

    /** An extra photo of the older detail opens the image viewer, which pages (vertically) and zooms on a double tap. */
    @Test
    public void imageViewerPagesAndZooms() {
        AppHost host = new AppHost();
        DetailActivity older = openRelated(host, "Leather Boots", "Canvas Sneakers", null);
        host.waitUntil(() -> AppHost.texts(older).contains("31500"), 10000);
        ViewPager pager = older.findViewById(R.id.detail_pager);
        pager.beginFakeDrag();
        pager.fakeDragBy(-20);
        pager.endFakeDrag();
        host.idle(1000);
        AppHost.tap(older, "More photos");
        ListView photos = find(older.getWindow().getDecorView(), ListView.class);
        host.waitUntil(() -> photos.getAdapter() != null && photos.getAdapter().getCount() > 2, 10000);
        host.waitUntil(() -> scrollTo(photos, 2), 10000);
        View row = photos.getChildAt(2 - photos.getFirstVisiblePosition());
        row.performClick();
        DetailOnlyImageActivity viewer = host.follow(DetailOnlyImageActivity.class);
        VerticalViewPager images = find(viewer.getWindow().getDecorView(), VerticalViewPager.class);
        images.setCurrentItem(3);
        host.idle(1000);
        assertEquals(3, DetailOnlyImageActivity.current_position);
        PhotoView photo = find(images.getChildAt(0), PhotoView.class);
        host.waitUntil(() -> photo.getDrawable() != null, 10000);
        long t = android.os.SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 80}) {
            photo.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        host.idle(1000);
        assertTrue(photo.getScale() > 1.1f);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean scrollTo(ListView list, int position) {
        list.setSelection(position);
        return list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition();
    }

    /** The newer detail's snapshots open in their own screen. */
    @Test
    public void snapshotsOpen() {
        AppHost host = new AppHost();
        ProductDetailActivity detail = openProduct(host, "Camel Coat");
        AppHost.tap(detail, "Snapshots");
        viewerShowsOneImage(host);
    }

    /** The snapshot screen (the image viewer) the app opened shows one image. */
    private static void viewerShowsOneImage(AppHost host) {
        ProductSnapshotActivity snapshots = host.follow(ProductSnapshotActivity.class);
        RecyclerView list = (RecyclerView) snapshots.getComponentWithID("snapshot_list");
        host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10000);
    }

    /** The option popup's photo, tapped, opens in the image viewer. */
    @Test
    public void optionPhotoOpensInViewer() {
        AppHost host = new AppHost();
        ProductDetailActivity detail = openProduct(host, "Wool Cardigan");
        ProductOptionActivity option = openOption(host, detail, "Add to cart", "Grey");
        ((View) option.getComponentWithID("option_image")).performClick();
        viewerShowsOneImage(host);
    }

    /** The box around the screen's loading animation. */
    private static View loadingBox(View view) {
        if (view.getBackground() instanceof AnimationDrawable) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = loadingBox(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView webView(android.app.Activity activity) {
        return find(activity.getWindow().getDecorView(), WebView.class);
    }

    private static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

/*
 * Robolectric tests, run against the local shop server, for the product share sheet, Alipay links
 * inside the order web page, the customer-service chat entry and install tracking. Each test
 * starts the main screen with AppHost and goes on through a product or a BrowserCustomActivity,
 * checking toasts, screen text, started activities, the WebView's last loaded URL and the calls
 * the server records. Apps are made to look installed by adding bare PackageInfo entries, and the
 * Alipay outcome is switched with PayTask.setPaidForTest, which is reset in a finally block.
 */
package net.mivonor.styledo.glb.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;

import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.browser.BrowserCustomActivity;
import net.mivonor.styledo.glb.login.LoginActivity;
import net.mivonor.styledo.glb.main.MainActivity;
import net.mivonor.styledo.glb.otherApp.MechatActivity;
import net.mivonor.styledo.glb.otherApp.MechatConversationActivity;
import net.mivonor.styledo.glb.tracking.TalkingDataTracker;
import net.mivonor.styledo.glb.tracking.Tracker;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shop.AppHost;
import shop.OnLocalShop;
import shop.ShopServer;

/** Share sheet, Alipay payment from the order page, customer-service chat and tracking. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends OnLocalShop {

    /** A phone with that app installed. */
    private static void install(Context context, String packageName) {
        // Only the package name is set; no activities are declared for it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void shareChannelsRunTheirPaths() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        AppHost.tap(host.openProduct(main, "Linen Shirt"), "Share");
        ShareActivity share = host.follow(ShareActivity.class);
        // Waits until the share screen shows the product's title, a sign its data has arrived.
        host.waitUntil(() -> AppHost.texts(share).contains("Share Linen Shirt"), 10000);

        AppHost.tap(share, "Copy link");
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts the mobile web URL of the product, prd_no=101 under the asia path, as the
        // first clip item.
        assertEquals(ShopServer.BASE + "/asia/mw/product/productDetail.do?prd_no=101",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Pauses before the next channel tap; the same pause precedes Moments, Weibo, LINE and
        // Facebook.
        host.idle(600);
        AppHost.tap(share, "WeChat");
        // No app is installed yet, so WeChat shows the install-first toast.
        assertEquals(ComponentManager.getInstance().getServiceLocalizedText(share, R.string.sns_retry_after_install),
                ShadowToast.getTextOfLatestToast());

        for (String app : new String[]{"com.tencent.mm", "com.sina.weibo", "jp.naver.line.android", "com.facebook.katana", "com.tencent.mobileqq"}) {
            install(share, app);
        }
        host.idle(600);
        AppHost.tap(share, "Moments");
        // With com.tencent.mm installed, Moments still shows the "WeChat is not installed." text
        // on the screen.
        host.waitUntil(() -> AppHost.texts(share).contains("WeChat is not installed."), 5000);
        host.idle(600);
        AppHost.tap(share, "Weibo");
        host.waitUntil(() -> AppHost.texts(share).contains("Weibo is not installed. Install Weibo to share."), 5000);
        host.idle(600);
        AppHost.tap(share, "LINE");
        // LINE reports through a toast rather than screen text.
        assertEquals("LINE is not installed.", ShadowToast.getTextOfLatestToast());
        host.idle(600);
        AppHost.tap(share, "Facebook");
        // Facebook's channel starts the SDK's FacebookActivity.
        assertEquals("com.facebook.FacebookActivity", shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        AppHost.tap(share, "QQ");
        // The QQ channel closes the share screen.
        assertTrue(share.isFinishing());
    }

    /** The order page's Alipay link, tapped in the page: PayTask answers unpaid unless the test sets it paid. */
    @Test
    public void alipayFromOrderPageReturnsResultToPage() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.signIn(main, "mina", "mina1234");
        // as the detail's Buy opens the order page (DetailRequest.optionCheck)
        main.startActivity(new Intent(main, BrowserCustomActivity.class).putExtra("type", "buy").putExtra("webViewUrl",
                ShopServer.BASE + "/asia/mw/order/placeOrder.do?orderMakeType=10&prdNo=101&stckNo=1011&cnt=1"));
        BrowserCustomActivity order = host.follow(BrowserCustomActivity.class);
        WebView webView = order.getWebView();
        // Searches the HTML of the loaded order page for the href of the element with id "alipay".
        Matcher link = Pattern.compile("id=\"alipay\" href=\"([^\"]+)\"").matcher(page(shadowOf(webView).getLastLoadedUrl()));
        assertTrue(link.find());
        // The href is HTML-escaped, so "&amp;" is turned back into "&" before the link is used as
        // a URL.
        String payLink = link.group(1).replace("&amp;", "&");

        // Calls the page's WebViewClient directly, as a tap on the link inside the page would.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, payLink);
        host.waitUntil(() -> shadowOf(webView).getLastLoadedUrl().contains("resultStatus="), 5000);
        // Unpaid, the page is reloaded with resultStatus=6001 and shows that the order is not
        // paid.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("resultStatus=6001"));
        assertTrue(page(shadowOf(webView).getLastLoadedUrl()).contains("is not paid"));

        // From here PayTask answers paid; the finally block switches it back for other tests.
        PayTask.setPaidForTest(true);
        try {
            host.idle(3100);
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, payLink);
            host.waitUntil(() -> shadowOf(webView).getLastLoadedUrl().contains("resultStatus=9000"), 5000);
            String paid = page(shadowOf(webView).getLastLoadedUrl());
            // Paid, the page reloads with resultStatus=9000 and shows the order as paid and
            // preparing.
            assertTrue(paid.contains("is paid.") && paid.contains("Preparing"));
        } finally {
            PayTask.setPaidForTest(false);
        }
    }

    /** A pay link without a return_url is refused before Alipay is asked, and the page stays where it was. */
    @Test
    public void alipayWithoutReturnUrlIsRefused() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        main.startActivity(new Intent(main, BrowserCustomActivity.class).putExtra("type", "cart"));
        BrowserCustomActivity order = host.follow(BrowserCustomActivity.class);
        WebView webView = order.getWebView();
        // Remembers the shown URL to prove the refused link does not navigate.
        String shown = shadowOf(webView).getLastLoadedUrl();
        // The link has an order number and a fee but no return_url.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "styledo://payment/alipay?out_trade_no=9001&total_fee=100");
        host.idle(500);
        // The refusal shows the library's invalid-request text as a toast.
        assertEquals(order.getString(net.mivonor.R.string.alipay_err_invalid_request), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, shadowOf(webView).getLastLoadedUrl());
    }

    /** The chat screen opens on the Mechat stand-in (no agent online) and sends the first message offline. */
    @Test
    public void customerServiceChatSendsFirstMessage() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.signIn(main, "mina", "mina1234");
        host.click(main, "buttonHome");
        AppHost.tap(host.openProduct(main, "Linen Shirt"), "Ask us");
        host.follow(MechatActivity.class);
        // The product's "Ask us" opens MechatActivity, which goes on to the conversation screen.
        MechatConversationActivity chat = host.follow(MechatConversationActivity.class);
        // Waits up to 15000 for the first message naming product 101 to appear in the
        // conversation.
        host.waitUntil(() -> AppHost.texts(chat).contains("I have a question about product 101."), 15000);
    }

    /** A guest's "Ask us" closes the chat screen and opens the sign-in screen. */
    @Test
    public void guestAskingUsIsAskedToSignIn() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        AppHost.tap(host.openProduct(main, "Linen Shirt"), "Ask us");
        MechatActivity mechat = host.follow(MechatActivity.class);
        // Without a member signed in, the chat screen opens the sign-in screen and finishes
        // itself.
        host.follow(LoginActivity.class);
        assertTrue(mechat.isFinishing());
    }

    /** Tracking goes to TalkingData outside Korea; an install referrer broadcast reaches the shop's install tracking. */
    @Test
    public void installReferrerIsRecorded() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        assertTrue(Tracker.trackingProvider instanceof TalkingDataTracker);
        // The referrer is URL-encoded: "%3D" is "=", so it decodes to utm_source=kakaotalklink.
        main.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dkakaotalklink"));
        // Copies server.tracked into a new list on each check, so the stream reads a snapshot
        // rather than the list itself.
        host.waitUntil(() -> new ArrayList<>(server.tracked).stream().anyMatch(call ->
                "/channel/install".equals(call.optString("path")) && "kakaotalklink".equals(call.optString("utm_source"))), 10000);
    }
}

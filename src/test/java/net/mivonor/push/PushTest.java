/*
 * Exercises push delivery end to end on the local shop server from OnLocalShop and an MQTT broker
 * started once for the class. Tests start the app through AppHost, send a message through
 * PushRoutes, wait for the notification the app posts, and follow the activities it opens. The
 * MQTT tests first wait for the agent service to connect, and the polling test switches the
 * preload to polling before start. The app-link tests open a VIEW intent as another app would and
 * follow GateWayActivity, StartActivity and MainActivity to the target screen. The last test turns
 * push off and on in the settings and checks the server's device record.
 */
package net.mivonor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import net.mivonor.push.mqtt.AgentService;
import net.mivonor.styledo.glb.StartActivity;
import net.mivonor.styledo.glb.detail.ProductDetailActivity;
import net.mivonor.styledo.glb.gateway.GateWayActivity;
import net.mivonor.styledo.glb.main.MainActivity;
import net.mivonor.styledo.glb.setting.PushSettingActivity;
import net.mivonor.styledo.glb.setting.SettingActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import shop.AppHost;
import shop.OnLocalShop;
import shop.Broker;
import shop.PushRoutes;
import shop.ShopServer;

/** Push messages (MQTT agent and polling) and app links, from the start, on the local server and mosquitto. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends OnLocalShop {

    private static Broker broker;
    private static PushRoutes push;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = Broker.start();
        // The push routes are attached to the shared shop server, so tests can send messages and
        // read device and message records there.
        push = PushRoutes.of(server);
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.stop();
    }

    private static String deviceId() {
        // The server's device and message records are keyed by this ID.
        return PushManager.getInstance().getDeviceID(RuntimeEnvironment.getApplication());
    }

    /** Waits (running the services the app starts) for the notification of that message. */
    private static Notification notification(AppHost host, String msgId) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        host.waitUntil(() -> {
            // Services the app starts do not run on their own here, so each poll runs them before
            // it looks for the notification.
            host.runStartedServices();
            // The notification is looked up by tag msgId and id msgId.hashCode(), the pair the app
            // is expected to post it under.
            return shadowOf(manager).getNotification(msgId, msgId.hashCode()) != null;
        }, 30000);
        return shadowOf(manager).getNotification(msgId, msgId.hashCode());
    }

    /** Opens a link as another app would: a VIEW intent, resolved by the system to the screen that takes it. */
    private static void openLink(AppHost host, String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // resolveActivity picks the activity whose intent filter accepts the link, so the
        // manifest's filters decide the target instead of the test.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // NEW_TASK is added as it is for a link arriving from outside the app.
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.current().startActivity(view);
    }

    /** Starts the app and waits until its MQTT agent has connected to the broker. */
    private static AppHost startWithAgent() {
        AppHost host = new AppHost();
        host.start(MainActivity.class);
        Context app = RuntimeEnvironment.getApplication();
        host.waitUntil(() -> {
            host.runStartedServices();
            return AgentService.isAgentConnected(app);
        }, 20000);
        // The extra 2 seconds after the connection give the agent time before messages are sent.
        host.idle(2000);
        return host;
    }

    @Test
    public void mqttMessageShowsAndOpensItsScreen() throws Exception {
        AppHost host = startWithAgent();
        // With the agent connected, the server is expected to record this device's push type as
        // mqtt.
        assertEquals("mqtt", push.device(deviceId()).getString("push_type"));

        String msgId = push.send(deviceId(), "Spring sale", "Linen Shirt is back", "styledo://product?prd_no=101");
        Notification notification = notification(host, msgId);
        assertEquals("Spring sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Linen Shirt is back", notification.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent does what a tap on the notification does.
        notification.contentIntent.send();
        host.follow(GateWayActivity.class);
        // Opening the notification is expected to mark the message read on the server.
        host.waitUntil(() -> push.message(msgId).optBoolean("read"), 10000);
        host.follow(StartActivity.class);
        host.follow(MainActivity.class);
        // The chain is expected to end on the product screen named by the message's link, with the
        // link's query as queryString.
        ProductDetailActivity detail = host.follow(ProductDetailActivity.class);
        assertEquals("prd_no=101", detail.getIntent().getStringExtra("queryString"));
    }

    /** A message without a title shows the app's name as the notification title. */
    @Test
    public void untitledMessageShowsAppName() throws Exception {
        AppHost host = startWithAgent();
        // The empty title is what the test checks.
        String msgId = push.send(deviceId(), "", "Linen Shirt is back", "styledo://product?prd_no=101");
        Notification notification = notification(host, msgId);
        assertEquals(RuntimeEnvironment.getApplication().getString(net.mivonor.styledo.glb.R.string.app_name),
                notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void messageWithPictureShowsIt() throws Exception {
        AppHost host = startWithAgent();
        String msgId = push.send(deviceId(), "Lookbook", "Red is back", "styledo://product?prd_no=101", ShopServer.BASE + "/img/red.png");
        Notification notification = notification(host, msgId);
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        // The attached picture is expected as a bitmap 64 pixels wide, loaded from the picture URL
        // sent with the message.
        assertEquals(64, picture.getWidth());
    }

    @Test
    public void eachNotificationOpensItsOwnMessage() throws Exception {
        AppHost host = startWithAgent();
        String older = push.send(deviceId(), "Spring sale", "Linen Shirt is back", "styledo://product?prd_no=101");
        Notification first = notification(host, older);
        String newer = push.send(deviceId(), "Last call", "Linen Shirt sells out", "styledo://product?prd_no=101");
        notification(host, newer);

        // Tapping the older notification after a newer one has arrived must mark only the older
        // message read, so each notification keeps its own message.
        first.contentIntent.send();
        host.follow(GateWayActivity.class);
        host.waitUntil(() -> push.message(older).optBoolean("read"), 10000);
        assertFalse(push.message(newer).optBoolean("read"));
    }

    @Test
    public void polledMessageShows() throws Exception {
        // Alarms fire on their own once scheduled, so polling driven by alarms can run in the
        // test.
        ShadowAlarmManager.setAutoSchedule(true);
        server.preloadAppInfo.put("pushEnablePolling", "true");
        // For this start the app fetches its preload from the server, so the changed appInfo takes
        // effect.
        AppHost.usePreloadFrom(ShopServer.BASE + "/preload");
        AppHost host = new AppHost();
        try {
            host.start(MainActivity.class);
        } finally {
            // pushEnablePolling is removed once the app has started, so later tests get the usual
            // preload.
            server.preloadAppInfo.remove("pushEnablePolling");
        }
        host.waitUntil(() -> push.device(deviceId()) != null, 10000);
        // With polling on, the device is expected to register with push type http.
        assertEquals("http", push.device(deviceId()).getString("push_type"));

        String msgId = push.send(deviceId(), "New arrivals", "Camel Coat in stock", "styledo://product?prd_no=102");
        Notification notification = notification(host, msgId);
        assertEquals("New arrivals", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Camel Coat in stock", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /** Starts the app, opens the link from outside and follows the app to the product screen it opens. */
    private static ProductDetailActivity productOpenedBy(String link) {
        AppHost host = new AppHost();
        host.start(MainActivity.class);
        openLink(host, link);
        host.follow(GateWayActivity.class);
        host.follow(StartActivity.class);
        host.follow(MainActivity.class);
        return host.follow(ProductDetailActivity.class);
    }

    @Test
    public void appLinkOpensProduct() {
        ProductDetailActivity detail = productOpenedBy("styledo://product?prd_no=101");
        assertEquals("prd_no=101", detail.getIntent().getStringExtra("queryString"));
    }

    @Test
    public void kakaoLinkOpensProduct() {
        // The link carries the app link URL-encoded in its scheme parameter, and is expected to
        // open product 102 the same way a direct link does.
        ProductDetailActivity detail = productOpenedBy("kakaoYOUR_KAKAO_APP_KEY://kakaolink?scheme=styledo%3A%2F%2Fproduct%3Fprd_no%3D102");
        assertEquals("prd_no=102", detail.getIntent().getStringExtra("queryString"));
    }

    @Test
    public void unknownAppLinkStaysOnMain() {
        AppHost host = new AppHost();
        host.start(MainActivity.class);
        openLink(host, "styledo://nowhere?x=1");
        host.follow(GateWayActivity.class);
        host.follow(StartActivity.class);
        MainActivity main = host.follow(MainActivity.class);
        host.idle(1000);
        // An app link with an unknown host is expected to start nothing further and to leave
        // MainActivity open.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void pushOffInSettingsDeregistersDevice() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.waitUntil(() -> push.device(deviceId()) != null, 10000);
        ((View) main.getNamedComponent("buttonMyinfo")).performClick();
        // Idling lets the My info tab load before its settings button is clicked.
        host.idle(600);
        ((View) main.getNamedComponent("myinfo_setting_button")).performClick();
        SettingActivity setting = host.follow(SettingActivity.class);
        ((View) setting.getNamedComponent("setting_push_button")).performClick();
        PushSettingActivity pushSetting = host.follow(PushSettingActivity.class);
        View device = (View) pushSetting.getNamedComponent("push_setting_device");
        // The device button shows as selected while push is on.
        assertTrue(device.isSelected());

        device.performClick();
        // Turning it off is expected to deregister the device on the server and to set push_alert
        // to off.
        host.waitUntil(() -> !push.device(deviceId()).optBoolean("registered"), 10000);
        assertEquals("off", push.device(deviceId()).getString("push_alert"));
        assertFalse(device.isSelected());
        // The server is expected to refuse a message to a deregistered device, so send gives null.
        assertNull(push.send(deviceId(), "Sale", "Not for this device", "styledo://product?prd_no=101"));

        host.idle(3000); // the click debounce counts wall-clock time
        device.performClick();
        host.waitUntil(() -> push.device(deviceId()).optBoolean("registered"), 10000);
        // Turning it back on is expected to register the device again with push_alert on.
        assertEquals("on", push.device(deviceId()).getString("push_alert"));
    }
}

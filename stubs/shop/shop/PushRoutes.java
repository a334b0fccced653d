package shop;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The local shop server's endpoints for the push API (appInfo.pushBaseUrl = BASE + "/push"):
 * register, deregister, push alert, push info, MQTT subscribe, the polled message list, message
 * detail and read. Devices and messages are kept in memory. A message sent to an MQTT device is
 * published on the device's topic at the Broker; one for a polling device waits to be fetched.
 */
public final class PushRoutes {

    static final int KEEP_ALIVE_SECONDS = 600;
    private static final Map<ShopServer, PushRoutes> ROUTES = new IdentityHashMap<>();

    /** The devices that ever registered, by device_id. */
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final Map<String, JSONObject> messages = new LinkedHashMap<>();

    private PushRoutes() {
    }

    static void register(ShopServer shop) {
        PushRoutes push = new PushRoutes();
        ROUTES.put(shop, push);
        shop.route("/push/user/register", push::registerDevice);
        shop.route("/push/user/deregister", r -> push.set(r, "registered", false));
        shop.route("/push/user/push_alert", r -> push.set(r, "push_alert", r.param("push_alert")));
        shop.route("/push/user/push_info", push::info);
        shop.route("/push/user/mqtt_subscribe", r -> push.answer(push.brokerInfo(push.device(r))));
        shop.route("/push/user/push_message", push::pollMessages);
        shop.route("/push/detail", push::detail);
        shop.route("/push/read", push::read);
    }

    /** The push API of that server. */
    public static PushRoutes of(ShopServer shop) {
        return ROUTES.get(shop);
    }

    /** The device as the server keeps it (device_id, push_type, push_key, push_alert, registered ...), or null. */
    public synchronized JSONObject device(String deviceId) {
        return devices.get(deviceId);
    }

    public synchronized JSONObject message(String msgId) {
        return messages.get(msgId);
    }

    /**
     * Sends a message to a registered device with push on: published on its MQTT topic, or held
     * for its next poll. Answers the new message's id, or null when the device takes no push.
     */
    public synchronized String send(String deviceId, String title, String text, String link) throws JSONException, MqttException {
        return send(deviceId, title, text, link, null);
    }

    /** The same, with the address of a picture (push_img) for the notification, or null for none. */
    public synchronized String send(String deviceId, String title, String text, String link, String picture) throws JSONException, MqttException {
        JSONObject device = devices.get(deviceId);
        if (device == null || !device.getBoolean("registered") || !"on".equals(device.getString("push_alert"))) {
            return null;
        }
        String msgId = "M" + (messages.size() + 1);
        JSONObject message = new JSONObject().put("msg_id", msgId).put("msg_type", "notice")
                .put("app_id", device.getString("app_id")).put("device_id", deviceId)
                .put("title", title).put("short_msg", text).put("link_url", link).put("push_img", picture)
                .put("delivered", false).put("read", false);
        messages.put(msgId, message);
        if ("mqtt".equals(device.getString("push_type"))) {
            JSONObject payload = new JSONObject().put("msg_id", msgId).put("msg_type", "notice")
                    .put("epoch_time", String.valueOf(System.currentTimeMillis()));
            MqttClient client = new MqttClient("tcp://" + Broker.HOST + ":" + Broker.PORT, "shop-push", new MemoryPersistence());
            client.connect();
            try {
                client.publish(device.getString("topic"), new MqttMessage(payload.toString().getBytes(StandardCharsets.UTF_8)));
            } finally {
                client.disconnect();
                client.close();
            }
            message.put("delivered", true);
        }
        return msgId;
    }

    // ---- endpoints ----

    private JSONObject registerDevice(ShopServer.Request request) throws JSONException {
        String deviceId = request.param("device_id");
        if (deviceId.isEmpty()) {
            return new JSONObject().put("success", false).put("message", "device_id is required");
        }
        JSONObject device;
        synchronized (this) {
            device = devices.get(deviceId);
            if (device == null) {
                device = new JSONObject().put("device_id", deviceId).put("topic", "styledo/device/" + deviceId);
                devices.put(deviceId, device);
            }
        }
        for (String key : new String[]{"app_id", "push_type", "push_key", "push_alert", "user_token", "os", "os_version", "model"}) {
            device.put(key, request.param(key));
        }
        device.put("registered", true);
        return answer(brokerInfo(device));
    }

    /** The device named by the request's device_id; an unknown one is an error answer. */
    private synchronized JSONObject device(ShopServer.Request request) throws JSONException {
        JSONObject device = devices.get(request.param("device_id"));
        if (device == null) {
            throw new IllegalArgumentException("unknown device: " + request.param("device_id"));
        }
        return device;
    }

    /** Sets one field of the request's device and answers it. */
    private synchronized JSONObject set(ShopServer.Request request, String key, Object value) throws JSONException {
        device(request).put(key, value);
        return answer(new JSONObject().put(key, value));
    }

    private JSONObject info(ShopServer.Request request) throws JSONException {
        JSONObject device = devices.get(request.param("device_id"));
        if (device == null) {
            return new JSONObject().put("success", false).put("message", "not registered");
        }
        return answer(new JSONObject().put("push_alert", device.getString("push_alert")));
    }

    private JSONObject brokerInfo(JSONObject device) throws JSONException {
        return new JSONObject().put("hostname", Broker.HOST).put("port", Broker.PORT)
                .put("topic", device.getString("topic")).put("keepAliveSeconds", KEEP_ALIVE_SECONDS);
    }

    /** The messages held for the device and not fetched yet, each once. */
    private synchronized JSONObject pollMessages(ShopServer.Request request) throws JSONException {
        JSONObject device = device(request);
        JSONArray list = new JSONArray();
        for (JSONObject message : messages.values()) {
            if (message.getString("device_id").equals(device.getString("device_id")) && !message.getBoolean("delivered")) {
                message.put("delivered", true);
                list.put(new JSONObject().put("msg_id", message.getString("msg_id")).put("msg_type", message.getString("msg_type")));
            }
        }
        return answer(list);
    }

    /** Detail and read answer under the data root the app reads them from ("result"). */
    private synchronized JSONObject detail(ShopServer.Request request) throws JSONException {
        JSONObject message = messages.get(request.param("msg_id"));
        if (message == null) {
            return new JSONObject().put("result", new JSONObject().put("success", false).put("message", "no such message"));
        }
        JSONObject detail = new JSONObject().put("success", true);
        for (String key : new String[]{"msg_id", "msg_type", "title", "short_msg", "link_url", "push_img"}) {
            detail.put(key, message.opt(key));
        }
        return new JSONObject().put("result", detail);
    }

    private synchronized JSONObject read(ShopServer.Request request) throws JSONException {
        JSONObject message = messages.get(request.param("msg_id"));
        if (message != null) {
            message.put("read", true);
        }
        return new JSONObject().put("result", new JSONObject().put("success", message != null));
    }

    private JSONObject answer(Object data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }
}

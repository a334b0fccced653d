package shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** The local shop server's endpoints for sign-in, member check, sign-up, SMS codes, profile image, password, deregister, push alert settings. */
public final class AccountRoutes {

    /** Per server: the SMS code last sent to each phone, the phones whose code was checked, the uploaded images. */
    private static final class State {
        final Map<String, String> codes = new HashMap<>();
        final Set<String> verifiedPhones = new HashSet<>();
        final Map<String, byte[]> uploads = new HashMap<>();
    }

    private static final Map<ShopServer, State> STATES = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] PUSH_TYPES = {"event", "notice", "order"};

    private AccountRoutes() {
    }

    /** The SMS code the server sent to that phone (what the phone would receive), or null. */
    public static synchronized String smsCode(ShopServer shop, String phone) {
        return state(shop).codes.get(phone);
    }

    private static synchronized State state(ShopServer shop) {
        return STATES.computeIfAbsent(shop, s -> new State());
    }

    static void register(ShopServer shop) {
        State state = state(shop);
        shop.route("/asia/api/login/login.do", r -> login(shop, r));
        shop.route("/asia/api/login/memberCheck.do", r -> memberCheck(shop, r));
        shop.route("/asia/api/login/snsLogin.do", r -> snsLogin(shop, r));
        shop.route("/asia/api/user/sendSmsCode.do", r -> sendSmsCode(state, r));
        shop.route("/asia/api/user/checkSmsCode.do", r -> checkSmsCode(state, r));
        shop.route("/asia/api/user/registUser.do", r -> registUser(shop, state, r));
        shop.route("/asia/api/user/fileUpload.do", r -> fileUpload(shop, state, r));
        shop.route("/asia/api/user/updateProfile.do", r -> updateProfile(shop, r));
        shop.route("/asia/api/user/changePasswd.do", r -> changePasswd(r));
        shop.route("/asia/api/user/deregistUser.do", r -> deregistUser(shop, r));
        shop.route("/asia/api/user/getPushAlert.do", r -> pushAlert(r));
        shop.route("/asia/api/user/setPushAlert.do", r -> setPushAlert(r));
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("SUCCESS", "false").put("result_msg", message);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("SUCCESS", "true");
    }

    private static JSONObject signedIn(ShopServer shop, ShopServer.Request request, JSONObject user) throws JSONException {
        shop.signIn(request, user);
        return ok().put("login_id", user.getString("login_id"))
                .put("user", new JSONObject().put("login_id", user.getString("login_id")).put("name", user.getString("name")));
    }

    private static JSONObject authNeeded() throws JSONException {
        return fail("Please sign in.").put("result_code", "AUTH_NEEDED");
    }

    // ---- sign-in ----

    private static Object login(ShopServer shop, ShopServer.Request request) throws JSONException {
        String loginId = request.param("login_id").trim();
        if (loginId.isEmpty()) {
            return fail("Please enter your ID.");
        }
        if (request.param("passwd").isEmpty()) {
            return fail("Please enter your password.");
        }
        JSONObject user = shop.users.get(loginId);
        if (user == null || !request.param("passwd").equals(user.optString("passwd"))) {
            return fail("The ID or password is incorrect.");
        }
        return signedIn(shop, request, user);
    }

    /** The user who signed up with that social account, or null. */
    private static JSONObject snsUser(ShopServer shop, String authType, String openId) {
        for (JSONObject user : shop.users.values()) {
            if (!authType.isEmpty() && authType.equals(user.optString("auth_type")) && openId.equals(user.optString("open_id"))) {
                return user;
            }
        }
        return null;
    }

    private static Object memberCheck(ShopServer shop, ShopServer.Request request) throws JSONException {
        if (snsUser(shop, request.param("auth_type"), request.param("open_id")) == null) {
            return fail("Not a member yet.");
        }
        return ok();
    }

    /** Signs in the member of that social account, registering one on the first sign-in. */
    private static Object snsLogin(ShopServer shop, ShopServer.Request request) throws JSONException {
        String authType = request.param("auth_type");
        String openId = request.param("open_id");
        if (authType.isEmpty() || openId.isEmpty() || request.param("access_token").isEmpty()) {
            return fail("The social sign-in was not completed.");
        }
        JSONObject user = snsUser(shop, authType, openId);
        if (user == null) {
            user = newUser(shop, authType + "_" + openId, "", authType + " " + openId);
            user.put("auth_type", authType).put("open_id", openId);
        }
        return signedIn(shop, request, user);
    }

    private static JSONObject newUser(ShopServer shop, String loginId, String passwd, String name) throws JSONException {
        JSONObject user = new JSONObject().put("login_id", loginId).put("passwd", passwd).put("name", name)
                .put("prof_img", "").put("cart", new JSONArray());
        shop.users.put(loginId, user);
        return user;
    }

    // ---- sign-up ----

    private static Object sendSmsCode(State state, ShopServer.Request request) throws JSONException {
        String phone = request.param("phone").replaceAll("[^0-9]", "");
        if (phone.length() < 10 || phone.length() > 11) {
            return fail("Please enter a valid phone number.");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (AccountRoutes.class) {
            state.codes.put(phone, code);
            state.verifiedPhones.remove(phone);
        }
        return ok().put("phone", phone);
    }

    private static Object checkSmsCode(State state, ShopServer.Request request) throws JSONException {
        String phone = request.param("phone").replaceAll("[^0-9]", "");
        synchronized (AccountRoutes.class) {
            String code = state.codes.get(phone);
            if (code == null) {
                return fail("Please request a verification code first.");
            }
            if (!code.equals(request.param("certification_number").trim())) {
                return fail("The verification code is incorrect.");
            }
            state.codes.remove(phone);
            state.verifiedPhones.add(phone);
        }
        return ok().put("phone", phone);
    }

    private static Object registUser(ShopServer shop, State state, ShopServer.Request request) throws JSONException {
        String phone = request.param("phone").replaceAll("[^0-9]", "");
        String loginId = request.param("login_id").trim();
        String passwd = request.param("passwd");
        synchronized (AccountRoutes.class) {
            if (!state.verifiedPhones.contains(phone)) {
                return fail("Please verify your phone number first.");
            }
        }
        if (!loginId.matches("[A-Za-z0-9_.@-]{3,40}")) {
            return fail("Please enter an ID of 3 or more letters or digits.");
        }
        if (shop.users.containsKey(loginId)) {
            return fail("This ID is already in use.");
        }
        if (passwd.length() < 6) {
            return fail("Please enter a password of 6 or more characters.");
        }
        JSONObject user = newUser(shop, loginId, passwd, request.param("name").isEmpty() ? loginId : request.param("name"));
        user.put("phone", phone).put("prof_img", request.param("prof_img"));
        if (!request.param("auth_type").isEmpty() && !request.param("open_id").isEmpty()) {
            user.put("auth_type", request.param("auth_type")).put("open_id", request.param("open_id"));
        }
        synchronized (AccountRoutes.class) {
            state.verifiedPhones.remove(phone);
        }
        return signedIn(shop, request, user);
    }

    /** A multipart profile image upload: the "uploadedfile" part must hold an image. */
    private static Object fileUpload(ShopServer shop, State state, ShopServer.Request request) throws JSONException {
        Map<String, byte[]> parts = multipart(request.body);
        byte[] image = parts.get("uploadedfile");
        JSONObject result;
        if (image == null || !isImage(image)) {
            result = new JSONObject().put("uploadFlag", "fail").put("result_msg", "Please choose an image.");
        } else {
            String code = parts.containsKey("code") ? new String(parts.get("code"), StandardCharsets.UTF_8) : "file";
            String url;
            synchronized (AccountRoutes.class) {
                url = ShopServer.BASE + "/upload/" + code + "/" + (state.uploads.size() + 1) + ".jpg";
                state.uploads.put(url, image);
            }
            shop.route(url.substring(ShopServer.BASE.length()), r -> image);
            result = new JSONObject().put("uploadFlag", "success").put("imgUrl", url);
        }
        return new JSONObject().put("resultList", new JSONArray().put(result));
    }

    private static boolean isImage(byte[] data) {
        boolean jpeg = data.length > 3 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8;
        boolean png = data.length > 8 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        return jpeg || png;
    }

    /** The parts of a multipart/form-data body by field name; the boundary is the body's first line. */
    private static Map<String, byte[]> multipart(byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (!text.startsWith("--") || lineEnd < 0) {
            return parts;
        }
        String delimiter = "\r\n" + text.substring(0, lineEnd);
        int start = lineEnd + 2;
        while (true) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int end = text.indexOf(delimiter, start);
            if (headersEnd < 0 || end < 0 || headersEnd > end) {
                break;
            }
            String headers = text.substring(start, headersEnd);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                parts.put(name, text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1));
            }
            start = end + delimiter.length() + 2;
        }
        return parts;
    }

    // ---- the signed-in user's account ----

    private static Object updateProfile(ShopServer shop, ShopServer.Request request) throws JSONException {
        JSONObject user = request.user;
        if (user == null) {
            return authNeeded();
        }
        if (request.param("name").trim().length() < 2) {
            return fail("Please enter your name.");
        }
        user.put("name", request.param("name").trim());
        for (String key : new String[] {"gender", "birth_year", "birth_month", "birth_day", "prof_img"}) {
            if (!request.param(key).isEmpty()) {
                user.put(key, request.param(key));
            }
        }
        return ok();
    }

    private static Object changePasswd(ShopServer.Request request) throws JSONException {
        JSONObject user = request.user;
        if (user == null) {
            return authNeeded();
        }
        if (!request.param("passwd").equals(user.optString("passwd"))) {
            return fail("The current password is incorrect.");
        }
        String newPasswd = request.param("new_passwd");
        if (newPasswd.length() < 6) {
            return fail("Please enter a password of 6 or more characters.");
        }
        if (!newPasswd.equals(request.param("new_passwd_confirm"))) {
            return fail("The new passwords do not match.");
        }
        user.put("passwd", newPasswd);
        return ok();
    }

    private static Object deregistUser(ShopServer shop, ShopServer.Request request) throws JSONException {
        JSONObject user = request.user;
        if (user == null) {
            return authNeeded();
        }
        shop.users.remove(user.getString("login_id"));
        return ok();
    }

    private static JSONObject pushSettings(JSONObject user) throws JSONException {
        JSONObject push = user.optJSONObject("push");
        if (push == null) {
            push = new JSONObject();
            for (String type : PUSH_TYPES) {
                push.put(type, "true");
            }
            user.put("push", push);
        }
        return push;
    }

    private static Object pushAlert(ShopServer.Request request) throws JSONException {
        if (request.user == null) {
            return authNeeded();
        }
        return ok().put("push", new JSONObject(pushSettings(request.user).toString()));
    }

    private static Object setPushAlert(ShopServer.Request request) throws JSONException {
        if (request.user == null) {
            return authNeeded();
        }
        JSONObject push = pushSettings(request.user);
        String type = request.param("type");
        if (!push.has(type)) {
            return fail("Unknown alert type: " + type);
        }
        push.put(type, String.valueOf(Boolean.parseBoolean(request.param("use"))));
        return ok().put("push", new JSONObject(push.toString()));
    }
}

package shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The local shop server's endpoints for the order page's pay link and payment results, and for the
 * share sheet, the product's shared web link and the customer-service chat's user data.
 */
final class PayRoutes {

    private PayRoutes() {
    }

    static void register(ShopServer shop) {
        shop.route("/asia/api/product/shareInfo.do", r -> shareInfo(shop, r.param("prd_no")));
        shop.route("/asia/mw/product/productDetail.do", r -> productPage(shop, r.param("prd_no")));
        shop.route("/asia/mw/order/alipayReturn.do", r -> alipayReturn(shop, r));
        shop.route("/asia/api/user/mechatUserInfo.do", PayRoutes::mechatUserInfo);
    }

    private static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The product's web page, the link every share channel hands on. */
    private static String productLink(String prdNo) {
        return ShopServer.BASE + "/asia/mw/product/productDetail.do?prd_no=" + prdNo;
    }

    /** One entry per channel of the share sheet, keyed <channel>_title/_desc/_linkurl/_scheme/_imageUrl. */
    private static JSONObject shareInfo(ShopServer shop, String prdNo) throws JSONException {
        JSONObject product = shop.product(prdNo);
        if (product == null) {
            return new JSONObject().put("SUCCESS", "false").put("result_msg", "This product is not on sale.");
        }
        JSONObject item = shop.productItem(product);
        String title = item.getString("prd_nm");
        String desc = item.getString("prd_nm") + " by " + item.getString("shop_nm") + ", " + item.getString("price");
        JSONArray list = new JSONArray();
        for (String channel : new String[]{"wechat", "moments", "facebook", "weibo", "kakao", "line", "qq", "copy"}) {
            list.put(new JSONObject().put(channel + "_title", title).put(channel + "_desc", desc)
                    .put(channel + "_linkurl", productLink(prdNo)).put(channel + "_scheme", "")
                    .put(channel + "_imageUrl", item.getString("img_url")));
        }
        return new JSONObject().put("SUCCESS", "true").put("prd_nm", title).put("share_info", list);
    }

    private static String productPage(ShopServer shop, String prdNo) throws JSONException {
        JSONObject product = shop.product(prdNo);
        if (product == null) {
            return "<html><body><p>This product is not on sale.</p></body></html>";
        }
        JSONObject item = shop.productItem(product);
        return "<html><head><title>" + escape(item.getString("prd_nm")) + "</title></head><body><h1>"
                + escape(item.getString("prd_nm")) + "</h1><img src=\"" + item.getString("img_url") + "\"><p>"
                + escape(item.getString("shop_nm")) + "</p><p class=\"price\">" + item.getString("price") + "</p></body></html>";
    }

    /**
     * The order page's pay link: keeps the order as awaiting payment (pending_orders, beside the
     * catalog's orders) and answers the link that hands its order string to the app's Alipay payment.
     * The order page (DetailRoutes.orderPage) puts it after the rows.
     */
    static String alipayLink(ShopServer shop, ShopServer.Request request, JSONArray lines, String total) throws Exception {
        if (!shop.catalog.has("pending_orders")) {
            shop.catalog.put("pending_orders", new JSONArray());
        }
        int ordNo = 9000;
        for (String key : new String[]{"orders", "pending_orders"}) {
            JSONArray orders = shop.catalog.getJSONArray(key);
            for (int i = 0; i < orders.length(); i++) {
                ordNo = Math.max(ordNo, Integer.parseInt(orders.getJSONObject(i).getString("ord_no")));
            }
        }
        String no = String.valueOf(ordNo + 1);
        JSONArray items = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            items.put(new JSONObject().put("prd_no", lines.getJSONObject(i).getString("prd_no")).put("cnt", lines.getJSONObject(i).getInt("cnt")));
        }
        shop.catalog.getJSONArray("pending_orders").put(new JSONObject().put("ord_no", no)
                .put("login_id", request.user.getString("login_id")).put("status", "Awaiting payment").put("items", items));
        String subject = shop.product(lines.getJSONObject(0).getString("prd_no")).getString("prd_nm")
                + (lines.length() > 1 ? " and " + (lines.length() - 1) + " more" : "");
        String orderString = "out_trade_no=" + no + "&subject=" + encode(subject) + "&total_fee=" + total
                + "&return_url=" + encode(ShopServer.BASE + "/asia/mw/order/alipayReturn.do?ord_no=" + no);
        return "<a id=\"alipay\" href=\"styledo://payment/alipay?" + escape(orderString) + "\">Pay with Alipay</a>";
    }

    /** The order with that number: pending (awaiting payment) or placed; null if none. */
    private static JSONObject order(ShopServer shop, String ordNo) throws JSONException {
        for (String key : new String[]{"pending_orders", "orders"}) {
            JSONArray orders = shop.catalog.optJSONArray(key);
            for (int i = 0; orders != null && i < orders.length(); i++) {
                if (orders.getJSONObject(i).getString("ord_no").equals(ordNo)) {
                    return orders.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** A paid order joins the user's orders, to be prepared, with the address of the user's last order. */
    private static void place(ShopServer shop, JSONObject order) throws JSONException {
        JSONArray pending = shop.catalog.getJSONArray("pending_orders");
        for (int i = 0; i < pending.length(); i++) {
            if (pending.getJSONObject(i) == order) {
                pending.remove(i);
                break;
            }
        }
        JSONArray orders = shop.catalog.getJSONArray("orders");
        String addr = "";
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("login_id").equals(order.getString("login_id"))) {
                addr = orders.getJSONObject(i).getString("addr");
            }
        }
        orders.put(order.put("status", "Preparing").put("ord_dt", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()))
                .put("addr", addr).put("invoice_no", ""));
    }

    /**
     * The page the app returns to after Alipay (return_url with resultStatus, memo and result added):
     * the order is paid only when Alipay answered 9000 with a successful result for this order.
     */
    private static String alipayReturn(ShopServer shop, ShopServer.Request request) throws JSONException {
        JSONObject order = order(shop, request.param("ord_no"));
        if (order == null) {
            return "<html><body><h1>Payment</h1><p>No such order.</p></body></html>";
        }
        String result = request.param("result");
        boolean paid = "9000".equals(request.param("resultStatus")) && result.contains("out_trade_no=" + order.getString("ord_no") + "&")
                && result.contains("success=\"true\"");
        if (paid && "Awaiting payment".equals(order.getString("status"))) {
            place(shop, order);
        }
        String ordNo = escape(order.getString("ord_no"));
        return "<html><head><title>Payment</title></head><body><h1>Payment</h1><p class=\"result\">"
                + (paid ? "Order " + ordNo + " is paid." : "Order " + ordNo + " is not paid. " + escape(request.param("memo")))
                + "</p><p class=\"status\">" + escape(order.getString("status")) + "</p></body></html>";
    }

    /** The signed-in user as the customer-service chat reads it (success, user with the birth date parts). */
    private static JSONObject mechatUserInfo(ShopServer.Request request) throws JSONException {
        JSONObject user = request.user;
        if (user == null) {
            return new JSONObject().put("success", false).put("result_msg", "Please sign in.");
        }
        return new JSONObject().put("success", true).put("user", new JSONObject()
                .put("login_id", user.getString("login_id")).put("name", user.getString("name"))
                .put("phone", user.optString("phone")).put("birth_year", user.optString("birth_year"))
                .put("birth_month", user.optString("birth_month")).put("birth_day", user.optString("birth_day")));
    }
}

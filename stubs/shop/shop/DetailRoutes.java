package shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The local shop server's endpoints for product detail, options, stock check, cart, likes, wish list, cart and order pages. */
final class DetailRoutes {

    /** The last like number handed out. */
    private static int likeNo = 7000;

    private DetailRoutes() {
    }

    static void register(ShopServer shop) {
        route(shop, "/asia/api/product/v2/productDetailData.do", r -> new JSONObject().put("product", detail(shop, r, product(shop, r.param("prd_no")))));
        route(shop, "/asia/api/product/prdOptInfo.do", r -> new JSONObject().put("opt_info", options(product(shop, r.param("prd_no")))));
        route(shop, "/asia/api/product/getSubOptList.do", r -> subOptions(product(shop, r.param("prd_no")), r));
        route(shop, "/asia/mw/product/getPrdSelStckInfo.do", r -> stockCheck(product(shop, r.param("prdNo")), r.param("stckNo"), r.param("cnt")));
        route(shop, "/asia/api/order/shopCartAdd.do", r -> putCart(shop, r));
        route(shop, "/asia/api/user/like.do", r -> like(shop, r));
        route(shop, "/asia/api/user/wishListData.do", r -> wishList(shop, r));
        route(shop, "/asia/mw/cart/cartList.do", r -> cartPage(shop, r));
        route(shop, "/asia/mw/order/placeOrder.do", r -> orderPage(shop, r));
    }

    /** A route whose failures (unknown product, bad number) answer as the shop does: SUCCESS false with a message. */
    private static void route(ShopServer shop, String path, ShopServer.Route route) {
        shop.route(path, r -> {
            try {
                return route.answer(r);
            } catch (Failure e) {
                return fail(e.getMessage(), e.code);
            }
        });
    }

    private static final class Failure extends Exception {
        final String code;

        Failure(String message, String code) {
            super(message);
            this.code = code;
        }
    }

    private static JSONObject fail(String message, String code) throws JSONException {
        return new JSONObject().put("SUCCESS", "false").put("result_msg", message).put("result_code", code);
    }

    private static JSONObject product(ShopServer shop, String prdNo) throws Exception {
        JSONObject product = shop.product(prdNo);
        if (product == null) {
            throw new Failure("This product is not on sale.", "DATA_NOT_EXISTS");
        }
        return product;
    }

    private static JSONObject user(ShopServer.Request request) throws Failure {
        if (request.user == null) {
            throw new Failure("Please sign in.", "AUTH_NEEDED");
        }
        return request.user;
    }

    /** The sale price: the time sale's discount when the product is in it. */
    private static int discount(ShopServer shop, JSONObject product) throws JSONException {
        JSONObject sale = shop.catalog.getJSONObject("time_sale");
        JSONArray prdNos = sale.getJSONArray("prd_nos");
        for (int i = 0; i < prdNos.length(); i++) {
            if (prdNos.getString(i).equals(product.getString("prd_no"))) {
                return sale.getInt("discount");
            }
        }
        return 0;
    }

    private static int salePrice(ShopServer shop, JSONObject product) throws JSONException {
        return product.getInt("price") * (100 - discount(shop, product)) / 100;
    }

    private static JSONObject likes(JSONObject user) throws JSONException {
        if (!user.has("likes")) {
            user.put("likes", new JSONObject());
        }
        return user.getJSONObject("likes");
    }

    private static int likeCount(ShopServer shop, String prdNo) throws JSONException {
        int count = 0;
        for (JSONObject user : shop.users.values()) {
            if (likes(user).has(prdNo)) {
                count++;
            }
        }
        return count;
    }

    private static JSONObject detail(ShopServer shop, ShopServer.Request request, JSONObject product) throws JSONException {
        String prdNo = product.getString("prd_no");
        JSONObject item = shop.productItem(product);
        JSONObject brand = shop.shop(product.getString("shop_no"));
        String image = item.getString("img_url");
        int discount = discount(shop, product);
        JSONArray related = new JSONArray();
        JSONArray products = shop.catalog.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject other = products.getJSONObject(i);
            if (!other.getString("prd_no").equals(prdNo) && other.getString("cate_no1").equals(product.getString("cate_no1"))) {
                related.put(shop.productItem(other));
            }
        }
        JSONArray addImgs = new JSONArray();
        for (String img : new String[]{product.getString("img"), "blue", "green"}) {
            addImgs.put(new JSONObject().put("img_type_cd", "01").put("img_url", ShopServer.BASE + "/img/" + img + ".png")
                    .put("width", 600).put("height", 600).put("prd_no", prdNo));
        }
        JSONObject likes = request.user == null ? new JSONObject() : likes(request.user);
        return item.put("brand_nm", brand.getString("shop_nm")).put("brand_desc", brand.getString("shop_desc"))
                .put("prd_desc", product.getString("prd_nm") + " by " + brand.getString("shop_nm"))
                .put("link_url", ShopServer.BASE + "/asia/api/product/v2/productDetailData.do?prd_no=" + prdNo)
                .put("promo", discount > 0 ? "Time sale " + discount + "% off" : "")
                .put("display", "TRUE").put("cart_type", "01").put("shipping_free", "TRUE")
                .put("sel_price", String.valueOf(product.getInt("price")))
                .put("discount_price", String.valueOf(salePrice(shop, product)))
                .put("discount_rate", String.valueOf(discount)).put("discount_date", "")
                .put("like_no", likes.optString(prdNo, "0")).put("like_cnt", String.valueOf(likeCount(shop, prdNo)))
                .put("rel_prd_list", related).put("rel_prd_cnt", String.valueOf(related.length()))
                .put("logo_img", image).put("main_img_url", image).put("rep_img_url", image)
                .put("add_imgs", addImgs)
                .put("snap_shot_img_list", new JSONArray().put(new JSONObject().put("template", "detail_contents_snapshot")
                        .put("img_url", image).put("width", 600).put("height", 600)))
                .put("size_chart_url", "").put("how_to_clean_url", "")
                .put("options", product.getJSONArray("options"));
    }

    /** One option value as the option popups read it; sold out ("02") when it has no stock. */
    private static JSONObject optionValue(JSONObject product, JSONObject option, JSONObject value, int index, String image) throws JSONException {
        return new JSONObject().put("optNm", option.getString("opt_nm")).put("optDtlNm", value.getString("opt_dtl_nm"))
                .put("optNo", String.valueOf(index + 1)).put("stckNo", value.getString("stck_no"))
                .put("prdNo", product.getString("prd_no")).put("stckStatCd", value.getInt("stock") > 0 ? "01" : "02")
                .put("img_url", image);
    }

    private static JSONObject options(JSONObject product) throws JSONException {
        JSONArray options = product.getJSONArray("options");
        JSONArray groups = new JSONArray();
        String image = ShopServer.BASE + "/img/" + product.getString("img") + ".png";
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            JSONArray values = option.getJSONArray("values");
            JSONArray list = new JSONArray();
            for (int k = 0; k < values.length(); k++) {
                list.put(optionValue(product, option, values.getJSONObject(k), k, image));
            }
            groups.put(new JSONObject().put("optDtlList", list).put("use_img_flag", "F"));
        }
        JSONObject first = options.length() == 0 ? new JSONObject() : options.getJSONObject(0).getJSONArray("values").getJSONObject(0);
        return new JSONObject().put("opt_cnt", String.valueOf(options.length())).put("is_mixed_opt", options.length() > 1)
                .put("stck_no", first.optString("stck_no")).put("first_stck", first).put("opt_list", groups);
    }

    /** The values of the option level after the chosen ones (opt_no1..3). */
    private static JSONObject subOptions(JSONObject product, ShopServer.Request request) throws JSONException {
        JSONArray options = product.getJSONArray("options");
        int level = 0;
        while (level < 3 && !request.param("opt_no" + (level + 1)).isEmpty()) {
            level++;
        }
        JSONArray list = new JSONArray();
        if (level < options.length()) {
            JSONObject option = options.getJSONObject(level);
            JSONArray values = option.getJSONArray("values");
            for (int k = 0; k < values.length(); k++) {
                list.put(optionValue(product, option, values.getJSONObject(k), k, ""));
            }
        }
        return new JSONObject().put("opt_list", list);
    }

    private static JSONObject stock(JSONObject product, String stckNo) throws Exception {
        JSONArray options = product.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            JSONArray values = options.getJSONObject(i).getJSONArray("values");
            for (int k = 0; k < values.length(); k++) {
                if (values.getJSONObject(k).getString("stck_no").equals(stckNo)) {
                    return values.getJSONObject(k);
                }
            }
        }
        throw new Failure("Please choose an option.", "DATA_NOT_EXISTS");
    }

    private static int count(String cnt) throws Failure {
        try {
            return Integer.parseInt(cnt);
        } catch (NumberFormatException e) {
            throw new Failure("Please choose a quantity.", "BAD_COUNT");
        }
    }

    private static JSONObject stockCheck(JSONObject product, String stckNo, String cnt) throws Exception {
        JSONObject value = stock(product, stckNo);
        int want = count(cnt);
        if (value.getInt("stock") == 0) {
            throw new Failure(value.getString("opt_dtl_nm") + " is sold out.", "SOLD_OUT");
        }
        if (want < 1 || want > value.getInt("stock")) {
            throw new Failure("Only " + value.getInt("stock") + " left of " + value.getString("opt_dtl_nm") + ".", "NOT_ENOUGH_STOCK");
        }
        return new JSONObject().put("SUCCESS", "true").put("stock", String.valueOf(value.getInt("stock")));
    }

    private static JSONObject putCart(ShopServer shop, ShopServer.Request request) throws Exception {
        JSONObject user = user(request);
        JSONObject product = product(shop, request.param("prd_no"));
        String stckNo = request.param("stck_no");
        stockCheck(product, stckNo, request.param("cnt"));
        JSONArray cart = user.getJSONArray("cart");
        JSONObject line = null;
        for (int i = 0; i < cart.length(); i++) {
            if (cart.getJSONObject(i).getString("stck_no").equals(stckNo)) {
                line = cart.getJSONObject(i);
            }
        }
        int cnt = count(request.param("cnt"));
        if (line == null) {
            cart.put(new JSONObject().put("prd_no", product.getString("prd_no")).put("stck_no", stckNo)
                    .put("opt_dtl_nm", stock(product, stckNo).getString("opt_dtl_nm")).put("cnt", cnt));
        } else {
            stockCheck(product, stckNo, String.valueOf(line.getInt("cnt") + cnt));
            line.put("cnt", line.getInt("cnt") + cnt);
        }
        return new JSONObject().put("SUCCESS", "true").put("cart_cnt", String.valueOf(cart.length()));
    }

    /** type_cd "01" likes, "00" takes the like back; the like is the user's, kept on the server. */
    private static JSONObject like(ShopServer shop, ShopServer.Request request) throws Exception {
        JSONObject likes = likes(user(request));
        String prdNo = product(shop, request.param("prd_no")).getString("prd_no");
        if ("01".equals(request.param("type_cd"))) {
            if (likes.has(prdNo)) {
                return fail("You already like this.", "ALREADY_LIKE").put("result_msg_code", "ALREADY_LIKE").put("like_no", likes.getString(prdNo));
            }
            likes.put(prdNo, String.valueOf(++likeNo));
        } else {
            if (!likes.has(prdNo)) {
                return fail("You do not like this yet.", "DATA_NOT_EXISTS").put("result_msg_code", "DATA_NOT_EXISTS");
            }
            likes.remove(prdNo);
        }
        return new JSONObject().put("SUCCESS", "true").put("like_no", likes.optString(prdNo, "0"))
                .put("like_cnt", String.valueOf(likeCount(shop, prdNo)));
    }

    private static JSONObject wishList(ShopServer shop, ShopServer.Request request) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray names = likes(user(request)).names();
        for (int i = 0; names != null && i < names.length(); i++) {
            list.put(shop.productItem(shop.product(names.getString(i))));
        }
        return new JSONObject().put("SUCCESS", "true").put("list", list);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Rows of a cart or order page, and the total. */
    private static String rows(ShopServer shop, JSONArray lines, StringBuilder page) throws JSONException {
        int total = 0;
        page.append("<table>");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject product = shop.product(line.getString("prd_no"));
            int amount = salePrice(shop, product) * line.getInt("cnt");
            total += amount;
            page.append("<tr><td>").append(escape(product.getString("prd_nm"))).append("</td><td>")
                    .append(escape(line.getString("opt_dtl_nm"))).append("</td><td>").append(line.getInt("cnt"))
                    .append("</td><td>").append(amount).append("</td></tr>");
        }
        page.append("</table><p class=\"total\">Total ").append(total).append("</p>");
        return String.valueOf(total);
    }

    private static String cartPage(ShopServer shop, ShopServer.Request request) throws JSONException {
        StringBuilder page = new StringBuilder("<html><head><title>Cart</title></head><body><h1>Cart</h1>");
        JSONArray cart = shop.cart(request);
        if (request.user == null) {
            page.append("<p>Please sign in to see your cart.</p>");
        } else if (cart.length() == 0) {
            page.append("<p>Your cart is empty.</p>");
        } else {
            rows(shop, cart, page);
            page.append("<a id=\"buy\" href=\"").append(ShopServer.BASE).append("/asia/mw/order/placeOrder.do?orderMakeType=20\">Buy</a>");
        }
        return page.append("</body></html>").toString();
    }

    /** The order page: one product bought at once (orderMakeType 10, prdNo/stckNo/cnt) or the user's cart (20). */
    private static String orderPage(ShopServer shop, ShopServer.Request request) throws Exception {
        StringBuilder page = new StringBuilder("<html><head><title>Order</title></head><body><h1>Order</h1>");
        if (request.user == null) {
            return page.append("<p>Please sign in to order.</p></body></html>").toString();
        }
        JSONArray lines;
        if ("10".equals(request.param("orderMakeType"))) {
            JSONObject product = product(shop, request.param("prdNo"));
            try {
                stockCheck(product, request.param("stckNo"), request.param("cnt"));
            } catch (Failure e) {
                return page.append("<p>").append(escape(e.getMessage())).append("</p></body></html>").toString();
            }
            lines = new JSONArray().put(new JSONObject().put("prd_no", product.getString("prd_no"))
                    .put("opt_dtl_nm", stock(product, request.param("stckNo")).getString("opt_dtl_nm")).put("cnt", count(request.param("cnt"))));
        } else {
            lines = shop.cart(request);
        }
        if (lines.length() == 0) {
            return page.append("<p>Nothing to order.</p></body></html>").toString();
        }
        String total = rows(shop, lines, page);
        return page.append("<p>Deliver to ").append(escape(request.user.getString("name"))).append("</p>")
                .append(PayRoutes.alipayLink(shop, request, lines, total)).append("</body></html>").toString();
    }
}

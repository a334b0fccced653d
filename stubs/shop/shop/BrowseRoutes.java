package shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The local shop server's endpoints for categories, brand shops, new products, time sale, events, search, user info, shipping. */
final class BrowseRoutes {

    /** The time sale ends its catalog "hours" after the server started. */
    private static final long STARTED = System.currentTimeMillis();

    /** Impressions logged, by "impression number:parameters" (a time sale item: "6001:" + its tno). */
    static final Map<String, Integer> IMPRESSIONS = new ConcurrentHashMap<>();

    private BrowseRoutes() {
    }

    static void register(ShopServer shop) {
        shop.route("/asia/api/category/categoryData.do", r -> categoryData(shop, r));
        shop.route("/asia/api/category/productList.do", r -> productList(shop, r, null));
        shop.route("/asia/api/brandshop/shopMainData.do", r -> shopMainData(shop, r));
        shop.route("/asia/api/brandshop/shopProductListData.do", r -> productList(shop, r, r.param("shop_no")));
        shop.route("/asia/api/brandshop/brandStoryData.do", r -> brandStory(shop, r));
        shop.route("/asia/api/brandshop/shopSubscription.do", r -> subscribe(shop, r));
        shop.route("/asia/api/brandshop/newProductData.do", r -> newProducts(shop, r));
        shop.route("/asia/api/timesale/timeSaleData.do", r -> timeSale(shop));
        shop.route("/asia/api/plan/planData.do", r -> planData(shop, r));
        shop.route("/asia/api/search/searchData.do", r -> search(shop, r));
        shop.route("/asia/api/user/userInfoData.do", r -> userInfo(shop, r));
        shop.route("/asia/api/user/myOrderPageInfo.do", r -> orders(shop, r));
        shop.route("/asia/api/user/deliveryDetailData.do", r -> orderDetail(shop, r));
        shop.route("/asia/api/user/preferShopList.do", r -> preferShops(shop, r));
        shop.route("/asia/api/logcollect/impression.do", r -> {
            IMPRESSIONS.merge(r.param("__imp_no") + ":" + r.param("__params"), 1, Integer::sum);
            return new JSONObject().put("SUCCESS", "true");
        });
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("SUCCESS", "false").put("result_msg", message);
    }

    private static JSONObject category(ShopServer shop, String cateNo) throws JSONException {
        JSONArray list = shop.catalog.getJSONArray("categories");
        for (int i = 0; i < list.length(); i++) {
            JSONObject top = list.getJSONObject(i);
            if (top.getString("cate_no").equals(cateNo)) {
                return top;
            }
            JSONArray subs = top.getJSONArray("subs");
            for (int j = 0; j < subs.length(); j++) {
                if (subs.getJSONObject(j).getString("cate_no").equals(cateNo)) {
                    return subs.getJSONObject(j);
                }
            }
        }
        return null;
    }

    private static List<JSONObject> products(ShopServer shop) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray products = shop.catalog.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            list.add(products.getJSONObject(i));
        }
        return list;
    }

    private static JSONArray items(ShopServer shop, List<JSONObject> products) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject product : products) {
            items.put(shop.productItem(product).put("data_type", "product"));
        }
        return items;
    }

    private static boolean given(String value) {
        return value != null && !value.isEmpty() && !value.equals("null");
    }

    /** A category and the sub-categories under it, each with its number of products. */
    private static Object categoryData(ShopServer shop, ShopServer.Request r) throws JSONException {
        JSONObject cate = category(shop, r.param("cate_no"));
        if (cate == null) {
            return fail("No such category.");
        }
        JSONArray subs = new JSONArray();
        JSONArray catalogSubs = cate.optJSONArray("subs");
        for (int i = 0; catalogSubs != null && i < catalogSubs.length(); i++) {
            JSONObject sub = catalogSubs.getJSONObject(i);
            int count = 0;
            for (JSONObject p : products(shop)) {
                count += p.getString("cate_no2").equals(sub.getString("cate_no")) ? 1 : 0;
            }
            subs.put(new JSONObject().put("cate_no", sub.getString("cate_no")).put("cate_nm", sub.getString("cate_nm"))
                    .put("prd_cnt", String.valueOf(count)));
        }
        return new JSONObject().put("cate_no", cate.getString("cate_no")).put("cate_nm", cate.getString("cate_nm"))
                .put("sub_cate_list", subs);
    }

    /**
     * Products filtered by shop, category (cate_no: either level; cate_no1/2/3: that level), price
     * range and keyword, in the order sort_type asks (new, price_asc, price_desc).
     */
    private static List<JSONObject> filter(ShopServer shop, ShopServer.Request r, String shopNo) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        String keyword = r.param("keyword").trim().toLowerCase(Locale.ROOT);
        for (JSONObject p : products(shop)) {
            boolean ok = shopNo == null || p.getString("shop_no").equals(shopNo);
            String cateNo = r.param("cate_no");
            ok &= !given(cateNo) || p.getString("cate_no1").equals(cateNo) || p.getString("cate_no2").equals(cateNo);
            for (int level = 1; level <= 3; level++) {
                String value = r.param("cate_no" + level);
                ok &= !given(value) || value.equals(p.optString("cate_no" + level));
            }
            int price = p.getInt("price");
            ok &= !given(r.param("min_price")) || price >= Integer.parseInt(r.param("min_price"));
            ok &= !given(r.param("max_price")) || price <= Integer.parseInt(r.param("max_price"));
            if (!keyword.isEmpty()) {
                String shopNm = shop.shop(p.getString("shop_no")).getString("shop_nm");
                ok &= (p.getString("prd_nm") + " " + shopNm).toLowerCase(Locale.ROOT).contains(keyword);
            }
            if (ok) {
                list.add(p);
            }
        }
        switch (r.param("sort_type")) {
            case "new":
                list.sort(Comparator.comparing((JSONObject p) -> Integer.parseInt(p.optString("prd_no"))).reversed());
                break;
            case "price_asc":
                list.sort(Comparator.comparing((JSONObject p) -> p.optInt("price")));
                break;
            case "price_desc":
                list.sort(Comparator.comparing((JSONObject p) -> p.optInt("price")).reversed());
                break;
            default:
                break;
        }
        return list;
    }

    private static Object productList(ShopServer shop, ShopServer.Request r, String shopNo) throws JSONException {
        if (shopNo != null && shop.shop(shopNo) == null) {
            return fail("No such shop.");
        }
        List<JSONObject> list = filter(shop, r, shopNo);
        JSONObject answer = new JSONObject().put("prd_cnt", String.valueOf(list.size())).put("prd_list", items(shop, list));
        if (shopNo != null) {
            JSONObject s = shop.shop(shopNo);
            withSubs(shop, answer.put("shop_no", shopNo).put("shop_nm", s.getString("shop_nm")).put("shop_desc", s.getString("shop_desc")), r.user);
        } else {
            JSONObject cate = category(shop, r.param("cate_no"));
            answer.put("cate_nm", cate == null ? "" : cate.getString("cate_nm"));
        }
        return answer;
    }

    /**
     * A shop's top data and its category tree as the category screen reads it: first level
     * (section headers) with an "all" row and the second level under it, each second level with
     * an "all" row of its own.
     */
    private static Object shopMainData(ShopServer shop, ShopServer.Request r) throws JSONException {
        String shopNo = r.param("shop_no");
        JSONObject s = shop.shop(shopNo);
        if (s == null) {
            return fail("No such shop.");
        }
        String all = "全部";
        JSONArray cateList = new JSONArray();
        JSONArray tops = shop.catalog.getJSONArray("categories");
        for (int i = 0; i < tops.length(); i++) {
            JSONObject top = tops.getJSONObject(i);
            JSONArray normals = new JSONArray().put(new JSONObject().put("cateno", "").put("cate_nm", all));
            JSONArray subs = top.getJSONArray("subs");
            for (int j = 0; j < subs.length(); j++) {
                JSONObject sub = subs.getJSONObject(j);
                boolean has = false;
                for (JSONObject p : products(shop)) {
                    has |= p.getString("shop_no").equals(shopNo) && p.getString("cate_no2").equals(sub.getString("cate_no"));
                }
                if (has) {
                    normals.put(new JSONObject().put("cateno", sub.getString("cate_no")).put("cate_nm", sub.getString("cate_nm"))
                            .put("sub_cate_list", new JSONArray().put(new JSONObject().put("cateno", "").put("cate_nm", all))));
                }
            }
            if (normals.length() > 1) {
                cateList.put(new JSONObject().put("cateno", top.getString("cate_no")).put("cate_nm", top.getString("cate_nm"))
                        .put("sub_cate_list", normals));
            }
        }
        int count = filter(shop, r, shopNo).size();
        return new JSONObject().put("shop_no", shopNo).put("shop_nm", s.getString("shop_nm"))
                .put("shop_desc", s.getString("shop_desc")).put("prd_cnt", String.valueOf(count)).put("cate_list", cateList);
    }

    /** The shops the user subscribes to (shop numbers), kept with the user. */
    static JSONArray subscriptions(JSONObject user) throws JSONException {
        if (!user.has("subs")) {
            user.put("subs", new JSONArray());
        }
        return user.getJSONArray("subs");
    }

    /** Where the shop stands in the user's subscriptions, or -1. */
    private static int subscription(JSONObject user, String shopNo) throws JSONException {
        JSONArray subs = subscriptions(user);
        for (int i = 0; i < subs.length(); i++) {
            if (subs.getString(i).equals(shopNo)) {
                return i;
            }
        }
        return -1;
    }

    /** Puts into a shop's JSON (with its shop_no) its subscriber count and whether the user (if any) is one of them (T/F). */
    static JSONObject withSubs(ShopServer shop, JSONObject into, JSONObject user) throws JSONException {
        int count = 0;
        boolean mine = false;
        for (JSONObject u : shop.users.values()) {
            boolean subscribed = subscription(u, into.getString("shop_no")) >= 0;
            count += subscribed ? 1 : 0;
            mine |= subscribed && u == user;
        }
        return into.put("subs_cnt", String.valueOf(count)).put("is_my_subs", mine ? "T" : "F");
    }

    /** Subscribes the signed-in user to the shop (is_my_subs T) or ends it (F); answers the shop's count in shop_subs_bo. */
    private static Object subscribe(ShopServer shop, ShopServer.Request r) throws JSONException {
        if (r.user == null) {
            return authNeeded();
        }
        String shopNo = r.param("shop_no");
        if (shop.shop(shopNo) == null) {
            return fail("No such shop.");
        }
        int at = subscription(r.user, shopNo);
        if (at >= 0) {
            subscriptions(r.user).remove(at);
        }
        if (r.param("is_my_subs").equals("T")) {
            subscriptions(r.user).put(shopNo);
        }
        return new JSONObject().put("SUCCESS", "true").put("shop_subs_bo", withSubs(shop, new JSONObject().put("shop_no", shopNo), r.user));
    }

    private static Object brandStory(ShopServer shop, ShopServer.Request r) throws JSONException {
        JSONObject s = shop.shop(r.param("shop_no"));
        if (s == null) {
            return fail("No such shop.");
        }
        List<JSONObject> list = filter(shop, r, s.getString("shop_no"));
        return new JSONObject().put("shop_no", s.getString("shop_no")).put("shop_nm", s.getString("shop_nm"))
                .put("story", s.getString("story")).put("prd_list", items(shop, list));
    }

    /** The shop's products, newest first, and the other shops recommended beside them. */
    private static Object newProducts(ShopServer shop, ShopServer.Request r) throws JSONException {
        JSONObject s = shop.shop(r.param("shop_no"));
        if (s == null) {
            return fail("No such shop.");
        }
        List<JSONObject> list = filter(shop, r, s.getString("shop_no"));
        list.sort(Comparator.comparing((JSONObject p) -> Integer.parseInt(p.optString("prd_no"))).reversed());
        JSONArray others = new JSONArray();
        JSONArray shops = shop.catalog.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            JSONObject o = shops.getJSONObject(i);
            if (!o.getString("shop_no").equals(s.getString("shop_no"))) {
                others.put(new JSONObject().put("data_type", "shop").put("shop_no", o.getString("shop_no"))
                        .put("shop_nm", o.getString("shop_nm")));
            }
        }
        return new JSONObject().put("shop_no", s.getString("shop_no")).put("shop_nm", s.getString("shop_nm"))
                .put("rec_shop_list", others).put("new_prd_list", items(shop, list));
    }

    private static Object timeSale(ShopServer shop) throws JSONException {
        JSONObject sale = shop.catalog.getJSONObject("time_sale");
        String endDt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT)
                .format(new Date(STARTED + sale.getInt("hours") * 3600000L));
        int discount = sale.getInt("discount");
        JSONArray list = new JSONArray();
        JSONArray prdNos = sale.getJSONArray("prd_nos");
        for (int i = 0; i < prdNos.length(); i++) {
            JSONObject product = shop.product(prdNos.getString(i));
            list.put(shop.productItem(product).put("tno", sale.getString("tno")).put("end_dt", endDt)
                    .put("discount", String.valueOf(discount))
                    .put("sale_price", String.valueOf(product.getInt("price") * (100 - discount) / 100)));
        }
        return new JSONObject().put("timesale_header_data", new JSONObject().put("end_dt", endDt)
                .put("discount", String.valueOf(discount))).put("sale_list", list);
    }

    /** A plan (event): its head, the names of its tabs and each tab's products as a section. */
    private static Object planData(ShopServer shop, ShopServer.Request r) throws JSONException {
        JSONArray plans = shop.catalog.getJSONArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (plan.getString("plan_no").equals(r.param("plan_no"))) {
                JSONArray tabs = plan.getJSONArray("tabs");
                JSONArray names = new JSONArray();
                JSONArray modules = new JSONArray();
                for (int t = 0; t < tabs.length(); t++) {
                    JSONObject tab = tabs.getJSONObject(t);
                    JSONArray prdNos = tab.getJSONArray("prd_nos");
                    List<JSONObject> list = new ArrayList<>();
                    for (int k = 0; k < prdNos.length(); k++) {
                        list.add(shop.product(prdNos.getString(k)));
                    }
                    names.put(tab.getString("tab_nm"));
                    modules.put(new JSONObject().put("group_name", tab.getString("tab_nm")).put("prd_list", items(shop, list)));
                }
                return new JSONObject().put("plan", new JSONObject().put("plan_no", plan.getString("plan_no"))
                        .put("plan_nm", plan.getString("plan_nm")).put("plan_type", "0002"))
                        .put("tab_list", names).put("module_list", modules);
            }
        }
        return fail("No such event.");
    }

    /** Products whose name or shop holds the keyword; the category names serve as suggested words. */
    private static Object search(ShopServer shop, ShopServer.Request r) throws JSONException {
        JSONArray words = new JSONArray();
        JSONArray tops = shop.catalog.getJSONArray("categories");
        for (int i = 0; i < tops.length(); i++) {
            words.put(new JSONObject().put("keyword", tops.getJSONObject(i).getString("cate_nm")));
        }
        JSONObject answer = new JSONObject().put("keyword_list", words);
        if (!r.param("keyword").trim().isEmpty()) {
            List<JSONObject> list = filter(shop, r, null);
            answer.put("prd_cnt", String.valueOf(list.size())).put("prd_list", items(shop, list));
        }
        return answer;
    }

    private static JSONObject authNeeded() throws JSONException {
        return fail("Please sign in.").put("result_code", "AUTH_NEEDED");
    }

    /** The signed-in user's profile and style talks. */
    private static Object userInfo(ShopServer shop, ShopServer.Request r) throws JSONException {
        if (r.user == null) {
            return authNeeded();
        }
        JSONObject user = r.user;
        JSONArray talks = new JSONArray();
        JSONArray all = shop.catalog.getJSONArray("talks");
        for (int i = 0; i < all.length(); i++) {
            JSONObject talk = all.getJSONObject(i);
            if (talk.getString("login_id").equals(user.getString("login_id"))) {
                talks.put(new JSONObject(talk.toString())
                        .put("img_url", shop.productItem(shop.product(talk.getString("prd_no"))).getString("img_url")));
            }
        }
        return new JSONObject().put("SUCCESS", "true").put("user", new JSONObject().put("login_id", user.getString("login_id"))
                .put("name", user.getString("name")).put("talk_cnt", String.valueOf(talks.length())))
                .put("talk_list", talks);
    }

    private static JSONObject order(ShopServer shop, JSONObject order) throws JSONException {
        JSONArray items = new JSONArray();
        int total = 0;
        JSONArray lines = order.getJSONArray("items");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject product = shop.product(line.getString("prd_no"));
            total += product.getInt("price") * line.getInt("cnt");
            items.put(shop.productItem(product).put("cnt", String.valueOf(line.getInt("cnt"))));
        }
        String first = items.getJSONObject(0).getString("prd_nm");
        return new JSONObject().put("ord_no", order.getString("ord_no")).put("ord_dt", order.getString("ord_dt"))
                .put("status", order.getString("status")).put("addr", order.getString("addr"))
                .put("invoice_no", order.getString("invoice_no"))
                .put("title", items.length() > 1 ? first + " +" + (items.length() - 1) : first)
                .put("total_price", String.valueOf(total)).put("item_list", items);
    }

    static List<JSONObject> ordersOf(ShopServer shop, JSONObject user) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray orders = shop.catalog.optJSONArray("orders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("login_id").equals(user.getString("login_id"))) {
                list.add(orders.getJSONObject(i));
            }
        }
        return list;
    }

    private static Object orders(ShopServer shop, ShopServer.Request r) throws JSONException {
        if (r.user == null) {
            return authNeeded();
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : ordersOf(shop, r.user)) {
            list.put(order(shop, o));
        }
        return new JSONObject().put("SUCCESS", "true").put("order_cnt", String.valueOf(list.length())).put("order_list", list);
    }

    private static Object orderDetail(ShopServer shop, ShopServer.Request r) throws JSONException {
        if (r.user == null) {
            return authNeeded();
        }
        for (JSONObject o : ordersOf(shop, r.user)) {
            if (o.getString("ord_no").equals(r.param("ord_no"))) {
                return new JSONObject().put("SUCCESS", "true").put("order", order(shop, o));
            }
        }
        return fail("No such order.");
    }

    /** The shops of the products in the signed-in user's cart. */
    private static Object preferShops(ShopServer shop, ShopServer.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        List<String> seen = new ArrayList<>();
        JSONArray cart = shop.cart(r);
        for (int i = 0; i < cart.length(); i++) {
            JSONObject product = shop.product(cart.getJSONObject(i).optString("prd_no"));
            if (product != null && !seen.contains(product.getString("shop_no"))) {
                seen.add(product.getString("shop_no"));
                list.put(new JSONObject().put("shop_no", product.getString("shop_no")));
            }
        }
        return new JSONObject().put("list", list);
    }
}

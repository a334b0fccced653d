package shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The local shop server's endpoints for style talk and review uploads, posts, details, comments and collections. */
final class TalkRoutes {

    /** The image markers a posted talk's text carries where its pictures go. */
    private static final Pattern IMAGE_MARK = Pattern.compile("<STYLE_TALK_IMG:([^/>]*)/>");

    private TalkRoutes() {
    }

    static void register(ShopServer shop) {
        Map<String, byte[]> images = new LinkedHashMap<>();
        JSONArray reviews = new JSONArray();
        shop.route("/asia/api/styletalk/registTalkImgAjax.do", r -> upload(r, "talk_img_file", images));
        shop.route("/asia/api/postscript/registPostscriptImgAjax.do", r -> upload(r, "postscript_img_file", images));
        shop.route("/asia/api/upload/image.do", r -> images.containsKey(r.param("img_id")) ? images.get(r.param("img_id")) : fail("No such image."));
        shop.route("/asia/api/styletalk/registTalkAjax.do", r -> postTalk(shop, r, images));
        shop.route("/asia/api/styletalk/talkDetail.do", r -> talkDetail(shop, r));
        shop.route("/asia/api/styletalk/registCommentAjax.do", r -> postComment(shop, r));
        shop.route("/asia/api/styletalk/likeTalkAjax.do", r -> like(shop, r));
        shop.route("/asia/api/styletalk/collectionDetail.do", r -> collection(shop, r));
        shop.route("/asia/api/styletalk/talkUserPrdList.do", r -> r.user == null ? signInFirst() : userProducts(shop, r.user));
        shop.route("/asia/api/postscript/registPostscriptAjax.do", r -> postReview(shop, r, images, reviews));
        shop.route("/asia/api/postscript/postscriptList.do", r -> reviewList(shop, reviews, "prd_no", r.param("prd_no")));
        shop.route("/asia/api/postscript/myPostscriptList.do",
                r -> r.user == null ? signInFirst() : reviewList(shop, reviews, "login_id", r.user.getString("login_id")));
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("SUCCESS", "false").put("result_msg", message);
    }

    private static JSONObject signInFirst() throws JSONException {
        return fail("Please sign in.").put("result_code", "AUTH_NEEDED");
    }

    private static String imageUrl(String imgId) {
        return ShopServer.BASE + "/asia/api/upload/image.do?img_id=" + imgId;
    }

    /** A multipart upload: the file of that field is kept and its id handed back. */
    private static JSONObject upload(ShopServer.Request request, String field, Map<String, byte[]> images) throws JSONException {
        if (request.user == null) {
            return signInFirst();
        }
        byte[] file = filePart(request.body, field);
        if (file == null || file.length == 0) {
            return fail("No picture came with the upload.");
        }
        String imgId = "img" + (images.size() + 1);
        images.put(imgId, file);
        return new JSONObject().put("SUCCESS", "true")
                .put("result", new JSONObject().put("img_id", imgId).put("img_url", imageUrl(imgId)));
    }

    /** The bytes of the named file part of a multipart/form-data body (its boundary is its first line). */
    private static byte[] filePart(byte[] body, String field) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (lineEnd < 0) {
            return null;
        }
        String boundary = "\r\n" + text.substring(0, lineEnd);
        int header = text.indexOf("name=\"" + field + "\"");
        if (header < 0) {
            return null;
        }
        int start = text.indexOf("\r\n\r\n", header) + 4;
        int end = text.indexOf(boundary, start);
        return end < start ? null : Arrays.copyOfRange(body, start, end);
    }

    /** A posted talk: its text with the markers of its uploaded pictures; it goes first in the feed. */
    private static Object postTalk(ShopServer shop, ShopServer.Request request, Map<String, byte[]> images) throws JSONException {
        if (request.user == null) {
            return signInFirst();
        }
        String contents = request.param("contents");
        if (contents.isEmpty()) {
            return fail("Please write something or add a picture.");
        }
        JSONArray imgIds = new JSONArray();
        Matcher marks = IMAGE_MARK.matcher(contents);
        while (marks.find()) {
            if (!images.containsKey(marks.group(1))) {
                return fail("A picture of this talk was not uploaded.");
            }
            imgIds.put(marks.group(1));
        }
        JSONArray talks = shop.catalog.getJSONArray("talks");
        int talkNo = 0;
        for (int i = 0; i < talks.length(); i++) {
            talkNo = Math.max(talkNo, Integer.parseInt(talks.getJSONObject(i).getString("talk_no")));
        }
        JSONObject talk = new JSONObject().put("talk_no", String.valueOf(talkNo + 1))
                .put("login_id", request.user.getString("login_id"))
                .put("text", IMAGE_MARK.matcher(contents).replaceAll(" ").trim().replaceAll("\\s+", " "))
                .put("contents", contents).put("img_ids", imgIds).put("comments", new JSONArray());
        String prdNos = request.param("user_prd_nos");
        if (!prdNos.isEmpty()) {
            talk.put("prd_no", prdNos.split(",")[0]).put("user_prd_nos", prdNos);
        }
        if (imgIds.length() > 0) {
            talk.put("img_url", imageUrl(imgIds.getString(0)));
        }
        for (int i = talks.length(); i > 0; i--) {
            talks.put(i, talks.get(i - 1));
        }
        talks.put(0, talk);
        return new JSONObject().put("SUCCESS", "true").put("talk_no", talk.getString("talk_no"));
    }

    /** The products of the user's orders, each once: the products the user's talks may show. */
    private static JSONObject userProducts(ShopServer shop, JSONObject user) throws JSONException {
        JSONArray list = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject order : BrowseRoutes.ordersOf(shop, user)) {
            JSONArray items = order.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                String prdNo = items.getJSONObject(i).getString("prd_no");
                if (!seen.contains(prdNo)) {
                    seen.add(prdNo);
                    list.put(shop.productItem(shop.product(prdNo)));
                }
            }
        }
        return new JSONObject().put("SUCCESS", "true").put("talk_user_prd_list", list);
    }

    private static JSONObject talk(ShopServer shop, String talkNo) throws JSONException {
        JSONArray talks = shop.catalog.getJSONArray("talks");
        for (int i = 0; i < talks.length(); i++) {
            if (talks.getJSONObject(i).getString("talk_no").equals(talkNo)) {
                return talks.getJSONObject(i);
            }
        }
        return null;
    }

    /** A talk as the lists show it: its first picture, else its product's. */
    private static JSONObject talkItem(ShopServer shop, JSONObject talk) throws JSONException {
        JSONObject item = new JSONObject().put("talk_no", talk.getString("talk_no"))
                .put("login_id", talk.getString("login_id")).put("text", talk.getString("text"));
        if (talk.has("img_url")) {
            item.put("img_url", talk.getString("img_url"));
        } else if (talk.has("prd_no")) {
            item.put("img_url", shop.productItem(shop.product(talk.getString("prd_no"))).getString("img_url"));
        }
        return item;
    }

    /** A talk's detail: its text and pictures in the order written, its comments and its collection. */
    private static JSONObject talkDetail(ShopServer shop, ShopServer.Request request) throws JSONException {
        JSONObject talk = talk(shop, request.param("talk_no"));
        if (talk == null) {
            return fail("This talk was deleted.");
        }
        JSONArray blocks = new JSONArray();
        String contents = talk.optString("contents", talk.getString("text"));
        Matcher marks = IMAGE_MARK.matcher(contents);
        int from = 0;
        while (marks.find()) {
            addText(blocks, contents.substring(from, marks.start()));
            blocks.put(new JSONObject().put("text", "").put("img_url", imageUrl(marks.group(1))));
            from = marks.end();
        }
        addText(blocks, contents.substring(from));
        if (!talk.has("img_ids") && talk.has("prd_no")) {
            blocks.put(new JSONObject().put("text", "").put("img_url", talkItem(shop, talk).getString("img_url")));
        }
        JSONObject detail = counts(talk, talkItem(shop, talk)).put("collection_no", talk.optString("collection_no"))
                .put("collection_title", collectionTitle(shop, talk.optString("collection_no")))
                .put("is_my_like", request.user != null && likes(talk).has(request.user.getString("login_id")) ? "Y" : "N");
        return new JSONObject().put("SUCCESS", "true").put("talk_detail", detail).put("blocks", blocks)
                .put("comment_list", comments(talk));
    }

    private static void addText(JSONArray blocks, String text) throws JSONException {
        if (!text.trim().isEmpty()) {
            blocks.put(new JSONObject().put("text", text.trim()).put("img_url", ""));
        }
    }

    private static JSONArray comments(JSONObject talk) throws JSONException {
        return (JSONArray) kept(talk, "comments", new JSONArray());
    }

    /** What the talk keeps under that key, made empty the first time. */
    private static Object kept(JSONObject talk, String key, Object empty) throws JSONException {
        if (!talk.has(key)) {
            talk.put(key, empty);
        }
        return talk.get(key);
    }

    /** The users who like the talk (their ids as keys). */
    private static JSONObject likes(JSONObject talk) throws JSONException {
        return (JSONObject) kept(talk, "likes", new JSONObject());
    }

    /** The talk's like and comment counts, put into the item that shows it. */
    static JSONObject counts(JSONObject talk, JSONObject item) throws JSONException {
        return item.put("like_cnt", String.valueOf(likes(talk).length())).put("comment_cnt", String.valueOf(comments(talk).length()));
    }

    /** The signed-in user likes the talk, or takes the like back if they liked it. */
    private static JSONObject like(ShopServer shop, ShopServer.Request request) throws JSONException {
        JSONObject talk = talk(shop, request.param("talk_no"));
        JSONObject refused = refusal(request, talk);
        if (refused != null) {
            return refused;
        }
        String loginId = request.user.getString("login_id");
        boolean liked = likes(talk).remove(loginId) == null;
        if (liked) {
            likes(talk).put(loginId, true);
        }
        return counts(talk, new JSONObject().put("SUCCESS", "true").put("is_my_like", liked ? "Y" : "N"));
    }

    /** Why the request can't act on the talk: not signed in, or no such talk; null if it can. */
    private static JSONObject refusal(ShopServer.Request request, JSONObject talk) throws JSONException {
        return request.user == null ? signInFirst() : talk == null ? fail("This talk was deleted.") : null;
    }

    private static JSONObject postComment(ShopServer shop, ShopServer.Request request) throws JSONException {
        JSONObject talk = talk(shop, request.param("talk_no"));
        JSONObject refused = refusal(request, talk);
        if (refused != null) {
            return refused;
        }
        if (request.param("comment").trim().isEmpty()) {
            return fail("Please write a comment.");
        }
        comments(talk).put(new JSONObject().put("login_id", request.user.getString("login_id")).put("comment", request.param("comment").trim()));
        return new JSONObject().put("SUCCESS", "true").put("comment_cnt", String.valueOf(comments(talk).length()));
    }

    private static String collectionTitle(ShopServer shop, String collectionNo) throws JSONException {
        JSONArray collections = shop.catalog.getJSONArray("collections");
        for (int i = 0; i < collections.length(); i++) {
            if (collections.getJSONObject(i).getString("collection_no").equals(collectionNo)) {
                return collections.getJSONObject(i).getString("title");
            }
        }
        return "";
    }

    /** A collection: its title and its talks. */
    private static JSONObject collection(ShopServer shop, ShopServer.Request request) throws JSONException {
        String collectionNo = request.param("collection_no");
        String title = collectionTitle(shop, collectionNo);
        if (title.isEmpty()) {
            return fail("This collection is closed.");
        }
        JSONArray talks = shop.catalog.getJSONArray("talks");
        JSONArray list = new JSONArray();
        for (int i = 0; i < talks.length(); i++) {
            if (collectionNo.equals(talks.getJSONObject(i).optString("collection_no"))) {
                list.put(talkItem(shop, talks.getJSONObject(i)));
            }
        }
        return new JSONObject().put("SUCCESS", "true").put("collection_no", collectionNo).put("title", title).put("talk_list", list);
    }

    private static JSONObject postReview(ShopServer shop, ShopServer.Request request, Map<String, byte[]> images, JSONArray reviews) throws JSONException {
        if (request.user == null) {
            return signInFirst();
        }
        JSONObject product = shop.product(request.param("prd_no"));
        if (product == null) {
            return fail("This product is not on sale.");
        }
        int rating = request.param("rating").matches("[1-5]") ? Integer.parseInt(request.param("rating")) : 0;
        if (rating == 0) {
            return fail("Please rate the product.");
        }
        if (request.param("contents").trim().isEmpty()) {
            return fail("Please write your review.");
        }
        JSONArray imgUrls = new JSONArray();
        for (String imgId : request.param("img_ids").split(",")) {
            if (!imgId.isEmpty()) {
                if (!images.containsKey(imgId)) {
                    return fail("A picture of this review was not uploaded.");
                }
                imgUrls.put(imageUrl(imgId));
            }
        }
        reviews.put(new JSONObject().put("postscript_no", String.valueOf(9001 + reviews.length()))
                .put("prd_no", product.getString("prd_no")).put("prd_nm", product.getString("prd_nm"))
                .put("login_id", request.user.getString("login_id")).put("postscript_rating", String.valueOf(rating))
                .put("contents", request.param("contents").trim()).put("img_urls", imgUrls)
                .put("img_url", imgUrls.length() > 0 ? imgUrls.getString(0) : ""));
        return new JSONObject().put("SUCCESS", "true");
    }

    /** The reviews whose key has that value (a product's, or a user's own), newest first. */
    private static JSONObject reviewList(ShopServer shop, JSONArray reviews, String key, String value) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = reviews.length() - 1; i >= 0; i--) {
            if (reviews.getJSONObject(i).getString(key).equals(value)) {
                list.put(reviews.getJSONObject(i));
            }
        }
        JSONObject answer = new JSONObject().put("SUCCESS", "true").put("postscript_list", list);
        JSONObject product = "prd_no".equals(key) ? shop.product(value) : null;
        if (product != null) {
            double sum = 0;
            for (int i = 0; i < list.length(); i++) {
                sum += list.getJSONObject(i).getInt("postscript_rating");
            }
            answer.put("prd_no", value).put("prd_nm", product.getString("prd_nm")).put("postscript_cnt", String.valueOf(list.length()))
                    .put("postscript_rating", String.format(Locale.US, "%.1f", list.length() == 0 ? 0 : sum / list.length()));
        }
        return answer;
    }
}

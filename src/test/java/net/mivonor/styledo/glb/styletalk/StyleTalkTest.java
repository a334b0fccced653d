/*
 * Robolectric tests that drive the Style Talk and review screens against the local shop server,
 * then check both the texts on screen and the JSON the server returns. The helpers stand in for
 * the phone: photosOnDevice fills a media store provider with two picture files, pickFromAlbum and
 * shootWithCamera operate the album screen, and touch dispatches raw finger events. Each test
 * signs in through AppHost, acts on a screen, follows the activities it opens and waits on texts
 * or toasts, so steps must run in screen order. photosOnDevice has to run before any album opens,
 * or the grid has no pictures to pick.
 */
package net.mivonor.styledo.glb.styletalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.main.MainActivity;
import net.mivonor.styledo.glb.review.MyReViewActivity;
import net.mivonor.styledo.glb.review.ReViewActivity;
import net.mivonor.styledo.glb.review.ReViewPostingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import shop.AppHost;
import shop.OnLocalShop;
import shop.ShopServer;

/** Style talk and reviews: posting with album and camera pictures, the empty post, a review, a collection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleTalkTest extends OnLocalShop {

    /** The phone's media store, as the system keeps it: rows of the pictures on the device. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * In-memory table of picture rows, created in onCreate and gone with the provider, so each
         * test that builds the provider starts with an empty table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names are the values of the MediaStore.Images.Media constants used in
            // photosOnDevice, so rows inserted with those keys land in these columns and queries
            // by them find them.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, width INTEGER, height INTEGER, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored: every query, whatever its path, reads the single images table
            // with the caller's projection, selection and sort order.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the caller's URI with the new row id appended; if the insert fails,
            // SQLiteDatabase.insert gives -1 and that is what gets appended.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows, which is enough since the
            // tests only insert and query.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Two photos on the device: files in the camera folder and their media store rows. */
    private static List<File> photosOnDevice() throws Exception {
        // Registering under the "media" authority makes the content resolver route MediaStore URIs
        // such as EXTERNAL_CONTENT_URI to this provider, so it must come before the inserts below.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // Granted up front, so code that checks this permission before reading the pictures finds
        // it already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The public camera folder under Robolectric's external storage; mkdirs creates it because
        // it may not exist yet.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        List<File> photos = new ArrayList<>();
        // Two different fill colours make the two files' bytes differ, so the upload order can be
        // told apart by comparing bytes.
        Color[] colors = {Color.ORANGE, Color.CYAN};
        for (int i = 0; i < 2; i++) {
            // The 400 by 500 size matches the width and height written into the row below.
            BufferedImage image = new BufferedImage(400, 500, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, 400, 500);
            File file = new File(dcim, "IMG_000" + i + ".png");
            ImageIO.write(image, "png", file);
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            row.put(MediaStore.Images.Media.WIDTH, 400);
            row.put(MediaStore.Images.Media.HEIGHT, 500);
            // Photo 1 is stamped 1001 and photo 0 is stamped 1000, so in a newest-first listing
            // IMG_0001 comes before IMG_0000.
            row.put(MediaStore.Images.Media.DATE_TAKEN, 1000L + i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            photos.add(file);
        }
        return photos;
    }

    /** The album opened from the screen: the first count pictures picked, then Done; the result goes back. */
    private static <T extends Activity> void pickFromAlbum(AppHost host, T screen, int count) {
        AlbumActivity album = host.follow(AlbumActivity.class);
        // When the album shows a camera cell it is child 0 (shootWithCamera clicks it there), so
        // pictures start at 1; with the camera cell and count 2 it waits for 3 children and clicks
        // cells 1 and 2.
        int camera = album.includeCameraCheck ? 1 : 0;
        host.waitUntil(() -> album.gridView.getChildCount() >= camera + count, 10000);
        for (int i = camera; i < camera + count; i++) {
            // Cells are clicked in grid order, and that selection order is the order the pictures
            // take on the calling screen.
            named(album.gridView.getChildAt(i), "styletalk_posting_album_item_image").performClick();
        }
        // Gives the album 600 ms to handle the clicks before Done is pressed.
        host.idle(600);
        ((View) album.getComponentWithID("album_header_btn_confirm")).performClick();
        // The album finishing means it has returned its result; only then does back resume the
        // calling screen.
        host.waitUntil(album::isFinishing, 10000);
        host.back(screen);
    }

    /**
     * The album opened from the screen: Camera, the permission allowed, then the phone's camera and
     * crop apps answer, each writing the picture into the file the app hands it.
     */
    private static <T extends Activity> byte[] shootWithCamera(AppHost host, T screen) throws Exception {
        AlbumActivity album = host.follow(AlbumActivity.class);
        host.waitUntil(() -> album.gridView.getChildCount() > 0, 10000);
        named(album.gridView.getChildAt(0), "styletalk_posting_album_btn_camera").performClick();
        // The album asks for a runtime permission before opening the camera; the request must
        // exist before answerPermissionRequest can allow it.
        host.waitUntil(() -> shadowOf(album).getLastRequestedPermission() != null, 10000);
        host.answerPermissionRequest();
        // The app hands the camera app an output URI in EXTRA_OUTPUT; the picture is written
        // there, as a camera app would.
        Intent camera = started(album, MediaStore.ACTION_IMAGE_CAPTURE);
        ByteArrayOutputStream shot = new ByteArrayOutputStream();
        BufferedImage image = new BufferedImage(400, 500, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 400, 500);
        ImageIO.write(image, "png", shot);
        try (OutputStream out = album.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(shot.toByteArray());
        }
        // RESULT_OK with no data, so the album has to read the shot back from the output URI it
        // chose.
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
        // After the camera result the album starts a crop with the captured picture as its data
        // and its own output URI.
        Intent crop = started(album, "com.android.camera.action.CROP");
        try (InputStream in = album.getContentResolver().openInputStream(crop.getData())) {
            // The crop answer copies its input unchanged into the output file, so the final
            // picture holds exactly the shot's bytes.
            Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), in.readAllBytes());
        }
        shadowOf(album).receiveResult(crop, Activity.RESULT_OK, null);
        host.waitUntil(album::isFinishing, 10000);
        host.back(screen);
        // The PNG bytes are returned so the test can compare them with what the server stored.
        return shot.toByteArray();
    }

    /** The next screen of another app that the activity started with that action. */
    private static Intent started(Activity activity, String action) {
        // getNextStartedActivity removes each intent it returns, so intents skipped before the
        // match are dropped and a later call cannot find them.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        // Reached when the queue empties without an intent of that action.
        throw new AssertionError("no " + action + " started");
    }

    /** The view of that template name inside a cell (the activity's own lookup finds the last cell's). */
    private static View named(View view, String name) {
        // Depth-first search that checks the view itself before its children and returns the first
        // match.
        if (view instanceof ComponentView && name.equals(((ComponentView) view).getName())) {
            return view;
        }
        // The instanceof test in the loop condition makes leaf views skip the loop.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = named(((android.view.ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing matches; callers that chain performClick would then throw.
        return null;
    }

    /** A tap on the view (down and up in its middle), as a finger does. */
    private static void touch(View view, float xPart) {
        long now = SystemClock.uptimeMillis();
        // xPart is a fraction of the width, so 0.7 on a 500-pixel-wide view gives x = 350; y is
        // always the vertical middle.
        float x = view.getWidth() * xPart;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, which makes it a tap rather
        // than a move.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Signs in, opens the Style Talk tab, waits until "Write a talk" is on screen and taps it,
     * then returns the posting screen it opened.
     */
    private static StyleTalkPostingActivity openPosting(AppHost host, MainActivity main, String user, String password) throws Exception {
        host.signIn(main, user, password);
        host.click(main, "buttonStyleTalk");
        host.waitUntil(() -> AppHost.texts(main).contains("Write a talk"), 10000);
        AppHost.tap(main, "Write a talk");
        return host.follow(StyleTalkPostingActivity.class);
    }

    private static void write(AppHost host, StyleTalkPostingActivity posting, String text) {
        // Adapter item 1 is the text block; its holder stays null until the row is bound, so the
        // wait must come before any access.
        host.waitUntil(() -> posting.adapter.getItem(1).holder != null, 10000);
        View input = posting.adapter.getItem(1).holder.editText;
        touch(input, 0.5f);
        input.requestFocus();
        posting.adapter.getItem(1).holder.editText.setText(text);
        // Putting the cursor after the text leaves the field as typing would.
        posting.adapter.getItem(1).holder.editText.setSelection(text.length());
    }

    @Test
    public void talkPostedAfterARefusalWithAlbumAndCameraPicturesShowsInTheTabAndItsDetail() throws Exception {
        List<File> photos = photosOnDevice();
        AppHost host = new AppHost();
        MainActivity start = host.start(MainActivity.class);
        StyleTalkPostingActivity posting = openPosting(host, start, "mina", "mina1234");
        // mina's ordered products go with her talk, and the screen names them.
        assertTrue(AppHost.texts(posting).contains("Related products: 3"));
        // Waits for the related product names to load before the first register attempt.
        host.waitUntil(() -> AppHost.texts(posting).contains("Camel Coat"), 10000);
        host.click(posting, "posting_topbar_btn_regist");
        // A post with neither text nor pictures is refused with this toast, and the screen stays
        // open for the steps that follow.
        host.waitUntil(() -> "Please write something or add a picture.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        write(host, posting, "Two colours for a grey day");
        host.click(posting, "posting_topbar_btn_upload_image");
        pickFromAlbum(host, posting, 2);
        host.click(posting, "posting_topbar_btn_upload_image");
        byte[] shot = shootWithCamera(host, posting);
        // Two album pictures plus one camera shot make 3.
        assertEquals(3, posting.getPhotoCnt());
        host.click(posting, "posting_topbar_btn_regist");
        // 20 s, since registering also uploads the three pictures.
        host.waitUntil(posting::isFinishing, 20000);

        MainActivity main = host.back(start);
        host.click(main, "buttonStyleTalk");
        host.waitUntil(() -> AppHost.texts(main).contains("Two colours for a grey day"), 10000);
        AppHost.tap(main, "Two colours for a grey day");
        StyleTalkDetailActivity detail = host.follow(StyleTalkDetailActivity.class);
        host.waitUntil(() -> AppHost.texts(detail).contains("Two colours for a grey day"), 10000);

        // The first entry of the server's talk list is taken to be the talk just posted.
        JSONArray talks = new JSONObject(page(ShopServer.BASE + "/api/styletalk")).getJSONArray("list");
        JSONObject posted = talks.getJSONObject(0);
        assertEquals("Two colours for a grey day", posted.getString("text"));
        // The three related products named on the posting screen are sent as product numbers
        // joined by commas.
        assertEquals("101,105,104", posted.getString("user_prd_nos"));
        JSONObject talk = new JSONObject(page(ShopServer.BASE + "/asia/api/styletalk/talkDetail.do?talk_no=" + posted.getString("talk_no")));
        assertEquals("mina", talk.getJSONObject("talk_detail").getString("login_id"));
        JSONArray blocks = talk.getJSONArray("blocks");
        List<byte[]> held = new ArrayList<>();
        for (int i = 0; i < blocks.length(); i++) {
            String url = blocks.getJSONObject(i).getString("img_url");
            // Text blocks carry an empty img_url and are skipped; each picture block is fetched
            // from the server.
            if (!url.isEmpty()) {
                try (InputStream in = new URL(url).openStream()) {
                    held.add(in.readAllBytes());
                }
            }
        }
        assertEquals(3, held.size());
        // The album lists the newest photo first, so the one taken last was picked first.
        assertArrayEquals(Files.readAllBytes(photos.get(1).toPath()), held.get(0));
        assertArrayEquals(Files.readAllBytes(photos.get(0).toPath()), held.get(1));
        // Equal only because the crop step copied the shot unchanged and the upload kept the bytes
        // as they were.
        assertArrayEquals(shot, held.get(2));
    }

    @Test
    public void postOfOnlySpacesGoesOutEmptyAndTheRefusalIsShown() throws Exception {
        AppHost host = new AppHost();
        StyleTalkPostingActivity posting = openPosting(host, host.start(MainActivity.class), "mina", "mina1234");
        // Four spaces: text that counts as empty once the spaces are trimmed.
        write(host, posting, "    ");
        host.click(posting, "posting_topbar_btn_regist");
        host.waitUntil(() -> "Please write something or add a picture.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The contents sent with the register button hold an empty string rather than the spaces,
        // and the post is refused just as an empty one is.
        assertEquals("", ((java.util.HashMap) ((ComponentView) posting.getNamedComponent("posting_topbar_btn_regist")).getContents()).get("contents"));
        assertFalse(posting.isFinishing());
    }

    @Test
    public void textOnlyTalkOfAUserWithoutOrdersShowsInTheTab() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        StyleTalkPostingActivity posting = openPosting(host, main, "tae", "tae12345");
        // The "&" and "+" have to reach the server and come back intact for the tab to show this
        // exact text.
        write(host, posting, "Just words & tea + toast today");
        host.click(posting, "posting_topbar_btn_regist");
        host.waitUntil(posting::isFinishing, 20000);
        host.back(main);
        host.click(main, "buttonStyleTalk");
        host.waitUntil(() -> AppHost.texts(main).contains("Just words & tea + toast today"), 10000);
    }

    @Test
    public void reviewPostedAfterARefusalShowsInMyReviewsAndTheProductsReviews() throws Exception {
        // Fills the media store so the album opened below has pictures to pick.
        photosOnDevice();
        AppHost host = new AppHost();
        ReViewActivity reviews = openReviews(host, "mina", "mina1234", "Camel Coat");
        host.waitUntil(() -> AppHost.texts(reviews).contains("No reviews yet"), 10000);
        host.click(reviews, "review_write_button");
        ReViewPostingActivity posting = host.follow(ReViewPostingActivity.class);
        host.click(posting, "review_btn_regist");
        // A review without a rating is refused with this toast.
        host.waitUntil(() -> "Please rate the product.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A tap at 0.7 of the rating bar's width; the assertions below expect it to count as 4 of
        // 5.
        touch((View) posting.getNamedComponent("review_posting_rating"), 0.7f);
        host.click(posting, "review_btn_album");
        pickFromAlbum(host, posting, 1);
        ((android.widget.EditText) posting.getNamedComponent("review_input_contents")).setText("Warm and well cut");
        host.click(posting, "review_btn_regist");
        MyReViewActivity mine = host.follow(MyReViewActivity.class);
        host.waitUntil(() -> AppHost.texts(mine).contains("Warm and well cut"), 10000);
        assertTrue(AppHost.texts(mine).contains("Camel Coat"));
        assertTrue(AppHost.texts(mine).contains("4 / 5"));
        JSONObject review = new JSONObject(page(ShopServer.BASE + "/asia/api/postscript/postscriptList.do?prd_no=104")).getJSONArray("postscript_list").getJSONObject(0);
        // The stored review carries a picture address with an img_id parameter.
        assertTrue(review.getString("img_url").contains("img_id="));
        AppHost.tap(mine, "<");
        host.waitUntil(mine::isFinishing, 10000);
        host.back(reviews);
        View list = (View) reviews.getNamedComponent("review_list");
        host.waitUntil(() -> AppHost.texts(list).contains("Warm and well cut"), 10000);
        // One review rated 4 gives an average of 4.0 over a count of 1.
        assertTrue(AppHost.texts(reviews).contains("Average 4.0 / 5 (1)"));
    }

    @Test
    public void reviewWhosePhotosWentUpBeforeARefusalIsPostedAfterOneIsRemoved() throws Exception {
        photosOnDevice();
        AppHost host = new AppHost();
        // joon reviews the Linen Shirt, which the server lists under product 101.
        ReViewActivity reviews = openReviews(host, "joon", "joon1234", "Linen Shirt");
        host.click(reviews, "review_write_button");
        ReViewPostingActivity posting = host.follow(ReViewPostingActivity.class);
        host.click(posting, "review_btn_album");
        pickFromAlbum(host, posting, 2);
        ((android.widget.EditText) posting.getNamedComponent("review_input_contents")).setText("Light and soft");
        host.click(posting, "review_btn_regist");
        // 20 s, since here the pictures go up before the missing rating is reported.
        host.waitUntil(() -> "Please rate the product.".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // Removes one of the two pictures, so only one may reach the server.
        AppHost.tap(posting, "x");
        touch((View) posting.getNamedComponent("review_posting_rating"), 0.7f);
        host.click(posting, "review_btn_regist");
        MyReViewActivity mine = host.follow(MyReViewActivity.class);
        host.waitUntil(() -> AppHost.texts(mine).contains("Light and soft"), 10000);
        JSONObject review = new JSONObject(page(ShopServer.BASE + "/asia/api/postscript/postscriptList.do?prd_no=101")).getJSONArray("postscript_list").getJSONObject(0);
        // Only the picture still on the screen is kept on the review.
        assertEquals(1, review.getJSONArray("img_urls").length());
    }

    @Test
    public void ratingSlidOffTheStarsThenTappedAgainKeepsTheNewRating() throws Exception {
        AppHost host = new AppHost();
        ReViewActivity reviews = openReviews(host, "mina", "mina1234", "Camel Coat");
        host.waitUntil(() -> AppHost.texts(reviews).contains("No reviews yet"), 10000);
        host.click(reviews, "review_write_button");
        ReViewPostingActivity posting = host.follow(ReViewPostingActivity.class);
        View rating = (View) posting.getNamedComponent("review_posting_rating");
        long now = SystemClock.uptimeMillis();
        // off is one and a half widths from the left edge, so the move and the release land past
        // the right end of the stars.
        float y = rating.getHeight() / 2f, off = rating.getWidth() * 1.5f;
        rating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rating.getWidth() * 0.7f, y, 0));
        rating.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, off, y, 0));
        rating.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, off, y, 0));
        // A fresh tap at 0.3 of the width must count even after the earlier gesture ended outside
        // the view.
        touch(rating, 0.3f);
        // The new rating is read from the shared component cache; String.valueOf lets the value
        // match as either a number or a string.
        assertEquals("2", String.valueOf(ComponentManager.getInstance().getCacheData("review_rating")));
    }

    /** Signs in, then opens the reviews of that product from its detail page. */
    private static ReViewActivity openReviews(AppHost host, String user, String password, String product) {
        // Starts its own main screen, so callers need no earlier activity.
        MainActivity main = host.start(MainActivity.class);
        host.signIn(main, user, password);
        host.click(main, "buttonHome");
        // openProduct returns the product's detail screen, where the Reviews text is tapped.
        AppHost.tap(host.openProduct(main, product), "Reviews");
        return host.follow(ReViewActivity.class);
    }

    /** Signs in, then opens the Style Talk tab and the talk of that text. */
    private static StyleTalkDetailActivity openTalk(AppHost host, MainActivity main, String user, String password, String text) {
        host.signIn(main, user, password);
        host.click(main, "buttonStyleTalk");
        host.waitUntil(() -> AppHost.texts(main).contains(text), 10000);
        AppHost.tap(main, text);
        StyleTalkDetailActivity detail = host.follow(StyleTalkDetailActivity.class);
        host.waitUntil(() -> AppHost.texts(detail).contains(text), 10000);
        return detail;
    }

    @Test
    public void commentOnATalkShowsUnderIt() throws Exception {
        AppHost host = new AppHost();
        // The seeded talk with this text is talk 701, which is queried below.
        StyleTalkDetailActivity detail = openTalk(host, host.start(MainActivity.class), "joon", "joon1234", "Linen shirt for a sunny walk");
        View input = (View) detail.getNamedComponent("styletalk_detail_replyView_Input");
        touch(input, 0.5f);
        ((android.widget.EditText) input).setText("Which size do you wear?");
        host.click(detail, "styletalk_detail_reply_send");
        View list = (View) detail.getNamedComponent("styletalk_detail_grid");
        host.waitUntil(() -> AppHost.texts(list).contains("Which size do you wear?"), 10000);
        assertTrue(AppHost.texts(list).contains("joon"));
        // Sending clears the input field.
        assertEquals("", ((android.widget.EditText) input).getText().toString());
        host.click(detail, "styletalk_detail_reply_send");
        // A second send with the field empty is refused with this toast.
        host.waitUntil(() -> "Please write a comment.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        JSONObject talk = new JSONObject(page(ShopServer.BASE + "/asia/api/styletalk/talkDetail.do?talk_no=701"));
        // Only the first comment reached the server; the empty one did not.
        assertEquals(1, talk.getJSONArray("comment_list").length());
    }

    @Test
    public void likeOnATalkCountsInItsDetailAndBackInTheTab() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        StyleTalkDetailActivity detail = openTalk(host, main, "sora", "sora1234", "Boots that survive the rain");
        // The talk starts with no likes, so one click must show exactly Like 1.
        host.waitUntil(() -> AppHost.texts(detail).contains("Like 0"), 10000);
        host.click(detail, "styletalk_detail_btn_like");
        host.waitUntil(() -> AppHost.texts(detail).contains("Like 1"), 10000);
        AppHost.tap(detail, "<");
        host.waitUntil(detail::isFinishing, 10000);
        host.back(main);
        // The tab shows the new count after the detail screen closes.
        host.waitUntil(() -> AppHost.texts(main).contains("Likes 1, comments 0"), 10000);
    }

    @Test
    public void collectionDetailShowsItsTalks() {
        // No sign-in: the talk, its collection link and the collection screen can all be opened
        // while signed out.
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.click(main, "buttonStyleTalk");
        host.waitUntil(() -> AppHost.texts(main).contains("Linen shirt for a sunny walk"), 10000);
        AppHost.tap(main, "Linen shirt for a sunny walk");
        StyleTalkDetailActivity detail = host.follow(StyleTalkDetailActivity.class);
        // The talk's detail names the collection it belongs to, and tapping that name opens the
        // collection.
        host.waitUntil(() -> AppHost.texts(detail).contains("City Walks"), 10000);
        AppHost.tap(detail, "City Walks");
        StyleTalkCollectionDetailActivity collection = host.follow(StyleTalkCollectionDetailActivity.class);
        host.waitUntil(() -> AppHost.texts(collection).containsAll(java.util.Arrays.asList(
                "City Walks", "Linen shirt for a sunny walk", "Boots that survive the rain")), 10000);
    }
}

/*
 * Walks the app's browsing screens on the local shop server as a user would. It finds views by
 * their visible text, climbs to the view that handles the click, taps it and follows the activity
 * that opens. Most tests start MainActivity through AppHost, some sign in first, and some change a
 * server route, the server's user data or static screen state for their case. tap, find, waitFor,
 * place, collect and countdownSeconds are shared helpers, and the asserted texts are the local
 * catalog's names and labels.
 */
package net.mivonor.styledo.glb.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.brand.BrandNewProductActivity;
import net.mivonor.styledo.glb.event.EventActivity;
import net.mivonor.styledo.glb.login.LoginActivity;
import net.mivonor.styledo.glb.main.MainActivity;
import net.mivonor.styledo.glb.search.SearchActivity;
import net.mivonor.styledo.glb.shipping.ShippingDetailActivity;
import net.mivonor.styledo.glb.shipping.ShippingListActivity;
import net.mivonor.styledo.glb.shopmain.BrandStoryActivity;
import net.mivonor.styledo.glb.shopmain.ShopMainActivity;
import net.mivonor.styledo.glb.shopmain.ShopmainCategoryActivity;
import net.mivonor.styledo.glb.timesale.TimeAnimationView;
import net.mivonor.styledo.glb.timesale.TimeSaleActivity;
import net.mivonor.styledo.glb.user.UserInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import shop.AppHost;
import shop.OnLocalShop;
import shop.ShopServer;

/** Browsing from the main screen: categories, brand shops, time sale, events, search, user info, shipping. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends OnLocalShop {

    /** Clicks what shows this text (the last one shown), as a user taps it. */
    private static void tap(AppHost host, Activity activity, String text) {
        // The list is cleared and refilled on each poll, because the views can change between
        // polls.
        List<View> found = new ArrayList<>();
        host.waitUntil(() -> {
            found.clear();
            find(activity.getWindow().getDecorView(), text, found);
            return !found.isEmpty();
        }, 10000);
        // The last match is taken, so when a label shows in several places the last one in
        // depth-first order is tapped.
        View view = found.get(found.size() - 1);
        // A ComponentView takes the tap only if its properties hold an execute, and any other view
        // only if it has a click listener. Otherwise the parent is tried, so tapping a label
        // reaches the row or button around it.
        while (view instanceof ComponentView ? !((ComponentView) view).getProperties().containsKey("execute") : !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        try {
            // Waiting a little over 500 ms of wall-clock time keeps taps in a row from being
            // swallowed as one.
            Thread.sleep(510); // a component takes one click in 500 ms
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        // Idling lets the click's posted work run and any activity it starts be created.
        host.idle(600);
    }

    /**
     * Collects every visible TextView whose text equals the given one, in depth-first order, and
     * keeps searching past a match.
     */
    private static void find(View view, String text, List<View> found) {
        // A hidden view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /**
     * All the texts must show at the same time, in any order.
     */
    private static void waitFor(AppHost host, Activity activity, String... texts) {
        host.waitUntil(() -> AppHost.texts(activity).containsAll(Arrays.asList(texts)), 10000);
    }

    @Test
    public void categoryOpensSubCategoriesAndItsProducts() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        ((View) main.getNamedComponent("buttonCategory")).performClick();
        // Tops is a category on the Category tab, and tapping it is expected to open
        // CategoryMiddleActivity.
        tap(host, main, "Tops");
        CategoryMiddleActivity middle = host.follow(CategoryMiddleActivity.class);
        tap(host, middle, "Shirts");
        CategoryDetailActivity detail = host.follow(CategoryDetailActivity.class);
        waitFor(host, detail, "Linen Shirt", "Striped Tee");
        // The Shirts list is expected to leave out Wool Cardigan, which shows under All Tops
        // below.
        assertFalse(AppHost.texts(detail).contains("Wool Cardigan"));
        // detail is finished and the host is pointed back at middle before the next tap.
        detail.finish();
        host.back(middle);
        tap(host, middle, "All Tops");
        CategoryResultActivity result = host.follow(CategoryResultActivity.class);
        waitFor(host, result, "Linen Shirt", "Striped Tee", "Wool Cardigan");
        // All Tops is expected to list the whole category and nothing from Outer such as Camel
        // Coat.
        assertFalse(AppHost.texts(result).contains("Camel Coat"));
    }

    @Test
    public void brandShopSortsAndFiltersByCategoryAndPrice() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        ((View) main.getNamedComponent("buttonBrandShop")).performClick();
        tap(host, main, "Ruby Step");
        ShopMainActivity shopMain = host.follow(ShopMainActivity.class);
        waitFor(host, shopMain, "Shoes and bags", "Canvas Sneakers", "Leather Boots");
        tap(host, shopMain, "Price high");
        // Price high must place Leather Boots before Canvas Sneakers in the shown texts.
        host.waitUntil(() -> {
            List<String> texts = AppHost.texts(shopMain);
            return texts.indexOf("Leather Boots") >= 0 && texts.indexOf("Leather Boots") < texts.indexOf("Canvas Sneakers");
        }, 10000);
        // Under 50,000 is expected to drop Leather Boots and keep Canvas Sneakers, and All prices
        // brings it back.
        tap(host, shopMain, "Under 50,000");
        host.waitUntil(() -> !AppHost.texts(shopMain).contains("Leather Boots"), 10000);
        assertTrue(AppHost.texts(shopMain).contains("Canvas Sneakers"));
        tap(host, shopMain, "All prices");
        waitFor(host, shopMain, "Leather Boots");

        tap(host, shopMain, "Category");
        ShopmainCategoryActivity category = host.follow(ShopmainCategoryActivity.class);
        waitFor(host, category, "Shoes", "Sneakers", "Boots");
        tap(host, category, "Boots");
        // The extra idle lets the Boots choice settle before the next tap.
        host.idle(600);
        // Tapping 全部 after Boots is expected to close the category screen.
        tap(host, category, "全部");
        assertTrue(category.isFinishing());
        host.back(shopMain);
        // Back on the shop screen, the Boots choice is expected to filter the list: Canvas
        // Sneakers goes, Leather Boots stays, and ShopMainActivity.cate_no2 is 32.
        host.waitUntil(() -> !AppHost.texts(shopMain).contains("Canvas Sneakers"), 10000);
        assertTrue(AppHost.texts(shopMain).contains("Leather Boots"));
        waitFor(host, shopMain, "Boots");
        assertEquals("32", ShopMainActivity.cate_no2);
    }

    @Test
    public void categoryOpenedBelowAnOpenOneIsTheOnlyOneMarkedOpen() {
        // Both statics outlive a single test, so they are reset to 0 before the category screen
        // opens.
        ShopmainCategoryActivity.selected_position = ShopmainCategoryActivity.filter_position = 0;
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        ((View) main.getNamedComponent("buttonBrandShop")).performClick();
        tap(host, main, "Maple Lane");
        ShopMainActivity shopMain = host.follow(ShopMainActivity.class);
        tap(host, shopMain, "Category");
        ShopmainCategoryActivity category = host.follow(ShopmainCategoryActivity.class);
        waitFor(host, category, "Knits", "Coats");
        tap(host, category, "Knits");
        // Opening Coats while Knits is open must leave exactly one arrow selected, not two.
        tap(host, category, "Coats");
        List<View> arrows = new ArrayList<>();
        collect(category.getWindow().getDecorView(), R.id.shopmaincategory_cell_btn_arrow, arrows);
        int open = 0;
        for (View arrow : arrows) {
            open += arrow.isSelected() ? 1 : 0;
        }
        assertEquals(1, open);
    }

    private static void collect(View view, int id, List<View> found) {
        // Unlike find, collect matches by id and ignores visibility.
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    @Test
    public void brandStoryAndNewProducts() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        ((View) main.getNamedComponent("buttonBrandShop")).performClick();
        tap(host, main, "Maple Lane");
        ShopMainActivity shopMain = host.follow(ShopMainActivity.class);
        tap(host, shopMain, "Brand story");
        BrandStoryActivity story = host.follow(BrandStoryActivity.class);
        waitFor(host, story, "Maple Lane knits every piece in small runs.", "Wool Cardigan");
        story.finish();
        host.back(shopMain);
        tap(host, shopMain, "New arrivals");
        BrandNewProductActivity fresh = host.follow(BrandNewProductActivity.class);
        waitFor(host, fresh, "Camel Coat", "Wool Cardigan", "Blue Harbor");
        List<String> texts = AppHost.texts(fresh);
        // New arrivals is expected with Camel Coat ahead of Wool Cardigan.
        assertTrue(texts.indexOf("Camel Coat") < texts.indexOf("Wool Cardigan"));
    }

    @Test
    public void brandSubscriptionIsKeptAndCountedOnTheBrandsTab() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.signIn(main, "sora", "sora1234");
        // Two rounds, subscribe and then unsubscribe. Each step names the button to tap, the count
        // expected after the tap and the button's new label.
        for (String[] step : new String[][] {{"Subscribe", "1 subscribers", "Unsubscribe"}, {"Unsubscribe", "0 subscribers", "Subscribe"}}) {
            host.click(main, "buttonBrandShop");
            tap(host, main, "Ruby Step");
            ShopMainActivity shopMain = host.follow(ShopMainActivity.class);
            tap(host, shopMain, step[0]);
            waitFor(host, shopMain, step[1], step[2]);
            shopMain.finish();
            host.back(main);
            // The Brands tab is expected to show the new count once the test is back on main.
            waitFor(host, main, step[1]);
            List<String> texts = AppHost.texts(main);
            int row = texts.indexOf("Ruby Step");
            // The shop's row on the Brands tab reads as three consecutive texts: name,
            // description, count.
            assertEquals(Arrays.asList("Ruby Step", "Shoes and bags", step[1]), texts.subList(row, row + 3));
            // The Subscribed mark is expected only after subscribing.
            assertEquals(step[0].equals("Subscribe"), texts.contains("Subscribed"));
            // The server's record of sora's subscriptions is expected to hold one entry after
            // subscribing and to be empty after unsubscribing.
            assertEquals(step[0].equals("Subscribe") ? "[\"3\"]" : "[]", server.user("sora").getJSONArray("subs").toString());
        }
    }

    @Test
    public void brandsTabSearchesShopsByName() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.click(main, "buttonBrandShop");
        tap(host, main, "Search brands");
        EditText input = (EditText) main.getNamedComponent("brandshop_search_input");
        // ma is expected to keep only Maple Lane.
        input.setText("ma");
        host.waitUntil(() -> !AppHost.texts(main).contains("Blue Harbor") && !AppHost.texts(main).contains("Ruby Step"), 10000);
        assertTrue(AppHost.texts(main).contains("Maple Lane"));
        tap(host, main, "Clear");
        waitFor(host, main, "Blue Harbor", "Maple Lane", "Ruby Step");
        // Clear empties the field and brings back every shop.
        assertEquals("", input.getText().toString());
        input.setText("STEP");
        // STEP finding Ruby Step shows that the match ignores case.
        host.waitUntil(() -> !AppHost.texts(main).contains("Maple Lane"), 10000);
        assertTrue(AppHost.texts(main).contains("Ruby Step"));
        main.onBackPressed(); // closes the search, as its Close button does
        waitFor(host, main, "Search brands", "Blue Harbor", "Maple Lane", "Ruby Step");
        assertFalse(AppHost.texts(main).contains("Close"));
    }

    /** Where the view showing this text is on the screen: its top and bottom in the window. */
    private static int[] place(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), text, found);
        int[] at = new int[2];
        // Uses the first match in tree order, unlike tap, which uses the last.
        found.get(0).getLocationInWindow(at);
        // at[1] is the view's y offset in the window, so the pair is its top and bottom there.
        return new int[] {at[1], at[1] + found.get(0).getHeight()};
    }

    @Test
    @Config(qualifiers = "h300dp") // a short phone, so that the lists of this small catalog scroll
    public void goTopButtonsBringTheListsBack() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.click(main, "buttonStyleTalk");
        waitFor(host, main, "Linen shirt for a sunny walk");
        // The first post's top before scrolling is the place the Top button must bring it back to.
        int talk = place(main, "Linen shirt for a sunny walk")[0];
        // The Top button stays hidden while the list is at its start.
        assertFalse(AppHost.texts(main).contains("Top"));
        ((View) main.getNamedComponent("styletalk_grid")).scrollBy(0, 150);
        // Scrolling the grid by 150 pixels is expected to make Top appear.
        waitFor(host, main, "Top");
        tap(host, main, "Top");
        assertEquals(talk, place(main, "Linen shirt for a sunny walk")[0]);
        // Once the list is back at its start, Top hides again.
        assertFalse(AppHost.texts(main).contains("Top"));

        // The normal categories answer is saved so the route can be put back once the long list
        // has loaded.
        JSONObject categories = new JSONObject(page(ShopServer.BASE + "/api/categories"));
        JSONObject longList = new JSONObject().put("list", new JSONArray());
        // Twenty-six categories make the category list long enough to scroll on the 300dp screen.
        for (int i = 1; i <= 26; i++) {
            longList.getJSONArray("list").put(new JSONObject().put("cate_no", String.valueOf(i)).put("cate_nm", "Aisle " + i));
        }
        server.route("/api/categories", r -> longList);
        host.click(main, "buttonCategory");
        waitFor(host, main, "Aisle 1");
        // Restored as soon as the long list shows, so later loads of the route get the usual data.
        server.route("/api/categories", r -> categories);
        // Twenty steps of 80 pixels, with idling between them, scroll the list far enough for Top
        // to show.
        for (int i = 0; i < 20; i++) {
            ((ListView) main.getNamedComponent("category_main_list")).scrollListBy(80);
            host.idle(50);
        }
        waitFor(host, main, "Top");

        host.click(main, "buttonBrandShop");
        waitFor(host, main, "Blue Harbor", "Search brands");
        ((ListView) main.getNamedComponent("brandShopList")).scrollListBy(120);
        host.idle(300);
        // After scrolling, the first shop's top sits above the bottom of the search bar. After Top
        // it must be back below it.
        assertTrue(place(main, "Blue Harbor")[0] < place(main, "Search brands")[1]);
        tap(host, main, "Top");
        assertTrue(place(main, "Blue Harbor")[0] > place(main, "Search brands")[1]);

        tap(host, main, "Blue Harbor");
        ShopMainActivity shopMain = host.follow(ShopMainActivity.class);
        waitFor(host, shopMain, "Clean everyday basics");
        int desc = place(shopMain, "Clean everyday basics")[0];
        ((ListView) shopMain.getNamedComponent("shopmain_list")).scrollListBy(140);
        host.idle(300);
        // A bottom above 0 means the description has scrolled out past the window's top.
        assertTrue(place(shopMain, "Clean everyday basics")[1] < 0);
        tap(host, shopMain, "Top");
        // Top must bring the description back to exactly its first place.
        assertEquals(desc, place(shopMain, "Clean everyday basics")[0]);
    }

    /** The seconds the countdown shows: the digit each of its boxes shows at its top, as d hh mm ss. */
    private static int countdownSeconds(View countdown) {
        StringBuilder digits = new StringBuilder();
        collectDigits(countdown, digits);
        // Non-digits are removed. The last six digits are hh mm ss, and whatever digits come
        // before them, one or more, are the days.
        String d = digits.toString().replaceAll("[^0-9]", "");
        int n = d.length();
        // For digits 0052959: days 0, hours 05, minutes 29, seconds 59, so 0*86400 + 5*3600 +
        // 29*60 + 59 = 19799 seconds.
        return Integer.parseInt(d.substring(0, n - 6)) * 86400 + Integer.parseInt(d.substring(n - 6, n - 4)) * 3600
                + Integer.parseInt(d.substring(n - 4, n - 2)) * 60 + Integer.parseInt(d.substring(n - 2));
    }

    private static void collectDigits(View view, StringBuilder digits) {
        // Each plain FrameLayout counts as one digit box. A ComponentView is walked into rather
        // than read as a box.
        if (view instanceof FrameLayout && !(view instanceof ComponentView)) {
            ViewGroup box = (ViewGroup) view;
            for (int i = 0; i < box.getChildCount(); i++) {
                View child = box.getChildAt(i);
                // Only a child whose top plus translationY rounds to 0, the one at the box's top,
                // is read, and a hidden box adds nothing.
                if (box.getVisibility() == View.VISIBLE && child instanceof TextView && Math.round(child.getTop() + child.getTranslationY()) == 0) {
                    digits.append(((TextView) child).getText()).append(' ');
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectDigits(((ViewGroup) view).getChildAt(i), digits);
            }
        }
    }

    @Test
    public void timeSaleShowsItsItemsAndCountsDown() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.waitUntil(() -> AppHost.texts(main).stream().anyMatch(t -> t.startsWith("Time Sale: ")), 10000);
        // The banner text starts with Time Sale: and its rest is not fixed by the test, so the
        // first such text is looked up and tapped.
        tap(host, main, AppHost.texts(main).stream().filter(t -> t.startsWith("Time Sale: ")).findFirst().get());
        TimeSaleActivity sale = host.follow(TimeSaleActivity.class);
        waitFor(host, sale, "Striped Tee", "13300", "Canvas Sneakers", "31500");
        View countdown = (View) sale.getNamedComponent("time_sale_listview_header_countdown_layout");
        // Two seconds let the countdown start before it is read.
        host.idle(2000);
        int before = countdownSeconds(countdown);
        // The sale is expected to end a little under six hours from now.
        assertTrue("about 6 hours left: " + before, before > 5 * 3600 && before <= 6 * 3600);
        host.idle(3000);
        int after = countdownSeconds(countdown);
        // After three more seconds the count must have gone down.
        assertTrue(before + " -> " + after, after < before);
    }

    @Test
    public void countdownStartedOneSecondBeforeTheEndStops() {
        TimeAnimationView view = TimeAnimationView.defaultSetting(RuntimeEnvironment.getApplication());
        boolean[] stopped = {false};
        view.setTimeCountViewListener(new TimeAnimationView.TimeCountViewListener() {
            public void countDownPreStart() {}
            public void countDownStart() {}
            public void countDownStop() { stopped[0] = true; }
        });
        // setTime takes days-hours-minutes-seconds, so 0-0-0-1 is one second, as 12-1-0-0 below
        // gives 12 days.
        view.setTime("0-0-0-1");
        view.startCountDonw();
        // Three seconds of idling is past the one-second end, so countDownStop must have been
        // called.
        new AppHost().idle(3000);
        assertTrue(stopped[0]);
    }

    @Test
    public void countdownOfTwelveDaysShowsTwelveDays() {
        TimeAnimationView view = TimeAnimationView.defaultSetting(RuntimeEnvironment.getApplication());
        view.setDaySuffix(" days");
        view.setTime("12-1-0-0");
        view.startCountDonw();
        new AppHost().idle(100);
        List<View> found = new ArrayList<>();
        // Exactly one view must read 12 days, the day count with the suffix set above.
        find(view, "12 days", found);
        assertEquals(1, found.size());
    }

    @Test
    public void eventShowsItsTabsItems() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        tap(host, main, "Spring Picks");
        EventActivity event = host.follow(EventActivity.class);
        waitFor(host, event, "Spring Picks", "Tops", "Shoes", "Linen Shirt", "Striped Tee");
        tap(host, event, "Shoes");
        ViewGroup tabs = (ViewGroup) event.getNamedComponent("event_module_tab");
        // Tapping Shoes is expected to select the second tab's group name and unselect the
        // first's.
        assertTrue(((View) ((ComponentView) tabs.getChildAt(1)).findChildComponentWithID("event_module_group_name")).isSelected());
        assertFalse(((View) ((ComponentView) tabs.getChildAt(0)).findChildComponentWithID("event_module_group_name")).isSelected());
        // The Shoes tab's items then show.
        waitFor(host, event, "Canvas Sneakers");
    }

    @Test
    public void searchListsMatchesOrShowsTheEmptyState() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        tap(host, main, "Search");
        SearchActivity search = host.follow(SearchActivity.class);
        waitFor(host, search, "Tops", "Outer");
        EditText input = (EditText) search.getNamedComponent("search_input");
        // linen is expected to find Linen Shirt only, and parka nothing, which shows the
        // empty-state text.
        input.setText("linen");
        tap(host, search, "Search");
        waitFor(host, search, "Linen Shirt");
        assertFalse(AppHost.texts(search).contains("Striped Tee"));
        input.setText("parka");
        tap(host, search, "Search");
        waitFor(host, search, "No products match your search");
        assertFalse(AppHost.texts(search).contains("Linen Shirt"));
    }

    @Test
    public void searchRightAfterClosingTheResultsShowsThem() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        tap(host, main, "Search");
        SearchActivity search = host.follow(SearchActivity.class);
        waitFor(host, search, "Tops", "Outer");
        ((EditText) search.getNamedComponent("search_input")).setText("linen");
        tap(host, search, "Search");
        waitFor(host, search, "Linen Shirt");
        // Close, and search again before the results have faded out.
        ((View) search.getNamedComponent("search_result_close")).performClick();
        Thread.sleep(510); // the button takes one click in 500 ms; the app's clock stands still meanwhile
        ((View) search.getNamedComponent("search_button")).performClick();
        host.idle(600);
        // The results must show again even though the new search came while the old ones were
        // fading out.
        waitFor(host, search, "Linen Shirt");
    }

    @Test
    public void userInfoShowsTheSignedInUser() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.signIn(main, "mina", "mina1234");
        ((View) main.getNamedComponent("buttonMyinfo")).performClick();
        tap(host, main, "My profile");
        UserInfoActivity info = host.follow(UserInfoActivity.class);
        // The profile is expected to show mina's name, full name and her post.
        waitFor(host, info, "mina", "Mina Park", "Linen shirt for a sunny walk");
        // The other Style Talk post is expected to be absent from her profile.
        assertFalse(AppHost.texts(info).contains("Boots that survive the rain"));
    }

    @Test
    public void shippingListAndDetailShowTheSignedInUsersOrders() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.signIn(main, "mina", "mina1234");
        ((View) main.getNamedComponent("buttonMyinfo")).performClick();
        tap(host, main, "My orders");
        ShippingListActivity list = host.follow(ShippingListActivity.class);
        // The list is expected to show mina's orders with their statuses and not Wool Cardigan.
        waitFor(host, list, "Linen Shirt +1", "Delivered", "Camel Coat", "Shipping");
        assertFalse(AppHost.texts(list).contains("Wool Cardigan"));
        tap(host, list, "Camel Coat");
        ShippingDetailActivity detail = host.follow(ShippingDetailActivity.class);
        // The detail for Camel Coat is expected to show the values the server holds for that
        // order.
        waitFor(host, detail, "9002", "Shipping", "5502", "12 Harbor Road, Busan", "Camel Coat");
    }

    @Test
    public void ordersWithNobodySignedInAskForSignIn() {
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        ((View) main.getNamedComponent("buttonMyinfo")).performClick();
        tap(host, main, "My orders");
        ShippingListActivity list = host.follow(ShippingListActivity.class);
        // With nobody signed in, the orders screen is expected to hand over to LoginActivity
        // without showing any order.
        host.follow(LoginActivity.class);
        assertFalse(AppHost.texts(list).contains("Delivered"));
    }

    /** Runs until the background tasks the app has queued so far (AsyncTask's serial executor) have finished. */
    private static void finishBackgroundTasks(AppHost host) {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this countdown runs only after every task
        // queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        host.waitUntil(() -> done.getCount() == 0, 10000);
    }

    @Test
    public void preferredShopsComeFirstOnHome() throws Exception {
        // A cart entry for joon is added on the server before the app starts. From the second
        // round on, home is expected to lead with Canvas Sneakers and Leather Boots.
        server.user("joon").getJSONArray("cart").put(new JSONObject().put("prd_no", "105").put("stck_no", "1051").put("cnt", 1));
        AppHost host = new AppHost();
        MainActivity main = host.start(MainActivity.class);
        host.signIn(main, "joon", "joon1234");
        String[] names = {"Linen Shirt", "Striped Tee", "Wool Cardigan", "Camel Coat", "Canvas Sneakers", "Leather Boots"};
        for (int round = 0; round < 3; round++) {
            // The user's first home load asks for the preferred shops in the background; later ones, within preferShop's
            // refreshSeconds, order by that saved list and send no request.
            finishBackgroundTasks(host);
            // Waits out the 500 ms click window before the tab buttons are clicked.
            Thread.sleep(510);
            ((View) main.getNamedComponent("buttonCategory")).performClick();
            // Switching to Category and back to Home makes home load again in each round.
            host.idle(600);
            ((View) main.getNamedComponent("buttonHome")).performClick();
            host.waitUntil(() -> AppHost.texts(main).stream().filter(Arrays.asList(names)::contains).count() >= 2, 10000);
            List<String> shown = new ArrayList<>(AppHost.texts(main));
            // retainAll keeps only the product names, in the order they are shown.
            shown.retainAll(Arrays.asList(names));
            // Round 0 only needs products to show. From round 1 on, the first two names shown must
            // be Canvas Sneakers and Leather Boots.
            assertTrue(round + ": " + shown, round == 0 || shown.subList(0, 2).containsAll(Arrays.asList("Canvas Sneakers", "Leather Boots")));
        }
    }
}

package shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.mivonor.activity.ComponentActivity;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.StartActivity;
import net.mivonor.styledo.glb.detail.ProductDetailActivity;
import net.mivonor.styledo.glb.login.LoginActivity;
import net.mivonor.styledo.glb.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app's host here, as a phone would be: launches StartActivity under Robolectric, runs the
 * main looper and the app's background work, follows the activities the app starts, and reads
 * what the screen shows.
 */
public class AppHost {

    /** The phone's storage, one root in every test (FileProvider keeps the roots it read first). */
    private static final File STORAGE = new File("target/phone-storage").getAbsoluteFile();

    private Activity current;
    private ShadowActivity.PermissionsRequest answered;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Launches StartActivity and runs until the app has opened the screen of that class. */
    public <T extends Activity> T start(Class<T> screen) {
        launch();
        return follow(screen);
    }

    /** Points the app's PRELOAD_URL meta-data at a preload server (e.g. ShopServer.BASE + "/preload"). */
    public static void usePreloadFrom(String url) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("PRELOAD_URL", url);
    }

    /** Launches StartActivity only; follow(...) goes on from there (a test may look in between). */
    public Activity launch() {
        // As a phone installs and starts the app: its normal (install-time) permissions are granted
        // and the manifest's content providers are created first (e.g. facebook-core's
        // FacebookInitProvider, which initialises the Facebook SDK). Its public folders (Pictures,
        // DCIM) lie under its external storage, as on a phone.
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        try {
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            android.content.pm.PackageInfo app = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
            List<String> normal = Arrays.asList("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                    "android.permission.ACCESS_WIFI_STATE", "android.permission.WAKE_LOCK", "android.permission.RECEIVE_BOOT_COMPLETED",
                    "android.permission.VIBRATE");
            for (int i = 0; app.requestedPermissions != null && i < app.requestedPermissions.length; i++) {
                if (normal.contains(app.requestedPermissions[i])) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.requestedPermissions[i]);
                }
            }
            android.content.pm.ProviderInfo[] providers = app.providers;
            for (int i = 0; providers != null && i < providers.length; i++) {
                Robolectric.buildContentProvider(Class.forName(providers[i].name).asSubclass(android.content.ContentProvider.class)).create(providers[i]);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The app starts in a new process: the framework's memory (a static singleton, which here
        // outlives the test that filled it) holds nothing yet.
        ComponentManager.getInstance().getCacheDatas().clear();
        current = Robolectric.buildActivity(StartActivity.class).setup().get();
        return current;
    }

    public Activity current() {
        return current;
    }

    /** Runs until the current activity starts one of the given class, then creates and shows it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T follow(Class<T> screen) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            answerPermissionRequest();
            Intent next = shadowOf(current).getNextStartedActivity();
            while (next != null && (next.getComponent() == null || !screen.getName().equals(next.getComponent().getClassName()))) {
                System.out.println("AppHost: passing over " + next);
                next = shadowOf(current).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        }, 20000);
        ActivityController<T> controller = Robolectric.buildActivity(screen, started[0]).setup();
        current = controller.get();
        controllers.put(current, controller);
        idle(300);
        return (T) current;
    }

    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /**
     * Goes back to an earlier screen (one that follow(...) opened) once the current one has finished,
     * as Android does: the finished one is destroyed, the earlier one is stopped and restarted, gets
     * the finished one's result if it started it for a result, and is resumed.
     */
    public <T extends Activity> T back(T previous) {
        Activity finished = current;
        ActivityController<?> done = controllers.remove(finished);
        ActivityController<?> controller = controllers.get(previous);
        controller.pause().stop();
        if (done != null) {
            done.pause().stop().destroy();
        }
        controller.restart();
        try {
            shadowOf(previous).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            System.out.println("AppHost: no result for " + finished);
        }
        controller.resume();
        current = previous;
        idle(300);
        return previous;
    }

    /** Answers a pending runtime permission request as a user who allows it. */
    public void answerPermissionRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            shadowOf(current.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** Runs the main looper (its clock moved on by ms) and gives background tasks time to finish. */
    public void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    /**
     * Runs the services the app started or stopped since the last call, as the system would: a
     * started one is created once (and then listed as running), then gets onStartCommand; a
     * stopped one is destroyed.
     */
    public void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue; // another app's service (e.g. Play services'), not installed on this phone
            }
            ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(intent.getComponent().getClassName(), service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
            info.pid = Math.max(Process.myPid(), 1); // the app's process (Robolectric's own pid is 0)
            info.started = true;
            running.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Runs the looper until the condition holds; fails after timeoutMs of real time. */
    public void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen shows: " + texts(current));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
    }

    /** The texts of the shown (visible) text views of an activity, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The texts of the shown text views inside a view (a list, a row), in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** On the home tab, scrolls down to the product of that name, taps it and comes to its detail screen. */
    public ProductDetailActivity openProduct(MainActivity main, String name) {
        waitUntil(() -> texts(main).contains(name) || scrollHome(main.getWindow().getDecorView()), 10000);
        tap(main, name);
        ProductDetailActivity detail = follow(ProductDetailActivity.class);
        waitUntil(() -> texts(detail).contains(name), 10000);
        return detail;
    }

    /** Scrolls the first list of the screen a little further (false, so waitUntil looks again). */
    private static boolean scrollHome(View view) {
        if (view instanceof RecyclerView) {
            view.scrollBy(0, 200);
            return false;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                scrollHome(((ViewGroup) view).getChildAt(i));
            }
        }
        return false;
    }

    /** Clicks the shown template view of that name as a user would (a view drops clicks within 500 ms of its last one). */
    public void click(ComponentActivity screen, String name) {
        sleep(510);
        View view = (View) screen.getNamedComponent(name);
        if (view == null || !view.isShown()) {
            throw new AssertionError("\"" + name + "\" is not shown");
        }
        view.performClick();
        idle(300);
    }

    /** Signs in through the app's own sign-in screen (My Info tab, Sign in) and comes back to the main screen. */
    public void signIn(MainActivity main, String id, String password) {
        click(main, "buttonMyinfo");
        click(main, "myinfo_login_button");
        LoginActivity login = follow(LoginActivity.class);
        ((EditText) login.getNamedComponent("login_input_id")).setText(id);
        ((EditText) login.getNamedComponent("login_input_password")).setText(password);
        click(login, "login_button");
        waitUntil(login::isFinishing, 10000);
        back(main);
    }

    /** Clicks the nearest clickable view around the shown text (a list row, a button). */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen: " + texts(activity));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

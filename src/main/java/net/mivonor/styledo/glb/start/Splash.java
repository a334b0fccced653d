package net.mivonor.styledo.glb.start;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import net.mivonor.manager.ComponentManager;
import net.mivonor.net.HttpRequest;
import net.mivonor.util.FileUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.StorageUtil;

/**
 * Splash of the launcher screen. It shows the splash image that SplashDownloader saved on an
 * earlier run, tells the listener at once that it started (which starts the preload load), and
 * after SPLASH_DURATION that it finished.
 */
public class Splash {
    public static final String TAG = "Splash";

    /**
     * How long the splash stays, in milliseconds.
     */
    public static final long SPLASH_DURATION = 1500;

    /**
     * App info key with the URL of the splash image for the next launches.
     */
    public static final String SPLASH_IMAGE_URL = "splashImageUrl";
    /**
     * Preference with the URL the saved image came from.
     */
    private static final String PREF_SPLASH_IMAGE_URL = "splash_image_url";
    private static final String SPLASH_FOLDER = "splash";
    private static final String SPLASH_FILE = "splash_image";

    public interface SplashListener {
        void onStartSplash();

        void onFinishSplash();
    }

    public void startSplash(Activity activity, ViewGroup root, final SplashListener listener) {
        // Without a saved image the splash is the empty launcher root.
        Bitmap bitmap = FileUtil.readBitmap(getSplashImageFile(activity));
        if (bitmap != null) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
            root.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        listener.onStartSplash();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onFinishSplash();
            }
        }, SPLASH_DURATION);
    }

    static File getSplashImageFile(Context context) {
        return new File(new File(context.getFilesDir(), SPLASH_FOLDER), SPLASH_FILE);
    }

    /**
     * Saves the splash image named in the app info for the next launches.
     */
    public static class SplashDownloader {
        private final Context mContext;
        private AsyncTask<Void, Void, Boolean> mTask;

        public SplashDownloader(Context context) {
            mContext = context.getApplicationContext();
        }

        /**
         * An image already saved from the same URL is kept. Without the app info key the saved
         * image is deleted, so the next splash is empty again.
         */
        public void downloadSplashImages(Context context) {
            final String url = ComponentManager.getInstance().getAppInfoString(SPLASH_IMAGE_URL);
            final File file = getSplashImageFile(mContext);

            if (url == null || url.length() == 0) {
                file.delete();
                StorageUtil.removeDataFromPreference(mContext, PREF_SPLASH_IMAGE_URL);
                return;
            }

            if (file.exists() && url.equals(StorageUtil.getAppDataPreference(mContext, PREF_SPLASH_IMAGE_URL, null))) {
                return;
            }

            mTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Written to a temporary file first, so a failed download keeps the old image.
                    File temp = new File(file.getParentFile(), SPLASH_FILE + ".tmp");
                    try {
                        file.getParentFile().mkdirs();
                        new HttpRequest().downloadFile(mContext, url, null, temp);
                        return !isCancelled() && temp.renameTo(file);
                    } catch (Throwable e) {
                        LogUtil.e(TAG, "Fail to download splash image: " + url, e);
                        temp.delete();
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean saved) {
                    if (saved) {
                        StorageUtil.putDataToPreference(mContext, PREF_SPLASH_IMAGE_URL, url);
                    }
                    mTask = null;
                }
            };
            mTask.execute();
        }

        public void cancel() {
            if (mTask != null) {
                mTask.cancel(true);
                mTask = null;
            }
        }
    }
}

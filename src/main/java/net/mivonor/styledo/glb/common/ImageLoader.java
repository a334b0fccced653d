/*
 * Static helpers that start Glide image loads into an ImageView or a SimpleTarget and cancel them.
 * Each load overload logs the request under the "glide" tag when LogUtil.DEBUG is set. It then
 * builds the request from Glide.with(context), which ties the load to that context's lifecycle.
 * The overloads differ only in a size override, a listener, a thumbnail URI or bitmap decoding.
 * The two stop methods clear requests already made, either for one view or for a map of them.
 */
package net.mivonor.styledo.glb.common;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.Collection;
import java.util.HashMap;

import net.mivonor.components.CImageView;
import net.mivonor.util.LogUtil;

public class ImageLoader {
    public static final String TAG = "glide";

    public static void load(final Context context, final ImageView imageView, final String identifier, final String uri) {
        if (LogUtil.DEBUG) {
            LogUtil.v(TAG, "request " + identifier + " image: " + uri);
        }
        Glide.with(context).load(uri).into(imageView);
    }

    public static void load(final Context context, final ImageView imageView, final String identifier, final String uri, int width, int height) {
        if (LogUtil.DEBUG) {
            LogUtil.v(TAG, "request " + identifier + " image: " + uri);
        }
        // Width and height replace the view's own size as the size the image is decoded to.
        Glide.with(context).load(uri).override(width, height).into(imageView);
    }

    public static void load(final Context context, final ImageView imageView, final String identifier, final String uri, RequestListener<String, GlideDrawable> listener) {
        if (LogUtil.DEBUG) {
            LogUtil.v(TAG, "request " + identifier + " image: " + uri);
        }
        Glide.with(context).load(uri).listener(listener).into(imageView);
    }

    public static void load(final Context context, final ImageView imageView, final String identifier, final String uri, String hookUri) {
        if (LogUtil.DEBUG) {
            LogUtil.v(TAG, "request " + identifier + " image: " + uri + " thumbnail: " + hookUri);
        }
        RequestManager req = Glide.with(context);
        // hookUri loads at high priority as a thumbnail shown until uri arrives. Both requests
        // skip the crossfade, so the swap is not animated.
        req.load(uri).thumbnail(req.load(hookUri).dontAnimate().priority(Priority.HIGH)).dontAnimate().into(imageView);
    }

    public static void load(final Context context, final SimpleTarget simpleTarget, final String identifier, final String uri) {
        if (LogUtil.DEBUG) {
            LogUtil.v(TAG, "request " + identifier + " image: " + uri);
        }
        // asBitmap delivers a decoded Bitmap to the target instead of a drawable.
        Glide.with(context).load(uri).asBitmap().into(simpleTarget);
    }

    public static void imageLoadStop(final Context context, final CImageView imageView) {
        // Cancels any pending load for the view and releases its resources; the context argument
        // is not used.
        Glide.clear(imageView);
    }

    /**
     * Clears every request in the map, then empties the map; a null map is ignored.
     */
    public static void imageArrLoadStop(HashMap<Integer, Request> map) {
        if (map != null) {
            Collection<Request> values = map.values();
            for (Request obj : values) {
                obj.clear();
            }
            map.clear();
        }
    }
}

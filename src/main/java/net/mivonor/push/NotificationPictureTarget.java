/*
 * Glide image target that finishes a pending notification once its picture load ends. It shows the
 * notification through PushManager, with the picture attached on success and without it on
 * failure, so the text still reaches the user when the image cannot load.
 */
package net.mivonor.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class NotificationPictureTarget extends SimpleTarget<Bitmap> {
    NotificationConfig config;
    Context context;

    public NotificationPictureTarget(Context context, NotificationConfig config) {
        super();
        this.context = context;
        this.config = config;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        try {
            // A null or zero-height bitmap shows nothing at all, unlike a failed load, which still
            // shows the notification without a picture.
            if (resource != null && resource.getHeight() > 0) {
                config.bigPicture = resource;
                PushManager.getInstance().showNotification(context, config);
            }
        }
        catch (Throwable err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        try {
            PushManager.getInstance().showNotification(context, config);
        }
        catch (Throwable err) {
            err.printStackTrace();
        }
    }
}

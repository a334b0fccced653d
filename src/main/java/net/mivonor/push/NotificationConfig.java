/*
 * Mutable holder for one notification's display settings and message fields, filled in stages and
 * passed to the code that shows the notification.
 */
package net.mivonor.push;

import android.graphics.Bitmap;

import java.util.HashMap;

public class NotificationConfig {
    public Class<?> gatewayClass;
    public int smallIcon;
    public Bitmap largeIcon;
    public int color;

    public HashMap payload;

    public String msgID;
    public String msgType;
    public String title;
    public String message;
    public String link;
    /**
     * Left unset until NotificationPictureTarget receives a loaded image.
     */
    public Bitmap bigPicture;
}

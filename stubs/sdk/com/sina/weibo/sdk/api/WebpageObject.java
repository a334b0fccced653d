// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WebpageObject).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify, title, description, actionUrl, defaultText;
    public Bitmap thumbImage;

    /**
     * Keeps the Bitmap itself; the Weibo SDK compresses it into thumbData bytes.
     */
    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}

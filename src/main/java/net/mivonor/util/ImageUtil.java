/*
 * Fills ${width} and ${height} placeholders in an image URL with pixel sizes. The sizes come from
 * properties, the view, its layout params, its parent or app-wide defaults. Width is capped at 640
 * and height is scaled by the same ratio. The class also saves a view's rendered drawing as a JPEG
 * in external storage and asks the media scanner to index it.
 */
package net.mivonor.util;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import net.mivonor.components.ComponentView;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.manager.ComponentManager;

public class ImageUtil {
    public static final String TAG = "ImageUtil";
    /**
     * Largest width, in pixels, written into a URL; larger widths are scaled down to it and height
     * follows the same ratio.
     */
    private static final int MAX_IMAGE_SIZE = 640;

    /**
     * Returns url with ${width} and ${height} replaced by pixel sizes. The url comes back
     * unchanged when neither placeholder occurs or any step throws, e.g. a non-numeric
     * "imageWidth" result reaching Integer.valueOf.
     */
    public static String getMatchedImageUrl(String url, View view, HashMap<String, ? extends Object> properties) {
        String fullUrl = url;

        try {
            boolean matchedWidth = url.contains("${width}");
            boolean matchedHeight = url.contains("${height}");

            if (matchedWidth || matchedHeight) {
                ComponentView componentView = null;

                if (view instanceof ComponentView) {
                    componentView = (ComponentView) view;
                }

                View parentView = null;

                if (view.getParent() != null) {
                    parentView = (View) view.getParent();
                }

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                int width = view.getWidth();
                int height = view.getHeight();
                // 화면을 벗어나는 경우 짤리 기때문에 사이즈를 줄임 (aspect 유지)
                double resizeFactor = 0;

                if (matchedWidth) {
                    if (properties != null && properties.containsKey("imageWidth")) {
                        Object contents = null;

                        if (componentView != null) {
                            contents = componentView.getContents();
                        }

                        // The "imageWidth" property is resolved through ContentsMatcher against
                        // the view's contents; an empty result keeps the view's current width.
                        String strWidth = ContentsMatcher.getMatchedString(view.getContext(), componentView, DataUtil.getString(
                                properties, "imageWidth"), contents);

                        if (strWidth.length() > 0) {
                            width = Integer.valueOf(strWidth);
                        }
                    } else if (width <= 0) {
                        width = layoutParams.width;

                        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
                            if (parentView != null) {
                                width = parentView.getWidth();
                            } else {
                                width = 0;
                            }

                            if (width == 0) {
                                if (parentView != null) {
                                    width = parentView.getWidth();
                                } else {
                                    width = 0;
                                }
                            }

                            if (width == 0) {
                                width = ComponentManager.getInstance().getFullImageWidth();
                            }
                        } else if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            width = view.getWidth();

                            if (width == 0) {
                                view.measure(0, 0);
                                width = view.getMeasuredWidth();
                            }
                        }
                    }

                    // Example: width 1280 gives resizeFactor 2.0 and width 640; a height of 720
                    // later becomes 360, keeping the aspect ratio.
                    if (width > MAX_IMAGE_SIZE) {
                        resizeFactor = width / (double) MAX_IMAGE_SIZE;
                        width = MAX_IMAGE_SIZE;
                    }
                }

                if (matchedHeight) {
                    if (properties != null && properties.containsKey("imageHeight")) {
                        Object contents = componentView != null ? componentView.getContents() : 0;

                        String strHeight = ContentsMatcher.getMatchedString(view.getContext(), componentView, DataUtil.getString(
                                properties, "imageHeight"), contents);

                        if (strHeight.length() > 0) {
                            height = Integer.valueOf(strHeight);
                        }
                    } else if (height <= 0) {
                        height = layoutParams.height;

                        if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                            if (parentView != null) {
                                height = parentView.getHeight();
                            } else {
                                height = 0;
                            }

                            if (height == 0) {
                                if (parentView != null) {
                                    height = parentView.getHeight();
                                } else {
                                    height = 0;
                                }
                            }

                            if (height == 0) {
                                height = ComponentManager.getInstance().getFullImageHeight();
                            }
                        } else if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            height = view.getHeight();

                            if (height == 0) {
                                view.measure(0, 0);
                                height = view.getMeasuredHeight();
                            }
                        }
                    }

                    // Height is scaled only if width was capped, which needs ${width} in the URL;
                    // a URL with ${height} alone never has its height reduced.
                    if (resizeFactor > 0 && height != 0) {
                        height = (int) ((float) height / resizeFactor);
                    }
                }

                // Both replacements run even if only one placeholder exists; replace with an
                // absent token leaves the string unchanged.
                fullUrl = url.replace("${width}", String.valueOf(width));
                fullUrl = fullUrl.replace("${height}", String.valueOf(height));
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "Error on convert image url: " + url, e);
        }

        return fullUrl;
    }

    /**
     * Builds the target folder under the shared public Pictures directory, e.g. folderName "shots"
     * gives Pictures/shots.
     */
    public static void captureView(View view, String folderName, String fileName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator + folderName);

        captureView(view, dir, fileName);
    }

    /**
     * Writes the view's drawing cache as a JPEG at quality 100 to dir/fileName, then asks the
     * media scanner to index it so galleries can list it; failures are only printed.
     */
    public static void captureView(View view, File dir, String fileName) {
        try {
            // create bitmap screen capture
            view.setDrawingCacheEnabled(true);
            // The cache must be enabled and built before getDrawingCache returns a bitmap; the
            // outer finally disables it again, which discards the cached bitmap.
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();

            // mkdirs creates the folder and any missing parents; its result is not checked, so a
            // failure shows up when FileOutputStream opens the file.
            if (dir.exists() == false || dir.isDirectory() == false) {
                dir.mkdirs();
            }

            File file = new File(dir, fileName);
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                // Closing in an inner finally frees the file handle even if compress or flush
                // throws before the outer catch prints it.
                out.close();
            }

            MediaScannerConnection.scanFile(view.getContext(), new String[] { file.getAbsolutePath() }, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            view.setDrawingCacheEnabled(false);
        }
    }
}

package net.mivonor.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.images.BlurTransformation;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DialogUtil;
import net.mivonor.util.ImageUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.StringUtil;
import net.mivonor.util.UIUtil;

/**
 * Shared base for property-map driven components. It turns keys such as "padding", "width",
 * "position" and "margin" into view padding and layout params, and loads background images.
 */
public class Component implements View.OnClickListener, View.OnLongClickListener,
        DialogUtil.AlertDialogListener, DialogUtil.SinglePickerDialogListener,
        DialogUtil.DatePickerDialogListener, DataLoadTask.RequestListener {
    /**
     * Runs of space, tab, CR, LF, '/', '|' or ',' separate values, so "10,20", "10 / 20" and
     * "10|20" all split into ["10", "20"].
     */
    public static final Pattern sPatternSplitPosition = Pattern.compile("[ \t\r\n/|,]+");

    /**
     * Property map for this component. Background, size and padding lookups read from it.
     */
    protected HashMap mProperties;
    /**
     * Last drawable or anim resource id set as the background, 0 when none.
     */
    protected int mBackgroundResourceId;
    protected int mSortType = 0;
    protected boolean mHasFlexibleSize = false;

    public DrawableTypeRequest getGlideRequest(Context context, String url) {
        DrawableTypeRequest req = null;
        // url must be non-null. The "http" prefix covers "https" as well.
        if (url.startsWith("http")) {
            req = Glide.with(context).load(url);
        } else if (url.startsWith("file://")) {
            if (url.startsWith("file://external")) {
                File file = new File(Environment.getExternalStorageDirectory(), url.replace("file://external", ""));
                if (file.exists() && file.length() > 0) {
                    // Local files skip both Glide caches, so a file rewritten at the same path is
                    // read again instead of being served from the cache.
                    req = Glide.with(context).load(file);
                    req.diskCacheStrategy(DiskCacheStrategy.NONE);
                    req.skipMemoryCache(true);
                } else {
                    LogUtil.e("Component", "Can't load image for external file path: " + file.getAbsolutePath());
                }
            } else {
                File file = new File(context.getFilesDir(), url.replace("file://", ""));
                if (file.exists() && file.length() > 0) {
                    req = Glide.with(context).load(file);
                    req.diskCacheStrategy(DiskCacheStrategy.NONE);
                    req.skipMemoryCache(true);
                } else {
                    LogUtil.e("Component", "Can't load image for file path: " + file.getAbsolutePath());
                }
            }
        } else if (url.startsWith("cache://")) {
            File file = new File(context.getCacheDir(), url.replace("cache://", ""));
            if (file.exists() && file.length() > 0) {
                req = Glide.with(context).load(file);
                req.diskCacheStrategy(DiskCacheStrategy.NONE);
                req.skipMemoryCache(true);
            } else {
                LogUtil.e("Component", "Can't load image for cache path: " + file.getAbsolutePath());
            }
        } else {
            // Anything without a known scheme is taken as an absolute file path. A missing or
            // zero-length file returns null rather than a request, so callers must check for null.
            File file = new File(url);
            if (file.exists() && file.length() > 0) {
                req = Glide.with(context).load(file);
                req.diskCacheStrategy(DiskCacheStrategy.NONE);
                req.skipMemoryCache(true);
            } else {
                LogUtil.e("Component", "Can't load image for url: " + url);
            }
        }
        // "imageLoadingPriority" only raises priority, and only when a request was actually built.
        if (req != null && DataUtil.getBoolean(getProperties(), "imageLoadingPriority")) {
            req.priority(Priority.HIGH);
        }
        return req;
    }

    public void loadBackgroundImage(final ComponentView view, Object objImage) {
        // Views that are GONE get no background request at all.
        if (view.getVisibility() == View.GONE) {
            return;
        }

        if (objImage == null) {
            LogUtil.e("Component", "Can't load background image. Request is null.");
            return;
        }

        View background = (View) view;
        Context context = view.getContext();
        // Objects that are not Strings are ignored without logging.
        if (objImage instanceof String) {
            String url = (String) objImage;
            if (url.startsWith("resource://")) {
                String pathName = url.substring("resource://".length());
                Resources rc = context.getResources();
                int resId = rc.getIdentifier(pathName, "drawable", context.getPackageName());
                if (resId != 0) {
                    // The same resource is not set twice, so padding and tile mode are applied
                    // only when the resource id changes.
                    if (mBackgroundResourceId != resId) {
                        mBackgroundResourceId = resId;
                        background.setBackgroundResource(resId);

                        applyPadding(background, UIUtil.getDensity(context), mProperties);

                        boolean tileMode = DataUtil.getBoolean(mProperties, "tileMode", false);
                        if (tileMode) {
                            UIUtil.fixBackgroundRepeat(background);
                        }
                    }
                } else {
                    // The "anim" fallback sets only the background. Padding and tile mode are not
                    // applied on this path.
                    resId = rc.getIdentifier(pathName, "anim", context.getApplicationContext().getPackageName());
                    if (resId != 0) {
                        if (mBackgroundResourceId != resId) {
                            mBackgroundResourceId = resId;
                            background.setBackgroundResource(resId);
                        }
                    } else {
                        LogUtil.e("Component", "Not found resource id for url: " + url);
                    }
                }
            } else {
                url = ImageUtil.getMatchedImageUrl(url, background, mProperties);

                if (LogUtil.DEBUG) {
                    LogUtil.v("glide", "request background: " + url);
                }
                DrawableTypeRequest req = getGlideRequest(context, url);
                if (req != null) {
                    // With no fixed height, the image is loaded at its own pixel size instead of
                    // the view's bounds, which may not be known yet.
                    if (!mProperties.containsKey("height") || "auto".equals(mProperties.get("height"))) {
                        req.override(ViewTarget.SIZE_ORIGINAL, ViewTarget.SIZE_ORIGINAL);
                    }
                    // The "blur" value is read as an int radius for the transformation.
                    if (mProperties.containsKey("blur")) {
                        req.bitmapTransform(new BlurTransformation(context, DataUtil.getInt(mProperties, "blur")));
                    }
                    // Fade is off by default, so images appear without the crossfade.
                    if (!DataUtil.getBoolean(mProperties, "fade", false)) {
                        req.dontAnimate();
                    }
                    // The file is decoded at 320 dpi and scaled to the screen density, so on a 480
                    // dpi screen a 100 px wide image becomes 150 px wide. A null bitmap from an
                    // unreadable file throws inside the try, and the background stays as it was.
                    if (url.endsWith(".9.png")) {
                        // Nine-patch images are downloaded as files and decoded here to keep their chunk.
                        req.downloadOnly(new ViewTarget<View, File>(background) {
                            @Override
                            public void onResourceReady(File file, GlideAnimation glideAnimation) {
                                try {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inDensity = 320;
                                    opts.inTargetDensity = getView().getResources().getDisplayMetrics().densityDpi;

                                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                                    byte[] bytes = bitmap.getNinePatchChunk();

                                    if (NinePatch.isNinePatchChunk(bytes)) {
                                        NinePatchDrawable d = new NinePatchDrawable(getView().getResources(), bitmap, bytes, new Rect(), null);
                                        UIUtil.setBackground(getView(), d);
                                    } else {
                                        LogUtil.e("Component", "NinePatchChunk is not valid.");
                                        UIUtil.setBackground(getView(), new BitmapDrawable(getView().getResources(), bitmap));
                                    }
                                } catch (Throwable e) {
                                    LogUtil.e("Component", "Error on get NinePatchDrawable.", e);
                                }
                            }
                        });
                    } else {
                        req.into(new ViewTarget<View, GlideDrawable>(background) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                                UIUtil.setBackground(getView(), resource);
                            }
                        });
                    }
                }

            }
        }
    }

    public int getSortType() {
        return mSortType;
    }

    public static View applyBackgroundColor(final View view, HashMap joBgColor) {
        Drawable drawable = UIUtil.getColorStateListDrawable(joBgColor);
        UIUtil.setBackground(view, drawable);
        return view;
    }

    public static View applyBackgroundColor(final View view, String bgColor) {
        // Strings that are not colors leave the background unchanged. Parse errors are logged, not
        // thrown.
        if (ContentsMatcher.isColorString(bgColor)) {
            try {
                int color = UIUtil.parseColor(bgColor);
                view.setBackgroundColor(color);
            } catch (Throwable e) {
                LogUtil.e("Component", "Error on setBackgroundColor of color " + bgColor, e);
            }
        }
        return view;
    }

    public static View applyPadding(View view, float density, HashMap parent) {
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        int paddingLeft = 0;

        Context context = view.getContext();
        if (parent.containsKey("padding")) {
            String padding = DataUtil.getString(parent, "padding");
            // "4 8 4 8" gives top 4, right 8, bottom 4, left 8. Two or three values are ignored,
            // and the padding stays 0 unless single-side keys are set.
            String[] paddings = sPatternSplitPosition.split(padding, 4);
            int length = paddings.length;
            if (length >= 4) {
                paddingTop = UIUtil.getPxFromDigitProperty(context, density, paddings[0]);
                paddingRight = UIUtil.getPxFromDigitProperty(context, density, paddings[1]);
                paddingBottom = UIUtil.getPxFromDigitProperty(context, density, paddings[2]);
                paddingLeft = UIUtil.getPxFromDigitProperty(context, density, paddings[3]);
            } else if (length == 1) {
                paddingTop = UIUtil.getPxFromDigitProperty(context, density, paddings[0]);
                paddingRight = paddingTop;
                paddingBottom = paddingTop;
                paddingLeft = paddingTop;
            }
        }

        // Single-side keys run after the shorthand, so they override its values.
        if (parent.containsKey("paddingTop")) {
            paddingTop = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "paddingTop"));
        }
        if (parent.containsKey("paddingRight")) {
            paddingRight = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "paddingRight"));
        }
        if (parent.containsKey("paddingBottom")) {
            paddingBottom = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "paddingBottom"));
        }
        if (parent.containsKey("paddingLeft")) {
            paddingLeft = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "paddingLeft"));
        }

        // Padding is always written, so sides that are not configured are reset to 0 rather than
        // kept.
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        return view;
    }

    protected ViewGroup.LayoutParams applySizeToLayoutParams(Context context, ComponentView view, float density,
                                                             ViewGroup.LayoutParams lp, HashMap parent) {
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (parent.containsKey("width")) {
            String widthString = DataUtil.getString(parent, "width");
            // A "${" value is resolved later against the contents in applySizeWithContents, and
            // that dimension stays WRAP_CONTENT until then.
            if (widthString.startsWith("${")) {
                mHasFlexibleSize = true;
            } else {
                mHasFlexibleSize = false;
                width = UIUtil.getPxSizeFromProperty(context, density, widthString);
            }
        }

        // The flag is assigned again here, so when both keys exist it ends up reflecting height
        // alone.
        if (parent.containsKey("height")) {
            String heightString = DataUtil.getString(parent, "height");
            if (heightString.startsWith("${")) {
                mHasFlexibleSize = true;
            } else {
                mHasFlexibleSize = false;
                height = UIUtil.getPxSizeFromProperty(context, density, heightString);
            }
        }

        lp.width = width;
        lp.height = height;

        // Minimum sizes are set on the view itself, not on lp, so they hold whatever parent layout
        // is used.
        if (parent.containsKey("minWidth")) {
            ((View) view).setMinimumWidth(UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "minWidth")));
        }
        if (parent.containsKey("minHeight")) {
            ((View) view).setMinimumHeight(UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "minHeight")));
        }

        return lp;
    }

    /**
     * Applies the width and height properties after resolving them against the given contents.
     */
    protected void applySizeWithContents(Context context, ComponentView view, float density,
                                         ViewGroup.LayoutParams lp, HashMap parent, Object urlOrText) {
        int width = lp.width;
        int height = lp.height;

        String widthString = ContentsMatcher.getMatchedString(context, DataUtil.getString(parent, "width"), urlOrText);
        // An empty match keeps the current lp value for that dimension.
        if (widthString.length() > 0) {
            width = UIUtil.getPxSizeFromProperty(context, density, widthString);
        }

        String heightString = ContentsMatcher.getMatchedString(context, DataUtil.getString(parent, "height"), urlOrText);
        if (heightString.length() > 0) {
            height = UIUtil.getPxSizeFromProperty(context, density, heightString);
        }

        // setLayoutParams triggers a new layout pass, so it is called only when a dimension
        // actually changed.
        if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;

            ((View) view).setLayoutParams(lp);
        }
    }

    /**
     * Gravity uses LEFT and RIGHT, not START and END, so positions do not flip in right-to-left
     * locales.
     */
    @SuppressLint("RtlHardcoded")
    protected ViewGroup.LayoutParams applyPositionToLayoutParams(Context context, float density,
                                                                 ViewGroup.MarginLayoutParams lp, HashMap parent) {
        int curGravity = 0;

        if (parent.containsKey("position")) {
            String positionString = DataUtil.getString(parent, "position");
            if (positionString.length() > 0) {
                // With a limit of 2, everything after the first separator goes into the vertical
                // token, e.g. "center bottom" gives ["center", "bottom"].
                String[] positions = sPatternSplitPosition.split(positionString, 2);
                int length = positions.length;
                if (length > 0) {
                    String hPosition = positions[0];
                    if (StringUtil.startWithDigit(hPosition)) {
                        lp.leftMargin = UIUtil.getPxFromDigitProperty(context, density, hPosition);
                        curGravity |= Gravity.LEFT;
                    } else if ("center".equals(hPosition)) {
                        curGravity |= Gravity.CENTER_HORIZONTAL;

                        // A lone "center" centers on both axes. "center 10" centers only
                        // horizontally.
                        if (length == 1) {
                            curGravity |= Gravity.CENTER_VERTICAL;
                        }
                    } else if ("right".equals(hPosition)) {
                        curGravity |= Gravity.RIGHT;
                    } else {
                        // Unknown words fall back to LEFT (and to TOP below) instead of leaving
                        // that axis without gravity.
                        curGravity |= Gravity.LEFT;
                    }
                }

                if (length > 1) {
                    String vPosition = positions[1];
                    if (StringUtil.startWithDigit(vPosition)) {
                        lp.topMargin = UIUtil.getPxFromDigitProperty(context, density, vPosition);
                        curGravity |= Gravity.TOP;
                    } else if ("center".equals(vPosition)) {
                        curGravity |= Gravity.CENTER_VERTICAL;
                    } else if ("bottom".equals(vPosition)) {
                        curGravity |= Gravity.BOTTOM;
                    } else {
                        curGravity |= Gravity.TOP;
                    }
                }
            }
        }

        // The single-side keys are read after "position" and OR their bits into the same gravity,
        // so they add to it rather than replace it. A digit value also overwrites the margin set
        // by "position".
        if (parent.containsKey("left")) {
            String left = DataUtil.getString(parent, "left");
            if (StringUtil.startWithDigit(left)) {
                lp.leftMargin = UIUtil.getPxFromDigitProperty(context, density, left);
                curGravity |= Gravity.LEFT;
            } else if ("center".equals(left)) {
                curGravity |= Gravity.CENTER_HORIZONTAL;
            }
        }

        if (parent.containsKey("right")) {
            String right = DataUtil.getString(parent, "right");
            if (StringUtil.startWithDigit(right)) {
                lp.rightMargin = UIUtil.getPxFromDigitProperty(context, density, right);
                curGravity |= Gravity.RIGHT;
            } else if ("center".equals(right)) {
                curGravity |= Gravity.CENTER_HORIZONTAL;
            }
        }

        if (parent.containsKey("top")) {
            String top = DataUtil.getString(parent, "top");
            if (StringUtil.startWithDigit(top)) {
                lp.topMargin = UIUtil.getPxFromDigitProperty(context, density, top);
                curGravity |= Gravity.TOP;
            } else if ("center".equals(top)) {
                curGravity |= Gravity.CENTER_VERTICAL;
            }
        }

        if (parent.containsKey("bottom")) {
            String bottom = DataUtil.getString(parent, "bottom");
            if (StringUtil.startWithDigit(bottom)) {
                lp.bottomMargin = UIUtil.getPxFromDigitProperty(context, density, bottom);
                curGravity |= Gravity.BOTTOM;
            } else if ("center".equals(bottom)) {
                curGravity |= Gravity.CENTER_VERTICAL;
            }
        }

        // Translate the collected gravity into the parent layout's own placement rules.
        if (lp instanceof FrameLayout.LayoutParams) {
            if (curGravity == 0) {
                ((FrameLayout.LayoutParams) lp).gravity = Gravity.LEFT | Gravity.TOP;
            } else {
                ((FrameLayout.LayoutParams) lp).gravity = curGravity;
            }
        } else if (lp instanceof LinearLayout.LayoutParams) {
            if (curGravity == 0) {
                ((LinearLayout.LayoutParams) lp).gravity = Gravity.LEFT | Gravity.TOP;
            } else {
                ((LinearLayout.LayoutParams) lp).gravity = curGravity;
            }
        } else if (lp instanceof RelativeLayout.LayoutParams) {
            // A 'layout' property is left to place the view by its own rules, so no parent
            // alignment is forced here.
            if (curGravity == 0) {
                // Place view at top left unless a 'layout' property is given
                if (!parent.containsKey("layout")) {
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
            } else {
                int gravityH = curGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                if (gravityH == Gravity.LEFT) {
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (gravityH == Gravity.RIGHT) {
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if (gravityH == Gravity.CENTER_HORIZONTAL) {
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_HORIZONTAL);
                }

                int gravityV = curGravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (gravityV == Gravity.TOP) {
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if (gravityV == Gravity.BOTTOM) {
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else if (gravityV == Gravity.CENTER_VERTICAL) {
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_VERTICAL);
                }
            }
        } else if (lp instanceof GridLayout.LayoutParams) {
            // With no position, a grid cell centers the view on both axes. UNDEFINED leaves the
            // row and column index for GridLayout to assign.
            if (curGravity == 0) {
                ((GridLayout.LayoutParams) lp).rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.CENTER);
                ((GridLayout.LayoutParams) lp).columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.CENTER);
            } else {
                // When only one axis has gravity, the other spec keeps whatever value lp already
                // had.
                int gravityH = curGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                if (gravityH == Gravity.LEFT) {
                    ((GridLayout.LayoutParams) lp).columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.LEFT);
                } else if (gravityH == Gravity.RIGHT) {
                    ((GridLayout.LayoutParams) lp).columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.RIGHT);
                } else if (gravityH == Gravity.CENTER_HORIZONTAL) {
                    ((GridLayout.LayoutParams) lp).columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.CENTER);
                }

                int gravityV = curGravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (gravityV == Gravity.TOP) {
                    ((GridLayout.LayoutParams) lp).rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.TOP);
                } else if (gravityV == Gravity.BOTTOM) {
                    ((GridLayout.LayoutParams) lp).rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.BOTTOM);
                } else if (gravityV == Gravity.CENTER_VERTICAL) {
                    ((GridLayout.LayoutParams) lp).rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.CENTER);
                }
            }
        }
        return lp;
    }

    public static ViewGroup.MarginLayoutParams applyMarginToLayoutParams(Context context, float density,
                                                                   ViewGroup.MarginLayoutParams lp, HashMap parent) {
        // Unlike padding, the single-side margin keys are read only when "margin" is absent. Two
        // or three values leave lp's margins unchanged.
        if (parent.containsKey("margin")) {
            String margin = DataUtil.getString(parent, "margin");
            String[] margins = sPatternSplitPosition.split(margin, 4);
            int length = margins.length;
            if (length >= 4) {
                lp.topMargin = UIUtil.getPxFromDigitProperty(context, density, margins[0]);
                lp.rightMargin = UIUtil.getPxFromDigitProperty(context, density, margins[1]);
                lp.bottomMargin = UIUtil.getPxFromDigitProperty(context, density, margins[2]);
                lp.leftMargin = UIUtil.getPxFromDigitProperty(context, density, margins[3]);
            } else if (length == 1) {
                int margin1px = UIUtil.getPxFromDigitProperty(context, density, margins[0]);
                lp.topMargin = margin1px;
                lp.rightMargin = margin1px;
                lp.bottomMargin = margin1px;
                lp.leftMargin = margin1px;
            }
        } else {
            if (parent.containsKey("marginTop")) {
                lp.topMargin = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "marginTop"));
            }
            if (parent.containsKey("marginRight")) {
                lp.rightMargin = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "marginRight"));
            }
            if (parent.containsKey("marginBottom")) {
                lp.bottomMargin = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "marginBottom"));
            }
            if (parent.containsKey("marginLeft")) {
                lp.leftMargin = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "marginLeft"));
            }
        }
        return lp;
    }
}

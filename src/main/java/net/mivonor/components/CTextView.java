/*
 * Shows text built from a property map and bound contents in a TextView, with optional span
 * styling, tags and a collapsible "more/less" mode. CTextView keeps no state of its own. It
 * forwards its measure, attach, detach and text-change callbacks and every ComponentView call to
 * one TextViewComponent created in allocate. The component picks a string in loadText (a contents
 * field, a title or text template, or string contents) and passes it through setText, which
 * applies number formatting and the expandable logic. setTextWithProperties then adds spans before
 * setCharSequence puts the result on the view. Expandable state lives both in component fields and
 * inside a contents map under status keys, and setText relies on the expandable fields that
 * setProperties fills.
 */
package net.mivonor.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.mivonor.common.OneTimeRunnable;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.graphics.CustomTypefaceSpan;
import net.mivonor.manager.ComponentManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.StringUtil;
import net.mivonor.util.UIUtil;

/**
 * A TextView that is also a ComponentView. Each interface method passes this view, where needed,
 * to mComponent, which holds all properties, contents and state.
 */
public class CTextView extends TextView implements ComponentView {
    public CTextView(Context context) {
        this(context, null);
    }

    public CTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor chains here. The view starts with no background and no extra font padding,
     * and it wraps text instead of scrolling it sideways.
     */
    public CTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(0);
        setIncludeFontPadding(false);
        setHorizontallyScrolling(false);
        // The component is created last. Until then mComponent is null, which is why
        // onTextChanged, destroy and getComponentHandler must cope with a missing component.
        allocate(context);
    }

    /**
     * Expands the text and appends the "less" tail. Nothing happens unless the properties hold an
     * "expandable" map.
     */
    public void showMore()
    {
        mComponent.showMore(this);
    }

    public void showLess()
    {
        mComponent.showLess(this);
    }

    /**
     * The component runs after super.onMeasure, so getLayout() already reflects the new measure
     * when it counts lines against the expandable limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mComponent.onMeasure(this, widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Reports no horizontal scrolling in either direction, matching
     * setHorizontallyScrolling(false) in the constructor.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mComponent.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mComponent.onDetachedFromWindow(this);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView's own constructor can set text before allocate runs, and that calls
        // onTextChanged while mComponent is still null.
        if (mComponent != null) {
            mComponent.onTextChanged(this, text);
        }
    }

    /**
     * Gives the plain characters of the displayed text without spans. The "copy" order uses it.
     */
    public String getTextString() {
        return getText().toString();
    }

    /*************************** ComponentView interface *************************/

    public void allocate(@NonNull Context context)
    {
        mComponent = new TextViewComponent(context);
    }

    public void initialize(ViewGroup parentView, HashMap properties, Object contents, ComponentEventListener listener)
    {
        mComponent.initialize(this, parentView, properties, contents, listener);
    }

    @Override
    public void destroy()
    {
        if (mComponent != null) {
            mComponent.destroy(this);
        }
    }

    @Override
    public Component getComponentHandler() {
        return mComponent;
    }

    public ComponentEventListener getListener()
    {
        return mComponent.getListener();
    }

    public void setListener(@Nullable ComponentEventListener listener)
    {
        mComponent.setListener(listener);
    }

    public HashMap getProperties()
    {
        return mComponent.getProperties();
    }

    public void setProperties(@NonNull HashMap properties, @Nullable ViewGroup parentView)
    {
        mComponent.setProperties(this, properties, parentView);
    }

    public void applyProperties(@NonNull HashMap properties)
    {
        mComponent.applyProperties(properties);
    }

    public Object getContents()
    {
        return mComponent.getContents();
    }

    public void setContents(@NonNull Object contents)
    {
        mComponent.setContents(this, contents);
    }

    public void updateContents(@NonNull Object contents)
    {
        mComponent.updateContents(this, contents);
    }

    /**
     * Passes the currently held contents as the previous value, together with the new contents.
     */
    public void applyContents(@NonNull Object contents)
    {
        mComponent.applyContents(this, mComponent.getContents(), contents);
    }

    public void clearContents()
    {
        mComponent.clearContents(this);
    }

    public void loadData()
    {
        mComponent.loadData(this);
    }

    public void loadData(@NonNull String dataUri, @Nullable Map<String, Object> params, @Nullable Object contents)
    {
        mComponent.loadData(this, dataUri, params, contents);
    }

    public void loadAction(@NonNull String actionUri, @Nullable HashMap option, @Nullable Object contents)
    {
        mComponent.loadAction(this, actionUri, option, contents);
    }

    public void execute()
    {
        mComponent.execute(this);
    }

    public void execute(@NonNull Object execute)
    {
        mComponent.execute(this, execute);
    }

    public void order(@NonNull String order, @Nullable Object option, @Nullable Object contents)
    {
        mComponent.order(this, order, option, contents);
    }

    public void refresh()
    {
        mComponent.refresh(this);
    }

    public void update()
    {
        mComponent.update(this);
    }

    public void reload()
    {
        mComponent.reload(this);
    }

    public void reset()
    {
        mComponent.reset(this);
    }

    public boolean isDataLoaded()
    {
        return mComponent.isDataLoaded();
    }

    public String getID()
    {
        return mComponent.getID();
    }

    public String getName()
    {
        return mComponent.getName();
    }

    public HashMap getTemplate(@NonNull String identifier)
    {
        return mComponent.getTemplate(identifier);
    }

    public ComponentView findChildComponentWithID(@NonNull String childID)
    {
        return mComponent.findChildComponentWithID(this, childID);
    }

    public ComponentView findComponent(@NonNull String target) {
        return mComponent.findComponent(this, target);
    }

    public int getSortType() {
        return mComponent.getSortType();
    }

    public void cancelRequests()
    {
        mComponent.cancelRequests(this);
    }

    public void cancelImageRequests()
    {
        mComponent.cancelImageRequests(this);
    }

    /**
     * Created once per view in allocate and never replaced. It holds all state, and the public
     * methods above only delegate to it.
     */
    TextViewComponent mComponent;

    /**
     * Component that turns properties and contents into styled text for a CTextView. Besides the
     * general property handling it implements the expandable mode. With "expandable.maxLine" set,
     * text longer than that many lines is cut and followed by a "more" tail. Tapping the tail
     * calls showMore, and an optional "less" tail calls showLess.
     */
    public static class TextViewComponent extends Component {

        public TextViewComponent(Context context)
        {
            super(context);
        }

        /**
         * Called after each measure. When the laid-out text has more lines than mMaxLines and is
         * not marked expanded, a one-time collapse is posted to the view's queue. This catches
         * text that setText could not collapse earlier because the view had no measured width yet.
         */
        public void onMeasure(final CTextView textView, int widthMeasureSpec, int heightMeasureSpec)
        {
            if (mIsExpandable) {
                Layout layout = textView.getLayout();
                if (layout != null && layout.getLineCount() > mMaxLines) {
                    LogUtil.d("Component", textView + "[Post adjustExpandableText]");
                    // Once the contents (or, for non-map contents, this component) are marked
                    // expanded, the text is meant to exceed mMaxLines, so posting a collapse here
                    // would undo showMore. The work is posted rather than run directly so that
                    // the text is not replaced during the measure pass.
                    if (!(mContents instanceof HashMap ? isContentsExpanded()
                            : mExpandableStatus == ExpandableStatus.EXPANDED)) {        //  Prevent loop
                        textView.post(new OneTimeRunnable<CTextView>(new CTextView[]{textView}) {
                            @Override
                            public void onRun(CTextView... params) {
                                if (params[0] != null) {
                                    adjustExpandableText(params[0]);
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * Builds a throwaway StaticLayout of the text so lines can be counted before, or without,
         * the view's own layout.
         */
        public Layout createWorkingLayout(TextView textView, CharSequence workingText) {
            int textWidth = textView.getWidth();
            // Before the first layout pass getWidth() is 0, so the measured width is used. Both
            // can still be 0, which gives a layout one pixel-column wide at most.
            if (textWidth <= 0) {
                textWidth = textView.getMeasuredWidth();
            }

            float spacingMultiplier = 1.0f;
            float spacingAddition = 0.0f;
            // The spacing getters exist only from API 16. Older devices use the plain 1.0
            // multiplier with no extra spacing, so their line count may differ from the real
            // layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                spacingMultiplier = textView.getLineSpacingMultiplier();
                spacingAddition = textView.getLineSpacingExtra();
            }
            // The usable width excludes horizontal padding, matching how TextView wraps.
            // includepad is false, matching setIncludeFontPadding(false) in the view's
            // constructor.
            return new StaticLayout(workingText, textView.getPaint(),
                    textWidth - textView.getPaddingLeft() - textView.getPaddingRight(),
                    Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAddition, false);
        }

        /**
         * True only when the contents are a map whose status key holds COLLAPSED. Non-map contents
         * or a missing key give false.
         */
        public boolean isContentsCollapsed()
        {
            boolean isCollapsed = false;
            if (mContents instanceof HashMap) {
                HashMap contents = (HashMap)mContents;
                if (contents.containsKey(EXPANDABLE_CONTENTS_STATUS)) {
                    isCollapsed = ExpandableStatus.COLLAPSED.equals(contents.get(EXPANDABLE_CONTENTS_STATUS));
                }
            }
            return isCollapsed;
        }

        public boolean isContentsExpanded()
        {
            boolean isExpanded = false;
            if (mContents instanceof HashMap) {
                HashMap contents = (HashMap)mContents;
                if (contents.containsKey(EXPANDABLE_CONTENTS_STATUS)) {
                    isExpanded = ExpandableStatus.EXPANDED.equals(contents.get(EXPANDABLE_CONTENTS_STATUS));
                }
            }
            return isExpanded;
        }

        /**
         * Returns the status stored in the contents map. It returns null for non-map contents, a
         * missing key, or a value that is not an ExpandableStatus.
         */
        protected ExpandableStatus getContentsStatus() {
            ExpandableStatus status = null;
            if (mContents instanceof HashMap) {
                Object statusObj = ((HashMap)mContents).get(EXPANDABLE_CONTENTS_STATUS);
                if (statusObj instanceof ExpandableStatus) {
                    status = (ExpandableStatus)statusObj;
                }
            }
            return status;
        }

        /**
         * The status is written into the contents object itself. A later setText with the same
         * contents can then restore collapsed or expanded without measuring again. Non-map
         * contents keep no status.
         */
        protected void setContentsStatus(ExpandableStatus status) {
            if (mContents instanceof HashMap) {
                ((HashMap)mContents).put(EXPANDABLE_CONTENTS_STATUS, status);
            }
        }

        /**
         * Checks for the key only, so a stored null collapsed text still counts as present.
         */
        protected boolean containsCollapsedText() {
            if (mContents instanceof HashMap) {
                return ((HashMap)mContents).containsKey(EXPANDABLE_CONTENTS_COLLAPSED);
            }
            else {
                return false;
            }
        }

        /**
         * Cached collapsed text for these contents. It is null unless a CharSequence was stored.
         */
        protected CharSequence getContentsCollapsedText() {
            CharSequence text = null;
            if (mContents instanceof HashMap) {
                Object textObj = ((HashMap)mContents).get(EXPANDABLE_CONTENTS_COLLAPSED);
                if (textObj instanceof CharSequence) {
                    text = (CharSequence)textObj;
                }
            }
            return text;
        }

        /**
         * Caches the collapsed text in the contents map next to its status, so setText can reuse
         * it instead of rebuilding a layout.
         */
        protected void setContentsCollapsedText(CharSequence text) {
            if (mContents instanceof HashMap) {
                ((HashMap)mContents).put(EXPANDABLE_CONTENTS_COLLAPSED, text);
            }
        }

        /**
         * Reads the expanded-text key. The methods shown here never write it.
         */
        protected CharSequence getContentsExpandedText() {
            CharSequence text = null;
            if (mContents instanceof HashMap) {
                Object textObj = ((HashMap)mContents).get(EXPANDABLE_CONTENTS_EXPANDED);
                if (textObj instanceof CharSequence) {
                    text = (CharSequence)textObj;
                }
            }
            return text;
        }

        protected void setContentsExpandedText(CharSequence text) {
            if (mContents instanceof HashMap) {
                ((HashMap)mContents).put(EXPANDABLE_CONTENTS_EXPANDED, text);
            }
        }

        /**
         * Null-safe equality against the last text given to setText. Two nulls count as equal.
         */
        private boolean isEqualOrigin(String text) {
            if (mOriginText == null) {
                return (text==null);
            }
            else {
                return  mOriginText.equals(text);
            }
        }

        /**
         * Runs from the callback posted by onMeasure. The view holds full text that is too long,
         * so it is replaced by the collapsed version, and the COLLAPSED status and text are
         * recorded on the component and in the contents.
         */
        public void adjustExpandableText(CTextView textView)
        {
            LogUtil.d("Component", textView + "[Run adjustExpandableText]");
            // Copies the characters into a plain String, so no spans from the displayed text carry
            // into the collapsed result.
            CharSequence text = new String(textView.getText().toString());
            Layout layout = textView.getLayout();
            // getLayout() is null before the view's first layout, so a working layout is measured
            // instead.
            if (layout == null) {
                layout = createWorkingLayout(textView, text);
            }
            CharSequence collapsedText = createCollapsedText(textView, layout, text);
            mExpandableStatus = ExpandableStatus.COLLAPSED;
            setContentsStatus(ExpandableStatus.COLLAPSED);
            setContentsCollapsedText(collapsedText);
            setCharSequence(textView, collapsedText);
        }

        /**
         * Cuts the text after line mMaxLines and appends mMoreCharSequence. Text that fits in
         * mMaxLines lines is returned unchanged. For example, with mMaxLines 3 the end of line
         * index 2 (say 120) is the cut point.
         */
        public CharSequence createCollapsedText(final CTextView textView, Layout layout, CharSequence text)
        {
            CharSequence collapsedText;
            if (layout.getLineCount() > mMaxLines) {
                TextPaint paint = layout.getPaint();
                int width = layout.getWidth();

                // mMaxLines - 1 is the index of the last line kept. Its pixel width decides
                // whether the tail still fits on that line.
                int lastLineWidth = (int) layout.getLineWidth(mMaxLines - 1);
                int lastLineEnd = layout.getLineEnd(mMaxLines - 1);

                // The tail is measured with the layout's paint. removeLength is its character
                // count, which is what is trimmed when it does not fit.
                int moreWidth = (int) Layout.getDesiredWidth(mMoreCharSequence, paint);
                int removeLength = mMoreCharSequence.length();

                // If the kept part ends with a line break, the break is dropped so the tail
                // continues on the last kept line instead of starting a new one. For example, 120
                // becomes 119 when character 119 is '\n'. Math.max keeps the index at 0 or above.
                if (text.charAt(Math.max(lastLineEnd - 1, 0)) == '\n') {
                    lastLineEnd -= 1;
                }

                // If last-line width plus tail width exceeds the layout width, as many characters
                // as the tail has are removed. For example, 300 + 60 > 340 with an end of 119 and
                // a 10-character tail keeps 0..109. The text is trimmed only when it is longer
                // than the tail.
                if ((lastLineWidth + moreWidth) > width && lastLineEnd > removeLength) {
                    collapsedText = text.subSequence(0, lastLineEnd - removeLength);
                } else {
                    collapsedText = text.subSequence(0, lastLineEnd);
                }

                // The kept part is turned into a builder and its spans are removed before the
                // click span and tail are added.
                if (collapsedText instanceof SpannableStringBuilder) {
                    collapsedText = (SpannableStringBuilder)collapsedText;
                }
                else {
                    collapsedText = new SpannableStringBuilder(collapsedText);
                }

                ((SpannableStringBuilder)collapsedText).clearSpans();

                // A saved execute becomes one clickable span over the kept text, so tapping the
                // text still runs it. The tail appended next carries its own expand span.
                if (mOriginExecute != null) {   //  Set OnClick
                    ((SpannableStringBuilder)collapsedText).setSpan(
                            new CommonClickableSpan(textView, mOriginExecute),
                            0, ((SpannableStringBuilder)collapsedText).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                ((SpannableStringBuilder)collapsedText).append(mMoreCharSequence);
            } else {
                // Text within the limit is returned as given, spans included.
                collapsedText = text;
            }
            return collapsedText;
        }

        /**
         * Every text assignment in this component ends here.
         */
        protected void setCharSequence(TextView textView, CharSequence text)
        {
            // An empty result is replaced by the "blankText" property, resolved against the
            // contents. Without that property the view simply shows nothing.
            if (TextUtils.isEmpty(text) && mProperties.containsKey("blankText")) {
                String blankText = DataUtil.getString(mProperties, "blankText");
                text = ContentsMatcher.getMatchedString(textView.getContext(), (ComponentView)textView, blankText, mContents);
            }
            textView.setText(text);
        }

        /**
         * Entry point for new text. It applies numberFormat and then either replaces the text only
         * when it changed (plain mode) or runs the expandable logic. Any Throwable is printed and
         * swallowed, so a failure leaves the previous text on screen.
         */
        public void setText(ComponentView componentView, String text) {
            String currentText = null;
            try {
                Context context = componentView.getContext();
                TextView textView = (TextView)componentView;
                if (textView.getText() != null) {
                    currentText = ((TextView)textView).getText().toString();
                }

                // Formatting happens before the origin comparison, so mOriginText and the collapse
                // work use the formatted string.
                if (mProperties.containsKey("numberFormat")) {
                    text = StringUtil.getNumberFormatString(text, mProperties.get("numberFormat"));
                }

                if (mIsExpandable) {
                    // In expandable mode a clickable view loses its click listener and the
                    // "execute" property is saved. Taps on the text then go through
                    // CommonClickableSpan, and the more/less tail keeps its own click.
                    if (componentView.isClickable()) {           //  Cancel onClick
                        ((TextView)componentView).setOnClickListener(null);
                        mOriginExecute = mProperties.get("execute");
                    }
                    // Same text as last time. It is redrawn only when the contents carry a
                    // different status than this component last applied. For example, component
                    // COLLAPSED with contents EXPANDED shows the full text again.
                    if (isEqualOrigin(text)) {
                        ExpandableStatus contentsStatus = getContentsStatus();
                        if (mExpandableStatus != contentsStatus) {
                            if (contentsStatus == ExpandableStatus.COLLAPSED) {
                                // Prefers the cached collapsed text, so no layout is needed.
                                // Otherwise full text is set and onMeasure may collapse it later.
                                if (containsCollapsedText()) {
                                    setCharSequence(textView, getContentsCollapsedText());
                                } else {
                                    setTextWithProperties(context, textView, text);
                                }
                            }
                            else {
                                setTextWithProperties(context, textView, text);
                            }
                        }
                    }
                    else {
                        // New text resets the component status and records the text as the origin
                        // for showMore and showLess.
                        mExpandableStatus = null;
                        mOriginText = text;
                        ExpandableStatus contentsStatus = getContentsStatus();
                        // Status stored with the contents wins over measuring. COLLAPSED reuses
                        // the cached cut text when present, and EXPANDED shows the full text.
                        if (contentsStatus == ExpandableStatus.COLLAPSED) {
                            if (containsCollapsedText()) {
                                setCharSequence(textView, getContentsCollapsedText());
                            } else {
                                setTextWithProperties(context, textView, text);
                            }
                        }
                        else if (contentsStatus == ExpandableStatus.EXPANDED) {
                            setTextWithProperties(context, textView, text);
                        }
                        else if (!TextUtils.isEmpty(text) && textView.getMeasuredWidth() > 0) {
                            // With no stored status and a known width, the text is measured now
                            // and collapsed at once if it needs more than mMaxLines lines. The
                            // status and collapsed text are also saved into the contents.
                            Layout layout = createWorkingLayout(textView, text);
                            if (layout.getLineCount() > mMaxLines) {
                                CharSequence collapsedText = createCollapsedText((CTextView)textView, layout, text);
                                mExpandableStatus = ExpandableStatus.COLLAPSED;
                                setContentsStatus(ExpandableStatus.COLLAPSED);
                                setContentsCollapsedText(collapsedText);
                                setCharSequence(textView, collapsedText);
                            } else {
                                setTextWithProperties(context, textView, text);
                            }
                        } else {
                            // Empty text or a view not yet measured gets the full text. Collapsing
                            // is left to the posted adjustExpandableText triggered from onMeasure.
                            setTextWithProperties(context, textView, text);
                        }
                    }
                }
                else if (!currentText.equals(text)) {
                    // Plain mode replaces the text only when the string differs from what is
                    // shown, so an unchanged value does not rebuild spans or fire onTextChanged
                    // again.
                    setTextWithProperties(context, textView, text);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds property-driven spans to non-empty text, then the expandable click span when an
         * execute was saved, and finally assigns the text through setCharSequence.
         */
        protected void setTextWithProperties(Context context, TextView textView, CharSequence text)
        {
            if (!TextUtils.isEmpty(text)) {
                text = getCharSequenceWithProperties(context, textView, text);
            }
            // The saved execute covers the whole text, so tapping anywhere on it runs the action.
            // The span's constructor also installs LinkMovementMethod on the view.
            if (mIsExpandable && mOriginExecute != null) {   //  Set OnClick
                SpannableStringBuilder builder;
                if (text instanceof SpannableStringBuilder) {
                    builder = (SpannableStringBuilder) text;
                    text = builder;
                } else {
                    text = builder = new SpannableStringBuilder(text);
                }

                builder.setSpan(new CommonClickableSpan(textView, mOriginExecute),
                        0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            setCharSequence(textView, text);
        }

        /**
         * Builds styled text from the properties. Decoration comes first, then specialText or tag
         * spans, and finally truncation to maxLength. All spans go on one builder copied from the
         * input.
         */
        protected CharSequence getCharSequenceWithProperties(Context context, TextView textView, CharSequence text)
        {
            ComponentView componentView;
            if (textView instanceof ComponentView) {
                componentView = (ComponentView)textView;
            } else {
                componentView = null;
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            CharSequence charSequence = builder;

            // Underline and strike are exclusive: when both keys exist only "underline" is
            // evaluated. Each is a condition checked by isEnabled against the contents, not a
            // plain flag.
            if (mProperties.containsKey("underline")) {
                if (isEnabled(context, componentView, DataUtil.getString(mProperties, "underline"), mContents)) {
                    builder.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                }
            } else if (mProperties.containsKey("strike")) {
                if (isEnabled(context, componentView, DataUtil.getString(mProperties, "strike"), mContents)) {
                    builder.setSpan(new StrikethroughSpan(), 0, text.length(), 0);
                }
            }

            // specialText takes precedence over tag. It resolves against the contents to either
            // one style map or a list of maps, and each map styles every match of its "text".
            if (mProperties.containsKey("specialText")) {
                Object objMatchedSpecialText = ContentsMatcher.getParsedProperty(
                        context, componentView, mProperties.get("specialText"), mContents);
                if (objMatchedSpecialText instanceof HashMap) {
                    try {
                        charSequence = adjustSpecialText(textView, (HashMap) objMatchedSpecialText,
                                builder, text);
                    } catch (Throwable e) {
                        LogUtil.e("Component", "Error on set special text.", e);
                        charSequence = text;
                    }
                } else if (objMatchedSpecialText instanceof ArrayList) {
                    // The maps are applied in order to the same builder, so spans from several
                    // entries accumulate. Any failure falls back to the unstyled input text.
                    try {
                        charSequence = text;
                        for (HashMap specialTextProps : (ArrayList<HashMap>) objMatchedSpecialText) {
                            charSequence = adjustSpecialText(textView, specialTextProps,
                                    builder, charSequence);
                        }
                    } catch (Throwable e) {
                        LogUtil.e("Component", "Error on set special text.", e);
                        charSequence = text;
                    }
                }
            } else if (mProperties.containsKey("tag")) {
                // adjustTag adds its spans directly into builder. Its return value is not needed
                // because charSequence already refers to that builder.
                Object objMatchedTagText = ContentsMatcher.getParsedProperty(
                        context, componentView, mProperties.get("tag"), mContents);
                adjustTag(componentView, objMatchedTagText, builder, text);
            }

            if (charSequence == null) {     // Special Text setting occurs error
                charSequence = text;
            }

            // maxLength applies only outside expandable mode. For example, maxLength 5 with
            // "abcdefgh" gives "abcde... ". Text at or under the limit is left alone.
            if (mMaxLength > 0 && !mIsExpandable && charSequence != null) {
                if (mMaxLength < charSequence.length()) {
                    charSequence = charSequence.subSequence(0, mMaxLength) + ELLIPSIZE;
                }
            }

            return charSequence;
        }

        /**
         * Overload with no preset find string and no contents, so the string comes from the map's
         * "text" and execute is parsed without contents.
         */
        protected CharSequence adjustSpecialText(TextView textView, HashMap specialTextProps,
                                                 SpannableStringBuilder builder, CharSequence text) {
            return adjustSpecialText(null, null, textView, specialTextProps, builder, text);
        }

        /**
         * Applies one style map to every occurrence of findString in text, or only the first when
         * replaceFirst is set. Spans are placed on builder at the same indexes, so text and
         * builder must hold the same characters. Returns the builder.
         */
        protected CharSequence adjustSpecialText(String findString, Object contents, TextView textView, HashMap specialTextProps,
                                                 SpannableStringBuilder builder, CharSequence text) {
            CharSequence charSequence = builder;
            // "fontColor" is preferred, and "color" is its fallback.
            Object color = specialTextProps.get("fontColor");
            if (color == null) {
                color = specialTextProps.get("color");
            }
            // The execute value is resolved against the given contents. For tags that is the tag
            // item, so "@tag" and "@contents" can be referenced in it.
            Object execute = specialTextProps.get("execute");
            if (execute != null) {
                execute = ContentsMatcher.getParsedProperty(textView.getContext(),
                        (textView instanceof ComponentView) ? (ComponentView)textView : null,
                        execute, contents, null);
            }
            if (findString == null) {
                findString = DataUtil.getString(specialTextProps, "text");
            }
            String fontFamily = DataUtil.getString(specialTextProps, "font");
            int fontSize = DataUtil.getInt(specialTextProps, "size");
            boolean isBold = DataUtil.getBoolean(specialTextProps, "bold");
            boolean isItalic = DataUtil.getBoolean(specialTextProps, "italic");
            boolean isStrike = DataUtil.getBoolean(specialTextProps, "strike");
            boolean isUnderline = DataUtil.getBoolean(specialTextProps, "underline");
            boolean replaceFirst = DataUtil.getBoolean(specialTextProps, "replaceFirst");
            String textString = text.toString();
            ArrayList<Integer> idxArr = new ArrayList<>();
            int idxFindText;
            // With ignoreCase both strings are lowercased with LOCALE before searching. Indexes
            // are taken from the lowercased text and still used on the original builder.
            if (DataUtil.getBoolean(specialTextProps, "ignoreCase")) {
                textString = textString.toLowerCase(LOCALE);
                findString = findString.toLowerCase(LOCALE);
                idxFindText = textString.indexOf(findString);
            } else {
                idxFindText = textString.indexOf(findString);
            }
            // replaceFirst records one index. A not-found -1 is skipped by the idxStart >= 0 check
            // below.
            if (replaceFirst) {
                idxArr.add(textString.indexOf(findString, idxFindText));
            } else {
                // Collects every start index, including overlapping matches, because the search
                // resumes one character after each hit. For example, "aa" in "aaa" gives 0 and 1.
                // An empty find string adds nothing.
                while (idxFindText >= 0 && findString.length() > 0) {
                    idxArr.add(textString.indexOf(findString, idxFindText));
                    idxFindText = textString.indexOf(findString, idxFindText + 1);
                }
            }
            for (Integer idxStart : idxArr) {
                int idxEnd;
                if (idxStart >= 0) {
                    idxEnd = idxStart + findString.length();
                    adjustSpan(builder, textView, idxStart, idxEnd, execute, color,
                            fontFamily, fontSize, isBold, isItalic, isStrike, isUnderline);
                }
            }
            if (builder == null) {
                charSequence = text;
            }
            return charSequence;
        }

        /**
         * Applies the shared styling to builder over idxStart..idxEnd. It is used both by special
         * text and tags and by the more/less tails.
         */
        protected void adjustSpan(SpannableStringBuilder builder, TextView textView, int idxStart, int idxEnd,
                                  Object execute, Object color, String fontFamily, int fontSize,
                                  boolean isBold, boolean isItalic, boolean isStrike, boolean isUnderline) {
            // Each clickable span is given the view, whose movement method is switched to
            // LinkMovementMethod so the span receives taps.
            if (execute != null) {
                CommonClickableSpan clickSpan = new CommonClickableSpan(textView, execute);
                builder.setSpan(clickSpan, idxStart, idxEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A string color must pass isColorString, or it is ignored. A map becomes a
            // state-dependent ColorStateList defaulting to black, applied through
            // TextAppearanceSpan.
            if (color instanceof String) {
                if (ContentsMatcher.isColorString((String)color)) {
                    builder.setSpan(new ForegroundColorSpan(UIUtil.parseColor((String)color)),
                            idxStart, idxEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (color instanceof HashMap) {
                ColorStateList colorStateList = UIUtil.getColorStateList((HashMap)color, Color.BLACK);
                builder.setSpan(new TextAppearanceSpan(null, 0, 0, colorStateList, null),
                        idxStart, idxEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A font is applied only when it is registered with ComponentManager and loads as a
            // non-null Typeface.
            if (fontFamily.length() > 0 && ComponentManager.getInstance().hasFont(fontFamily)) {
                Typeface tfCustom = ComponentManager.getInstance().getFont(fontFamily);
                if (tfCustom != null) {
                    builder.setSpan(new CustomTypefaceSpan(fontFamily, tfCustom), idxStart, idxEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Sizes of zero or less are ignored. Positive sizes are scaled by UIUtil before
            // becoming absolute pixel spans.
            if (fontSize > 0) {
                builder.setSpan(new AbsoluteSizeSpan(UIUtil.getScaledFontSizePixel(mContext, fontSize)), idxStart, idxEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Bold and italic are exclusive here: bold wins, with no bold-italic span.
            if (isBold) {
                builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                        idxStart, idxEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (isItalic) {
                builder.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC),
                        idxStart, idxEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (isStrike) {
                builder.setSpan(new StrikethroughSpan(),
                        idxStart, idxEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (isUnderline) {
                builder.setSpan(new UnderlineSpan(),
                        idxStart, idxEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * Runs the "onTextChanged" execute with the current contents on every text change,
         * including changes made by this component's own setText.
         */
        public void onTextChanged(ComponentView componentView, CharSequence text)
        {
            if (mProperties.containsKey("onTextChanged")) {
                Object executeTextChanged = mProperties.get("onTextChanged");
                execute(componentView, executeTextChanged, mContents);
            }
        }

        /**
         * Chooses the source of the text and passes it to setText.
         */
        public void loadText(ComponentView componentView)
        {
            Context context = componentView.getContext();
            View view = (View)componentView;

            // Field mode takes a value from map contents. When the key is missing, the text is
            // left unchanged rather than cleared.
            if (mProperties.containsKey("field") && (mContents instanceof HashMap)) {
                HashMap joContents = (HashMap)mContents;
                String fieldKey = DataUtil.getString(mProperties, "field");
                if (joContents.containsKey(fieldKey)) {
                    String fieldValue = DataUtil.getString(joContents, fieldKey);
                    setText(componentView, fieldValue);
                }
            } else {
                // "title" takes precedence over "text". Either may be a template string or a map
                // of per-state templates.
                Object objTitle = mProperties.get("title");
                if (objTitle == null) {
                    objTitle = mProperties.get("text");
                }
                if (objTitle != null) {
                    if (objTitle instanceof HashMap) {
                        HashMap joTitle = (HashMap) objTitle;
                        String statusTitle = DataUtil.getString(joTitle, "normal");
                        // A disabled state takes precedence over selected. For example, a view
                        // both disabled and selected shows the "disabled" entry when present and
                        // otherwise "normal".
                        if (!view.isEnabled() && joTitle.containsKey("disabled")) {
                            statusTitle = DataUtil.getString(joTitle, "disabled");
                        } else if (view.isSelected() && joTitle.containsKey("selected")) {
                            statusTitle = DataUtil.getString(joTitle, "selected");
                        }
                        String matchedText;
                        // Only map contents fill template values. Other contents resolve the
                        // template with null.
                        if (mContents != null && (mContents instanceof HashMap)) {
                            matchedText = ContentsMatcher.getMatchedString(context, statusTitle, (HashMap) mContents);
                        } else {
                            matchedText = ContentsMatcher.getMatchedString(context, statusTitle, null);
                        }
                        setText(componentView, matchedText);
                    } else {
                        String matchedText = String.valueOf(objTitle);
                        if (mContents != null && (mContents instanceof HashMap)) {
                            matchedText = ContentsMatcher.getMatchedString(context, matchedText, (HashMap) mContents);
                        } else {
                            matchedText = ContentsMatcher.getMatchedString(context, matchedText, null);
                        }
                        setText(componentView, matchedText);
                    }
                } else if (mContents instanceof String) {
                    // With no title or text, string contents are shown as they are.
                    setText(componentView, (String) mContents);
                }
            }
        }

        /**
         * After the superclass reload the text is rebuilt from the current properties and
         * contents.
         */
        public void reload(ComponentView componentView)
        {
            super.reload(componentView);
            loadText(componentView);
        }

        public void setContents(ComponentView componentView, Object contents)
        {
            super.setContents(componentView, contents);
            // The text is loaded unless the view is GONE and "skipTextOnHidden" is true.
            if (componentView.getVisibility() != View.GONE
                    || !DataUtil.getBoolean(mProperties, "skipTextOnHidden")) {
                loadText(componentView);
            }
        }

        @SuppressLint("RtlHardcoded")
        public void setProperties(ComponentView componentView, HashMap newProperties, ViewGroup parentView)
        {
            // The superclass stores the new properties first, and everything below reads them
            // through getProperties() or mProperties.
            super.setProperties(componentView, newProperties, parentView);

            Context context = componentView.getContext();
            TextView textView = (TextView)componentView;
            HashMap properties = getProperties();

            // Expandable settings go first so that mIsExpandable, mMaxLines and the tails are
            // ready before any text is set.
            setExpandableProperties(textView);

            // A named font replaces the typeface, and an unknown name only logs a warning. Without
            // "fontFamily", the manager's default font is used when one exists.
            if (properties.containsKey("fontFamily")) {
                String fontName = DataUtil.getString(properties, "fontFamily");
                Typeface tf = ComponentManager.getInstance().getFont(fontName);
                if (tf != null) {
                    textView.setTypeface(tf);
                } else {
                    LogUtil.w("Component", "Not exist font "+fontName);
                }
            } else {        //  set default font
                if (ComponentManager.getInstance().hasDefaultFont()) {
                    Typeface tf = ComponentManager.getInstance().getDefaultFont();
                    if (tf != null) {
                        textView.setTypeface(tf);
                    }
                }
            }

            // A size of 0, or a missing size, keeps the current text size. Other values are scaled
            // by UIUtil and set in SP.
            int fontSize = DataUtil.getInt(properties, "fontSize", 0);
            if (fontSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, UIUtil.getScaledFontSize(mContext, fontSize));
            }

            // A color containing a template cannot be resolved yet. It is flagged for
            // loadVariableResource, which resolves it against the contents. Fixed values are
            // applied here, as a ColorStateList for maps and as a parsed color for valid color
            // strings.
            Object objFontColor = properties.get("fontColor");
            if (objFontColor == null) {
                objFontColor = properties.get("color");
            }
            if (objFontColor != null) {
                try {
                    if (ContentsMatcher.hasMatchableString(objFontColor.toString())) {
                        mHasVariableFontColor = true;
                    }
                    else {
                        mHasVariableFontColor = false;
                        if (objFontColor instanceof HashMap) {
                            textView.setTextColor(UIUtil.getColorStateList((HashMap)objFontColor, Color.BLACK));
                        } else if (objFontColor instanceof String) {
                            String strFontColor = (String)objFontColor;
                            if (ContentsMatcher.isColorString(strFontColor)) {
                                textView.setTextColor(UIUtil.parseColor(strFontColor));
                            }
                        }
                    }
                } catch (Throwable e){
                    LogUtil.e("Component", "Error on set fontColor: "+objFontColor, e);
                }
            }

            // Applied after the font choice so the style modifies the chosen typeface. "bold" and
            // "italic" are matched as substrings, so "bold-italic" gives BOLD_ITALIC and anything
            // else gives NORMAL.
            if (properties.containsKey("fontWeight")) {
                String fontWeight = DataUtil.getString(properties, "fontWeight");
                if (fontWeight.contains("bold")) {
                    if (fontWeight.contains("italic")) {
                        textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                    } else {
                        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                    }
                } else if (fontWeight.contains("italic")) {
                    textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                } else {
                    textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                }
            }
            // Only the exact string "true" sets a decimal number input type. Other values still
            // format text in setText.
            if (properties.containsKey("numberFormat") &&
                    "true".equals(DataUtil.getString(properties, "numberFormat"))) {
                textView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            // The first part of "textAlign" sets horizontal gravity and the second part vertical
            // gravity, with a missing vertical part becoming center. For example, "right" alone
            // gives RIGHT | CENTER_VERTICAL. Unknown words add no bits, and no textAlign at all
            // centers both ways.
            if (properties.containsKey("textAlign")) {
                int gravity = 0;
                // The value is split by sPatternSplitPosition into at most two parts.
                String[] textAligns =
                        sPatternSplitPosition.split(DataUtil.getString(properties, "textAlign"), 2);
                if (textAligns.length > 0) {
                    String hAlign = textAligns[0];
                    if ("left".equals(hAlign)) {
                        gravity |= Gravity.LEFT;
                    } else if ("center".equals(hAlign)) {
                        gravity |= Gravity.CENTER_HORIZONTAL;
                    } else if ("right".equals(hAlign)) {
                        gravity |= Gravity.RIGHT;
                    }
                } else {
                    gravity |= Gravity.CENTER_HORIZONTAL;   //  default horizontal align
                }
                if (textAligns.length > 1) {
                    String vAlign = textAligns[1];
                    if ("top".equals(vAlign)) {
                        gravity |= Gravity.TOP;
                    } else if ("center".equals(vAlign)) {
                        gravity |= Gravity.CENTER_VERTICAL;
                    } else if ("bottom".equals(vAlign)) {
                        gravity |= Gravity.BOTTOM;
                    }
                } else {
                    gravity |= Gravity.CENTER_VERTICAL; //  default vertical align
                }
                textView.setGravity(gravity);
            } else {
                textView.setGravity(Gravity.CENTER);
            }

            // "true" allows unlimited lines, and a value starting with a digit sets that many
            // maximum lines. Any other value, or no key, forces a single line. A digit-led value
            // that does not parse only logs and keeps the earlier line setting.
            if (properties.containsKey("multiline")) {
                String multilineString = DataUtil.getString(properties, "multiline");
                if ("true".equals(multilineString)) {
                    textView.setSingleLine(false);
                } else if (StringUtil.startWithDigit(multilineString)) {
                    try {
                        int lines = Integer.valueOf(multilineString);
                        textView.setSingleLine(false);
                        textView.setMaxLines(lines);
                    } catch (NumberFormatException e) {
                        LogUtil.e("Component", "Error on parse multiline of properties "+ properties, e);
                    }
                }
                else {
                    textView.setSingleLine(true);
                }
            } else {
                textView.setSingleLine(true);
            }

            // Size limits are converted from property strings to pixels using the screen density.
            if (mProperties.containsKey("minWidth")) {
                int minWidth = UIUtil.getPxFromDigitProperty(context, UIUtil.getDensity(context),
                        DataUtil.getString(properties, "minWidth"));
                textView.setMinWidth(minWidth);
            }
            if (mProperties.containsKey("minHeight")) {
                int minHeight = UIUtil.getPxFromDigitProperty(context, UIUtil.getDensity(context),
                        DataUtil.getString(properties, "minHeight"));
                textView.setMinHeight(minHeight);
            }
            if (mProperties.containsKey("maxWidth")) {
                int maxWidth = UIUtil.getPxFromDigitProperty(context, UIUtil.getDensity(context),
                        DataUtil.getString(properties, "maxWidth"));
                textView.setMaxWidth(maxWidth);
            }
            if (mProperties.containsKey("maxHeight")) {
                int maxHeight = UIUtil.getPxFromDigitProperty(context, UIUtil.getDensity(context),
                        DataUtil.getString(properties, "maxHeight"));
                textView.setMaxHeight(maxHeight);
            }

            // 0 means no truncation. Without the key, an earlier value stays.
            if (mProperties.containsKey("maxLength")) {
                mMaxLength = DataUtil.getInt(mProperties, "maxLength");
            }

            // The value must parse as an integer. It is taken as SP and converted to pixels, and a
            // result of 0 leaves line spacing unchanged.
            if (properties.containsKey("lineSpace")) {
                mLineSpace = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        Integer.valueOf(DataUtil.getString(properties, "lineSpace")),
                        context.getResources().getDisplayMetrics());
                if (mLineSpace != 0) {
                    textView.setLineSpacing(mLineSpace, 1.0f);
                }
            }

            // Unknown values and a missing key both give END truncation, and only "none" disables
            // it.
            if (properties.containsKey("ellipsize")) {
                String ellipsize = DataUtil.getString(properties, "ellipsize");
                switch (ellipsize) {
                    case "none":
                        textView.setEllipsize(null);
                        break;
                    case "start":
                        textView.setEllipsize(TextUtils.TruncateAt.START);
                        break;
                    case "middle":
                        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        break;
                    case "end":
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        break;
                    case "marquee":
                        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        break;
                    default:
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        break;
                }
            } else {
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }

            // Text selection is switched on or off only when the key is present.
            if (properties.containsKey("selectable")) {
                boolean enable = DataUtil.getBoolean(properties, "selectable");
                ((CTextView)componentView).setTextIsSelectable(enable);
            }

            // The shadow radius and offsets default to 1.0 each. The color is parsed from the
            // "color" entry.
            if (properties.containsKey("shadow")) {
                HashMap shadow = DataUtil.getHashMap(properties, "shadow");
                float radius = DataUtil.getFloat(shadow, "radius", 1.0f);
                float dx = DataUtil.getFloat(shadow, "dx", 1.0f);
                float dy = DataUtil.getFloat(shadow, "dy", 1.0f);
                int color = UIUtil.parseColor(DataUtil.getString(shadow, "color"));
                textView.setShadowLayer(radius, dx, dy, color);
            }
        }

        /**
         * Reads the "expandable" map: the line limit, an optional statusKey suffix for the
         * contents keys, and the more/less tail styles. Without the key mIsExpandable becomes
         * false and the other fields keep their earlier values.
         */
        protected void setExpandableProperties(TextView textView) {
            mIsExpandable = mProperties.containsKey("expandable");
            if (mIsExpandable) {
                HashMap expandable = DataUtil.getHashMap(mProperties, "expandable");
                mMaxLines = DataUtil.getInt(expandable, "maxLine");
                // The suffix lets several components share one contents map with separate states.
                // It is appended to the fixed default names, so repeated calls do not stack
                // suffixes.
                if (expandable.containsKey("statusKey")) {
                    String statusKey = DataUtil.getString(expandable, "statusKey");
                    EXPANDABLE_CONTENTS_STATUS = DEFAULT_EXPANDABLE_CONTENTS_STATUS+statusKey;
                    EXPANDABLE_CONTENTS_COLLAPSED = DEFAULT_EXPANDABLE_CONTENTS_COLLAPSED+statusKey;
                    EXPANDABLE_CONTENTS_EXPANDED = DEFAULT_EXPANDABLE_CONTENTS_EXPANDED+statusKey;
                }

                // A styled "more" tail is clickable and triggers showMore. Without it the tail is
                // the plain ELLIPSIZE string, which has no click span.
                HashMap moreProps = DataUtil.getHashMap(expandable, "more");
                if (moreProps.size() > 0) {
                    SpannableStringBuilder builder = getExpandableTail(textView, moreProps, true);
                    mMoreCharSequence = builder;
                    // A clickable view's listener is removed and its execute saved here as well,
                    // so the whole text and the tail use spans instead.
                    if (textView.isClickable()) {
                        textView.setOnClickListener(null);
                        mOriginExecute = mProperties.get("execute");
                    }
                } else {
                    mMoreCharSequence = ELLIPSIZE;
                }
                // The "less" tail is appended after the full text by showMore. Without one,
                // nothing follows the expanded text.
                HashMap lessProps = DataUtil.getHashMap(expandable, "less");
                if (lessProps.size() > 0) {
                    SpannableStringBuilder builder = getExpandableTail(textView, lessProps, false);
                    mLessCharSequence = builder;
                }
            }
        }

        /**
         * Builds a tail from a prefix plus the configured label. For example, a more tail with
         * text "more" becomes "... more", styled and clickable over indexes 4..8 only. A less tail
         * uses a single space as its prefix.
         */
        protected SpannableStringBuilder getExpandableTail(TextView textView, HashMap tailProps, boolean isMore)
        {
            Object color = tailProps.get("fontColor");
            if (color == null) {
                color = tailProps.get("color");
            }
            String fontFamily = DataUtil.getString(tailProps, "font");
            int fontSize = DataUtil.getInt(tailProps, "size");
            boolean isBold = DataUtil.getBoolean(tailProps, "bold");
            boolean isItalic = DataUtil.getBoolean(tailProps, "italic");
            boolean isStrike = DataUtil.getBoolean(tailProps, "strike");
            boolean isUnderline = DataUtil.getBoolean(tailProps, "underline");
            String tailText = DataUtil.getString(tailProps, "text");

            String s = isMore ? ELLIPSIZE : " ";
            String text = s + tailText;

            int idxStart = s.length();
            int idxEnd = text.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            adjustSpan(builder, textView, idxStart, idxEnd, null, color, fontFamily, fontSize,
                    isBold, isItalic, isStrike, isUnderline);
            // A tail with an empty label gets no click span, so it cannot toggle the state.
            if (tailText.length() > 0) {
                ExpandableClickableSpan clickSpan = new ExpandableClickableSpan(textView, isMore);
                builder.setSpan(clickSpan, idxStart, idxEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return builder;
        }

        /**
         * Resolves a templated font color against the current contents. It does something only
         * when setProperties found a matchable template, and failures are logged.
         */
        public void loadVariableResource(ComponentView componentView)
        {
            super.loadVariableResource(componentView);
            if (mHasVariableFontColor) {  //  set variable font color
                try {
                    Object objFontColor = mProperties.get("fontColor");
                    if (objFontColor == null) {
                        objFontColor = mProperties.get("color");
                    }
                    Object parsedFontColor = ContentsMatcher
                            .getParsedProperty(componentView.getContext(), componentView, objFontColor, mContents);
                    if (parsedFontColor instanceof HashMap) {
                        ((TextView) componentView).setTextColor(
                                UIUtil.getColorStateList((HashMap) parsedFontColor, Color.BLACK));
                    } else if (parsedFontColor instanceof String) {
                        String strFontColor = (String)parsedFontColor;
                        if (ContentsMatcher.isColorString(strFontColor)) {
                            ((TextView) componentView).setTextColor(UIUtil.parseColor(strFontColor));
                        }
                    }
                } catch (Throwable e) {
                    LogUtil.e("Component", "Error on set variable fontColor.", e);
                }
            }
        }

        /**
         * The superclass handles the order first, and then these text-specific orders run. Unknown
         * orders are ignored here.
         */
        public void order(ComponentView componentView, String order, Object option, Object contents)
        {
            super.order(componentView, order, option, contents);
            switch (order) {
                // Sets text from the option's "text", filled from map contents when given. It goes
                // through setText, so formatting and collapsing apply.
                case "text":
                    if (option instanceof HashMap) {
                        String text = DataUtil.getString((HashMap)option, "text");
                        if (contents instanceof HashMap) {
                            text = ContentsMatcher.getMatchedString(componentView.getContext(), componentView, text, contents);
                        }
                        setText(componentView, text);
                    }
                    break;
                // An empty string passes through setText, so a "blankText" property can still fill
                // the view.
                case "clear":
                    setText(componentView, "");
                    break;
                case "copy":
                    StringUtil.copyToclipboard(mContext, ((CTextView)componentView).getTextString());
                    break;
                // Selection and enable orders reload the text so a per-state title map shows its
                // normal, disabled or selected entry for the view's current state.
                case "select":
                    loadText(componentView);
                    break;
                case "deselect":
                    loadText(componentView);
                    break;
                case "toggleSelect":
                    loadText(componentView);
                    break;
                case "enable":
                    loadText(componentView);
                    break;
                case "disable":
                    loadText(componentView);
                    break;
                case "toggleEnable":
                    loadText(componentView);
                    break;
            }
        }

        /**
         * Shows the full text and then the less tail. Nothing happens if the component is not
         * expandable.
         */
        public void showMore(CTextView textView)
        {
            if (mIsExpandable) {
                try {
                    // EXPANDED is recorded before the text changes, so the next onMeasure sees the
                    // expanded state and does not post a collapse.
                    mExpandableStatus = ExpandableStatus.EXPANDED;
                    setContentsStatus(ExpandableStatus.EXPANDED);
                    // The saved origin text is restyled from scratch. Without one, the text is
                    // reloaded from the properties.
                    if (mOriginText != null) {
                        setTextWithProperties(textView.getContext(), textView, mOriginText);
                    } else {
                        loadText(textView);
                    }
                    // append adds the less tail, with its clickable span, after the full text.
                    if (mLessCharSequence != null) {
                        textView.append(mLessCharSequence);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Collapses the text again from the origin, or from the current text when none is saved.
         * It records COLLAPSED and caches the collapsed text in the contents, just as the
         * automatic collapse does.
         */
        public void showLess(CTextView textView)
        {
            if (mIsExpandable) {
                try {
                    CharSequence text;
                    // Using the origin keeps the less tail out of the text being cut.
                    if (mOriginText != null) {
                        text = mOriginText;
                    } else {
                        text = textView.getText();
                    }
                    Layout layout = textView.getLayout();
                    if (layout == null) {
                        layout = createWorkingLayout(textView, text);
                    }
                    CharSequence collapsedText = createCollapsedText(textView, layout, text);
                    mExpandableStatus = ExpandableStatus.COLLAPSED;
                    setContentsStatus(ExpandableStatus.COLLAPSED);
                    setContentsCollapsedText(collapsedText);
                    setCharSequence(textView, collapsedText);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Styles tags in text using the "tag" property. Each tag gets the styles from "option",
         * plus "execute" when present. The spans go into builder, and errors are printed, leaving
         * the spans added so far.
         */
        protected CharSequence adjustTag(ComponentView componentView,
                                         Object objMatchedSpecialText, SpannableStringBuilder builder, CharSequence text) {
            HashMap tagProperties = (HashMap) objMatchedSpecialText;

            try {
                HashMap option = DataUtil.getHashMap(tagProperties, "option");
                if (tagProperties.containsKey("execute")) {
                    option.put("execute", tagProperties.get("execute"));
                }

                Object parsedData;
                Object dataObj = tagProperties.get("data");
                // Tags come from "data" when it is given. A string or map is looked up in the
                // view's contents, and a list is used as it is. Any other type gives no tags.
                if (dataObj != null) {
                    if (dataObj instanceof String) {
                        parsedData = findContents(mContext, componentView.getContents(), dataObj);
                    } else if (dataObj instanceof HashMap) {
                        parsedData = findContents(mContext, componentView.getContents(), dataObj);
                    } else if (dataObj instanceof ArrayList) {
                        parsedData = dataObj;
                    } else {
                        parsedData = null;
                    }
                } else {
                    // Without data, tags are every match of the regex built from the "prefix"
                    // property. For example, prefix "#" over "#a b #cd" gives "#a" and "#cd".
                    // Otherwise they come from "regex" when that is present.
                    Pattern pattern;
                    String regex = "";
                    if (tagProperties.containsKey("prefix")) {
                        regex = DataUtil.getString(tagProperties, "prefix") + "(\\w+)";
                    } else if (tagProperties.containsKey("regex")) {
                        regex = DataUtil.getString(tagProperties, "regex");
                    }
                    pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(text);
                    ArrayList<String> tags = new ArrayList<>();
                    while (matcher.find()) {
                        tags.add(matcher.group());
                    }
                    parsedData = tags;
                }

                // For map items, the "text" entry is the string to find, and the item is the
                // contents for resolving execute.
                if (parsedData instanceof ArrayList) {
                    for (Object obj : (ArrayList) parsedData) {
                        if (obj instanceof HashMap) {
                            HashMap tagItem = (HashMap) obj;
                            String tag = DataUtil.getString(tagItem, "text");
                            text = adjustSpecialText(tag, tagItem, (TextView) componentView,
                                    option, builder, text);
                        } else if (obj instanceof String) {
                            // For string tags, the matched string is searched, and execute can
                            // reference "@tag" and this component's contents through the wrapper
                            // map.
                            String tag = (String) obj;
                            HashMap tagItem = new HashMap();
                            tagItem.put("@tag", tag);
                            tagItem.put("@contents", getContents());     //  Contents for ComponentView
                            text = adjustSpecialText(tag, tagItem, (TextView) componentView,
                                    option, builder, text);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return text;
        }

        /**
         * Runs a stored execute on the tapped view when that view is a ComponentView. Creating it
         * switches the text view to LinkMovementMethod so span clicks are delivered.
         */
        private static class CommonClickableSpan extends ClickableSpan {
            Object execute;
            public CommonClickableSpan(TextView textView, Object execute)
            {
                this.execute = execute;
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            @Override
            public void onClick(View view) {
                if (view instanceof ComponentView) {
                    ((ComponentView)view).execute(execute);
                }
            }
            /**
             * Left empty so the clickable text keeps its normal color and has no link underline.
             */
            @Override
            public void updateDrawState(TextPaint tp) {}
        }

        /**
         * Tail span that calls showMore or showLess on the tapped CTextView, depending on isMore.
         */
        private static class ExpandableClickableSpan extends ClickableSpan {
            boolean isMore;
            public ExpandableClickableSpan(TextView textView, boolean isMore)
            {
                this.isMore = isMore;
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            @Override
            public void onClick(View view) {
                if (view instanceof CTextView) {
                    CTextView textView = (CTextView)view;
                    if (isMore) {
                        textView.showMore();
                    } else {
                        textView.showLess();
                    }
                }
            }
            /**
             * Empty for the same reason as in CommonClickableSpan: the tail keeps the styling from
             * adjustSpan and no link look.
             */
            @Override
            public void updateDrawState(TextPaint tp) {}
        }

        /**
         * Used as the default more tail, as the prefix of a styled more tail, and as the suffix
         * when maxLength truncates.
         */
        private static final String ELLIPSIZE = "... ";

        private enum ExpandableStatus { NEUTRAL, COLLAPSED, EXPANDED }
        private String DEFAULT_EXPANDABLE_CONTENTS_STATUS = "@expandableStatus";
        private String DEFAULT_EXPANDABLE_CONTENTS_COLLAPSED = "@expandableCollapsed";
        private String DEFAULT_EXPANDABLE_CONTENTS_EXPANDED = "@expandableExpanded";
        /**
         * Keys under which status and collapsed text are stored in the contents map. These are
         * instance fields despite their names, so a statusKey changes the keys of this component
         * only.
         */
        private String EXPANDABLE_CONTENTS_STATUS = DEFAULT_EXPANDABLE_CONTENTS_STATUS;
        private String EXPANDABLE_CONTENTS_COLLAPSED = DEFAULT_EXPANDABLE_CONTENTS_COLLAPSED;
        private String EXPANDABLE_CONTENTS_EXPANDED = DEFAULT_EXPANDABLE_CONTENTS_EXPANDED;

        /**
         * True when the font color holds a template that must be resolved per contents in
         * loadVariableResource.
         */
        protected boolean mHasVariableFontColor = false;
        private int mMaxLength = 0;
        private float mLineSpace = 0.0f;

        // for expandable
        private boolean mIsExpandable;
        /**
         * Line limit from "expandable.maxLine". Text with more laid-out lines than this is
         * collapsed.
         */
        int mMaxLines;
        /**
         * Collapse state that this component last applied. It is null after new text until the
         * text is collapsed or expanded.
         */
        private ExpandableStatus mExpandableStatus;
        CharSequence mMoreCharSequence;
        CharSequence mLessCharSequence;
        /**
         * The text last passed to setText in expandable mode, after number formatting. showMore
         * and showLess rebuild from it.
         */
        String mOriginText;
        /**
         * The execute from the properties, kept when the view's click listener was removed.
         */
        Object mOriginExecute;
    }
}

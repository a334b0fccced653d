/*
 * An EditText that forwards component calls to an EditTextComponent and adds keyboard and focus
 * handling of its own. The constructor creates the component and registers it as the editor action
 * listener, so IME actions such as done or search run the component's executor. Back-key,
 * selection, focus, touch and text-change events are caught here; focus, touch and text changes go
 * on to the component, which runs the executors named in its "focus", "blur", "onClick" and "edit"
 * properties. Before any executor runs, the component puts the current text into the contents map
 * under "@", so every action sees what the user typed. setProperties turns properties such as the
 * hint, return key, input type, max length and line spacing into EditText settings.
 */
package net.mivonor.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mivonor.activity.ComponentActivity;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;

public class CEditText extends EditText implements ComponentView {
	/**
	 * Created once by allocate in the constructor; the editor action listener and every forwarded
	 * call use this instance.
	 */
	EditTextComponent mComponent;

	public interface OnBackPressListener {
		boolean onKeyboardBackPress();
	}

	/**
	 * Optional; while set, it decides what a back key press does before the IME sees it.
	 */
	private OnBackPressListener onBackListener;

	public CEditText(Context context) {
		this(context, null);
	}

	public CEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setHorizontallyScrolling(false);
		UIUtil.enableFocus(this);
		allocate(context);

		// Must follow allocate, or a null listener would be registered and IME actions would never
		// reach the component.
		setOnEditorActionListener(mComponent);
	}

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

	/**
	 * Runs before onKeyPreIme and before the IME; releasing back clears focus, so the field drops
	 * focus as the keyboard closes (firing blur). The event still goes on to the default handling.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
				event.getAction() == KeyEvent.ACTION_UP) {
			clearFocus();
		}
		return super.dispatchKeyEventPreIme(event);
	}


	//이벤트 리스너 리스트
	private List<SelectionChangedListener> selectionListener;
	public interface SelectionChangedListener {
		void onSelectionChanged(int selStart, int selEnd);
	}
	/**
	 * The list is created on first use; the same listener can be added twice and is then called
	 * twice per change.
	 */
	public void addOnSelectionChangedListener(CEditText.SelectionChangedListener listener) {
		if (selectionListener == null) selectionListener = new ArrayList<>();
		selectionListener.add(listener);
	}
	public void setOnBackPressListener(OnBackPressListener listener) {
		onBackListener = listener;
	}

	/**
	 * Called by the platform whenever the cursor or selection moves; registered listeners get the
	 * range in the order they were added.
	 */
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		if (selectionListener != null) {
			for (CEditText.SelectionChangedListener listener : selectionListener) {
				listener.onSelectionChanged(selStart, selEnd);
			}
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (mComponent != null) {
			mComponent.onTextChanged(this, text);
		}
	}

	/**
	 * On gaining focus the field first registers itself with a ComponentActivity listener, then
	 * the component runs its "focus" executor; losing focus runs only the "blur" executor.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused && mComponent != null) {

			if (mComponent.getListener() instanceof ComponentActivity) {
				((ComponentActivity) mComponent.getListener()).setFocusedEditText(this);
			}
		}
		if (mComponent != null) {
			mComponent.onFocusChanged(this, focused);
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// With a back listener set, its return value decides whether the back key is consumed; for
		// other keys, or with no listener, the default handling applies.
		return keyCode == KeyEvent.KEYCODE_BACK && onBackListener != null ? onBackListener.onKeyboardBackPress() : super.onKeyPreIme(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger-up event goes to the component, for its debounced onClick; the event is
		// still handled by the platform, so cursor placement keeps working.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mComponent != null) {
				mComponent.onTouchUp(this, event);
			}
		}
		return super.onTouchEvent(event);
	}

	public String getTextString() {
		return getText().toString();
	}

	/**
	 * Values of zero or less are ignored by the component.
	 */
	public void setMaxLength(int maxLength) {
		mComponent.setMaxLength(this, maxLength);
	}

	@Override
	public void allocate(@NonNull Context context) {
		mComponent = new EditTextComponent(context);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void initialize(ViewGroup parentView, HashMap properties, Object contents, ComponentEventListener listener) {
		mComponent.initialize(this, parentView, properties, contents, listener);
	}

	@Override
	public void destroy() {
		if (mComponent != null) {
			mComponent.destroy(this);
		}
	}

	@Override
	public Component getComponentHandler() {
		return mComponent;
	}

	@Override
	public ComponentEventListener getListener() {
		return mComponent.getListener();
	}

	@Override
	public void setListener(@Nullable ComponentEventListener listener) {
		mComponent.setListener(listener);
	}

	@Override
	@SuppressWarnings("unchecked")
	public HashMap getProperties() {
		return mComponent.getProperties();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setProperties(@NonNull HashMap properties, @Nullable  ViewGroup parentView) {
		mComponent.setProperties(this, properties, parentView);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void applyProperties(@NonNull HashMap properties) {
		mComponent.applyProperties(properties);
	}

	@Override
	public Object getContents() {
		return mComponent.getContents();
	}

	@Override
	public void setContents(@NonNull Object contents) {
		mComponent.setContents(this, contents);
	}

	@Override
	public void updateContents(@NonNull Object contents) {
		mComponent.updateContents(this, contents);
	}

	@Override
	public void applyContents(@NonNull Object contents) {
		mComponent.applyContents(this, mComponent.getContents(), contents);
	}

	@Override
	public void clearContents() {
		mComponent.clearContents(this);
	}

	@Override
	public void loadData() {
		mComponent.loadData(this);
	}

	@Override
	public void loadData(@NonNull String dataUri, @Nullable Map<String, Object> params, @Nullable Object contents) {
		mComponent.loadData(this, dataUri, params, contents);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void loadAction(@NonNull String actionUri, @Nullable HashMap option, @Nullable Object contents) {
		mComponent.loadAction(this, actionUri, option, contents);
	}

	@Override
	public void execute() {
		mComponent.execute(this);
	}

	@Override
	public void execute(@NonNull Object execute) {
		mComponent.execute(this, execute);
	}

	@Override
	public void order(@NonNull String order, @Nullable Object option, @Nullable Object contents) {
		mComponent.order(this, order, option, contents);
	}

	@Override
	public void refresh() {
		mComponent.refresh(this);
	}

	@Override
	public void update() {
		mComponent.update(this);
	}

	@Override
	public void reload() {
		mComponent.reload(this);
	}

	@Override
	public void reset() {
		mComponent.reset(this);
	}

	@Override
	public boolean isDataLoaded() {
		return mComponent.isDataLoaded();
	}

	@Override
	public String getID() {
		return mComponent.getID();
	}

	@Override
	public String getName() {
		return mComponent.getName();
	}

	@Override
	@SuppressWarnings("unchecked")
	public HashMap getTemplate(@NonNull String identifier) {
		return mComponent.getTemplate(identifier);
	}

	@Override
	public ComponentView findChildComponentWithID(@NonNull String childID) {
		return mComponent.findChildComponentWithID(this, childID);
	}

	@Override
	public ComponentView findComponent(@NonNull String target) {
		return mComponent.findComponent(this, target);
	}

	@Override
	public int getSortType() {
		return mComponent.getSortType();
	}

	@Override
	public void cancelRequests() {
		mComponent.cancelRequests(this);
	}

	@Override
	public void cancelImageRequests() {
		mComponent.cancelImageRequests(this);
	}

	/**
	 * Also the EditText's editor action listener; the fields below are filled by setProperties.
	 */
	public static class EditTextComponent extends CTextView.TextViewComponent implements TextView.OnEditorActionListener {

		/**
		 * Set together with mHasEdit from the "edit" property, and cleared when that key is
		 * absent.
		 */
		private Object mEditExecutor = null;
		private boolean mHasEdit = false;

		/**
		 * Only stored and exposed through getMinLength; no check here enforces it.
		 */
		private int mMinLength = 0;
		/**
		 * Zero means this component has set no length filter.
		 */
		private int mMaxLength = 0;

		private float mLineSpace = 0;

		private String hint = null;

		public EditTextComponent(Context context) {
			super(context);
		}

		public int getMinLength() {
			return mMinLength;
		}

		public int getMaxLength() {
			return mMaxLength;
		}

		public String getText(EditText editText) {
			return editText.getText().toString();
		}

		/**
		 * Every text change, including programmatic ones such as the "delete" order, runs the edit
		 * executor with the current contents, which execute then fills with the text under "@".
		 */
		@Override
		public void onTextChanged(ComponentView componentView, CharSequence text) {
			super.onTextChanged(componentView, text);
			if (mHasEdit) {
				execute(componentView, mEditExecutor, mContents);
			}
		}

		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
			boolean consumed = false;

			// Only these four actions run the component; IME_ACTION_NEXT is not consumed, so the
			// platform's default move to the next field still happens.
			if (actionId == EditorInfo.IME_ACTION_DONE ||
					actionId == EditorInfo.IME_ACTION_SEARCH ||
					actionId == EditorInfo.IME_ACTION_GO ||
					actionId == EditorInfo.IME_ACTION_SEND) {
				execute((ComponentView)textView);
				consumed = true;
			}

			return consumed;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void setProperties(ComponentView componentView, HashMap newProperties, ViewGroup parentView) {
			super.setProperties(componentView, newProperties, parentView);

			EditText editText = (EditText)componentView;

			// Left-aligned, vertically centred text is the default only when the superclass call
			// above was given no "textAlign".
			if (!mProperties.containsKey("textAlign")) {
				editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}

			// Clearing the executor when the key is missing keeps a replaced property map from
			// running an old edit action.
			if (mProperties.containsKey("edit")) {
				mHasEdit = true;
				mEditExecutor = mProperties.get("edit");
			} else {
				mHasEdit = false;
				mEditExecutor = null;
			}

			if (mProperties.containsKey("placeHolder")) {
				hint = DataUtil.getString(mProperties, "placeHolder");
				editText.setHint(hint);
			}

			if (mProperties.containsKey("hintColor")) {
				Object hintColorArg = mProperties.get("hintColor");
				// A map gives a color state list with gray as its fallback; a string is used only
				// if it matches the color format, and any other value leaves the hint color
				// unchanged.
				if (hintColorArg instanceof HashMap) {
					HashMap<String, Object> colorProperties = (HashMap<String, Object>) hintColorArg;
					editText.setHintTextColor(UIUtil.getColorStateList(colorProperties, Color.GRAY));
				} else if (hintColorArg instanceof String) {
					String hintColorArgString = (String) hintColorArg;
					if (ContentsMatcher.isColorString(hintColorArgString)) {
						editText.setHintTextColor(UIUtil.parseColor(hintColorArgString));
					}
				}
			}

			// An unknown value leaves the IME options as they were; "next" is set here but is not
			// handled by onEditorAction.
			if (mProperties.containsKey("returnKeyType")) {
				String returnKeyType = DataUtil.getString(mProperties, "returnKeyType");
				if ("search".equals(returnKeyType)) {
					editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				} else if ("done".equals(returnKeyType)) {
					editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				} else if ("next".equals(returnKeyType)) {
					editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				} else if ("send".equals(returnKeyType)) {
					editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
				} else if ("go".equals(returnKeyType)) {
					editText.setImeOptions(EditorInfo.IME_ACTION_GO);
				}
			}

			// An unknown value keeps the previous input type; "email" also turns off suggestions.
			if (mProperties.containsKey("inputType")) {
				String inputType = DataUtil.getString(mProperties, "inputType");
				if ("password".equals(inputType)) {
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else if ("email".equals(inputType)) {
					editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				} else if ("number".equals(inputType)) {
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else if ("phone".equals(inputType)) {
					editText.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			}

			if (mProperties.containsKey("minLength")) {
				mMinLength = DataUtil.getInt(mProperties, "minLength");
			}

			if (mProperties.containsKey("maxLength")) {
				setMaxLength(componentView, DataUtil.getInt(mProperties, "maxLength"));
			}

			// The value is scaled like a font size, then added as extra pixels per line with a
			// multiplier of 1; a result of 0 leaves the spacing alone.
			if (mProperties.containsKey("lineSpace")) {
				mLineSpace = (float)UIUtil.getScaledFontSizePixel(mContext, DataUtil.getInt(mProperties, "lineSpace"));
				if (mLineSpace != 0) {
					editText.setLineSpacing(mLineSpace, 1f);
				}
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public void execute(ComponentView componentView, Object execute, Object contents) {
			// 현재 입력된 텍스트를 contents 의 '@' 키로 넣어 줌
			try {
				if (contents == null) {
					HashMap joContents = new HashMap();
					joContents.put("@", getText((EditText)componentView));
					contents = joContents;
				} else if (contents instanceof HashMap) {
					((HashMap)contents).put("@", getText((EditText)componentView));
				}
			} catch (Throwable th) {
				LogUtil.e("Component", "Error on put text to contents with key name is '@'.", th);
			}

			super.execute(componentView, execute, contents);
		}

		@Override
		public void order(ComponentView componentView, String order, Object option, Object contents) {
			// The superclass handles the order first; "delete" then sets empty text, which fires
			// onTextChanged and so the edit executor. "cursorVisible" shows the cursor only when
			// option equals the string "true"; a Boolean true hides it.
			super.order(componentView, order, option, contents);

			switch (order) {
				case "delete":
					((EditText)componentView).setText("");
					break;
				case "cursorVisible":
					((EditText)componentView).setCursorVisible("true".equals(option));
					break;
			}
		}

		@Override
		public void loadText(ComponentView componentView) {
			// After the superclass has loaded the text, the hint is built again from the raw
			// "placeHolder" value matched against the current contents, replacing the plain hint
			// set in setProperties.
			super.loadText(componentView);
			EditText editText = (EditText)componentView;

			if (mProperties.containsKey("placeHolder")) {
				hint = DataUtil.getString(mProperties, "placeHolder");
				hint = ContentsMatcher.getMatchedString(componentView.getContext(), componentView, hint, getContents());
				editText.setHint(hint);
			}
		}

		/**
		 * Touches within 500 ms of the last accepted one are dropped, and a dropped touch does not
		 * move mClickTime. For example, accepted at 1000 ms, a touch at 1300 ms (300 apart) is
		 * ignored, while one at 1600 ms (600 apart) runs "onClick".
		 */
		public void onTouchUp(View view, MotionEvent event) {
			long currentTime = (new Date()).getTime();
			if (currentTime - mClickTime > 500L) {
				mClickTime = currentTime;
				if (mProperties.containsKey("onClick")) {
					execute((ComponentView) view, mProperties.get("onClick"));
				}
			} else {
				LogUtil.w("Component", "Ignore onClick event in 500ms.");
			}
		}

		/**
		 * Called from CEditText.onFocusChanged after the activity has been told about focus; each
		 * direction runs only its own property's executor.
		 */
		public void onFocusChanged(ComponentView componentView, boolean focused) {
			if (focused) {
				if (mProperties.containsKey("focus")) {
					execute(componentView, mProperties.get("focus"));
				}
			} else {
				if (mProperties.containsKey("blur")) {
					execute(componentView, mProperties.get("blur"));
				}
			}
		}

		/**
		 * A positive value, for example 10, replaces all of the field's input filters with a
		 * single length filter that stops input at 10 characters; zero or negative changes neither
		 * the filters nor mMaxLength.
		 */
		public void setMaxLength(ComponentView componentView, int maxLength) {
			if (maxLength > 0) {
				mMaxLength = maxLength;
				((EditText)componentView).setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxLength)});
			}
		}
	}
}

/*
 * A Button whose component behavior (properties, contents, data loading, actions, orders, lookup)
 * is handed to a ButtonComponent, which holds the state while the view only forwards calls and
 * passes itself in. The constructor clears the platform button styling and then creates the
 * component, so every later call finds it in place. Attach, detach and text-change callbacks are
 * forwarded to the same component. ButtonComponent adds only one rule on top of the text view
 * component it extends: an "execute" property makes taps on the button reach the component.
 */
package net.mivonor.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

public class CButton extends Button implements ComponentView {

	/**
	 * Holds the component's state; set once by allocate at the end of the constructor and never
	 * replaced by this class.
	 */
	ButtonComponent mComponent;

	public CButton(Context context) {
		this(context, null);
	}

	public CButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Removing the background, font padding and minimum sizes lets the sizing and look come from
	 * component properties rather than the platform button style; allocate runs last so the
	 * component exists before any ComponentView call.
	 */
	public CButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setBackgroundResource(0);
		setIncludeFontPadding(false);
		setMinWidth(0);
		setMinHeight(0);
		setHorizontallyScrolling(false);
		allocate(context);
	}

	/**
	 * Always false, matching setHorizontallyScrolling(false), so parents never treat the button as
	 * horizontally scrollable.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		return false;
	}

	/**
	 * The component hears attach and detach after the platform has done its own work.
	 */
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
	 * The null check is needed because the TextView superclass constructor can set text, and so
	 * fire this callback, before allocate has created mComponent.
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (mComponent != null) {
			mComponent.onTextChanged(this, text);
		}
	}

	/**
	 * Called from the constructor; calling it again would replace the component and lose its
	 * properties and contents.
	 */
	@Override
	public void allocate(@NonNull Context context) {
		mComponent = new ButtonComponent(context);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void initialize(ViewGroup parentView, HashMap properties, Object contents, ComponentEventListener listener) {
		mComponent.initialize(this, parentView, properties, contents, listener);
	}

	/**
	 * Guarded like onTextChanged so destroy does nothing if the component was never created.
	 */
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

	/**
	 * Passes the contents the component currently holds as the old value next to the new one, so
	 * the component can compare or merge them.
	 */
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
	 * Shares all text handling with the text view component and adds only click wiring.
	 */
	public static class ButtonComponent extends CTextView.TextViewComponent {

		public ButtonComponent(Context context) {
			super(context);
		}

		/**
		 * The superclass stores the new map in mProperties first, so the "execute" check below
		 * sees the merged result of this call.
		 */
		@Override
		public void setProperties(ComponentView componentView, HashMap newProperties, ViewGroup parentView) {
			super.setProperties(componentView, newProperties, parentView);

			// The cast works because the component itself is the click listener; taps then reach
			// the component's click handling.
			if (mProperties.containsKey("execute")) {
				((Button)componentView).setOnClickListener(this);
			}

		}
	}

}

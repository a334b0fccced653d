/*
 * A RelativeLayout that joins the component system by forwarding its ComponentView calls to a
 * CLayout.LayoutComponent, the same handler type CLayout declares. The constructor chain ends in
 * allocate, which creates that handler, so later calls and the attach and detach callbacks find it
 * present. Apart from forwarding, the view adds one behaviour of its own: it reports that it can
 * never scroll horizontally.
 */
package net.mivonor.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class CRelativeLayout extends RelativeLayout implements ComponentView{
	/**
	 * Created by allocate during construction; every forwarding method below dereferences it.
	 */
	CLayout.LayoutComponent mComponent;

	public CRelativeLayout(Context context) {this(context, null);}

	public CRelativeLayout(Context context, AttributeSet attrs) {this(context, attrs,0);}

	/**
	 * Both shorter constructors end here, so allocate runs however the view is inflated or
	 * created.
	 */
	public CRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		allocate(context);
	}

	@Override
	public boolean canScrollHorizontally(int direction){
		return false;
	}
	
	@Override
	protected void onAttachedToWindow() {
		// The base class handles the attach first, and then the handler is told; detach keeps the
		// same order.
		super.onAttachedToWindow();
		mComponent.onAttachedToWindow(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mComponent.onDetachedFromWindow(this);
	}
	


	@Override
	public void allocate(@NonNull Context context) {
		mComponent = new CLayout.LayoutComponent(context);
	}

	@Override
	public void initialize(ViewGroup parentView, HashMap props, Object contents, ComponentEventListener listener) {
		mComponent.initialize( this, parentView, props, contents,listener );
	}

	@Override
	public void destroy() {
		if (mComponent != null) {
			mComponent.destroy(this);
		}
	}

	/**
	 * From here on, each method passes the call on to the handler and hands over this view
	 * wherever the handler needs to know which view it acts on.
	 */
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
		mComponent.setListener( listener );
	}

	@Override
	public HashMap getProperties() {
		return mComponent.getProperties();
	}

	@Override
	public void setProperties(@NonNull HashMap scheme, @Nullable ViewGroup parentView) {
		mComponent.setProperties(this, scheme, parentView );
	}

	@Override
	public void applyProperties(@NonNull HashMap partialScheme) {
		mComponent.applyProperties( partialScheme );
	}

	@Override
	public Object getContents() {
		return mComponent.getContents();
	}

	@Override
	public void setContents(@NonNull Object contents) {
		mComponent.setContents( this, contents );
	}

	@Override
	public void updateContents(@NonNull Object contents) {
		mComponent.updateContents( this, contents );
	}

	@Override
	public void applyContents(@NonNull Object contents) {
		mComponent.applyContents( this, mComponent.getContents(), contents );
	}

	@Override
	public void clearContents() {
		mComponent.clearContents( this );
	}

	@Override
	public void loadData() {
		mComponent.loadData( this );
	}

	@Override
	public void loadData(@NonNull String dataUri, @Nullable Map<String, Object> params, @Nullable Object postData) {
		mComponent.loadData( this, dataUri, params, postData );
	}

	@Override
	public void loadAction(@NonNull String targetID, @Nullable HashMap postOptions, @Nullable Object postData) {
		mComponent.loadAction( this, targetID, postOptions, postData );
	}

	@Override
	public void execute() {
		mComponent.execute( this );
	}

	@Override
	public void execute(@NonNull Object execute) {
		mComponent.execute( this, execute );
	}

	@Override
	public void order(@NonNull String actionID, @Nullable Object option, @Nullable Object targetIDs) {
		mComponent.order( this, actionID, option, targetIDs );
	}

	@Override
	public void refresh() {
		mComponent.refresh( this );
	}

	@Override
	public void update() {
		mComponent.update( this );
	}

	@Override
	public void reload() {
		mComponent.reload( this );
	}

	@Override
	public void reset() {
		mComponent.reset( this );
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
	public HashMap getTemplate( @NonNull String templateID) {
		return mComponent.getTemplate( templateID );
	}

	@Override
	public ComponentView findChildComponentWithID(@NonNull String targetID) {
		return mComponent.findChildComponentWithID( this, targetID);
	}

	@Override
	public ComponentView findComponent(@NonNull String componentID) {
		return mComponent.findComponent( this, componentID);
	}

	@Override
	public int getSortType() {
		return mComponent.getSortType();
	}

	@Override
	public void cancelRequests() {
		mComponent.cancelRequests( this );
	}

	@Override
	public void cancelImageRequests() {
		mComponent.cancelImageRequests( this );
	}
}

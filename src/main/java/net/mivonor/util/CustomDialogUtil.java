/*
 * Builds a dialog fragment whose content is a component view created from a named template and a
 * contents map. buildCustomDialog sets up the fragment and records the calling view with
 * DialogUtil. onCreateDialog reads the template's properties to set cancelability, the content
 * view and the window size, which onResume applies. Component events go through a wrapper that
 * closes the dialog on intercepted executes and on a close execute, and forwards the rest to the
 * caller's listener.
 */
package net.mivonor.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import java.util.HashMap;

import net.mivonor.components.ComponentEventListener;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;

public class CustomDialogUtil {
	
	/**
	 * Only builds the fragment; nothing here shows it.
	 */
	public static CustomDialogFragment buildCustomDialog(ComponentView componentView
					, String templateName
					, HashMap contents
					, ComponentEventListener listener) {
		CustomDialogFragment dialog = new CustomDialogFragment();
		dialog.setTemplateName(templateName);
		dialog.setListener(listener);
		dialog.setContents(contents);
		DialogUtil.setDialogCaller(componentView);

		return dialog;
	}
	
	/**
	 * The template name, listener and contents are plain fields, set through setters, and must be
	 * set before onCreateDialog runs. The template name and contents are kept when the activity
	 * is recreated.
	 */
	public static class CustomDialogFragment extends DialogFragment {
		private String mTemplateName;
		private ComponentEventListener mListener;
		private HashMap mContents;
		/**
		 * Pixel sizes or WRAP_CONTENT, filled in onCreateDialog from the view's properties and
		 * applied to the window on every onResume.
		 */
		private int width = LayoutParams.WRAP_CONTENT;
		private int height = LayoutParams.WRAP_CONTENT;
		
		public void setTemplateName(String templateName) {
			mTemplateName = templateName;
		}
		
		public void setListener(ComponentEventListener listener) {
			mListener = listener;
		}
		
		public void setContents(HashMap contents) {
			mContents = contents;
		}
		
		protected void closeDialog() {
			dismiss();
		}
		
		@Override
		public void onResume() {
			getDialog().getWindow().setLayout(width, height);
		    super.onResume();
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// These keys must match the ones read back in onCreateDialog.
			outState.putString("templateName", mTemplateName);
			outState.putSerializable("contents", mContents);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A dialog that its activity recreates gets its template and contents back. The
			// listener is not kept, so the recreated dialog has none.
			if (savedInstanceState != null) {
				mTemplateName = savedInstanceState.getString("templateName");
				mContents = (HashMap) savedInstanceState.getSerializable("contents");
			}
			HashMap joProperties = ComponentManager.getInstance().getTemplateProperty(mTemplateName);
			
			// The dialog is cancelable only when the template's cancelable property says so;
			// without the key it stays non-cancelable.
			boolean cancelable = false;
			if (joProperties.containsKey("cancelable")) {
				cancelable = DataUtil.getBoolean(joProperties, "cancelable");
			}
			setCancelable(cancelable);
			
			ComponentView oView = ComponentManager.getInstance().createComponent(
					getActivity(), null, joProperties, mContents, new ComponentEventListener() {
				@Override
				public boolean onInterceptSetContents(ComponentView componentView, Object contents) {
					return (mListener != null) ? mListener.onInterceptSetContents(componentView, contents) : false;
				}
				@Override
				public boolean onInterceptExecute(ComponentView componentView, Object execute, Object contents) {
					// Every intercepted execute closes the dialog before forwarding, whatever the
					// listener returns.
					closeDialog();
					return (mListener != null) ? mListener.onInterceptExecute(componentView, execute, contents) : false;
				}
				@Override
				public boolean onExecute(ComponentView componentView, Object execute, Object contents) {
					if (execute instanceof HashMap) {
						HashMap joExecute = (HashMap)execute;
						// An execute map with dialog set to "close" is handled here and never
						// reaches the listener.
						if (joExecute.containsKey("dialog") 
								&& "close".equals(joExecute.get("dialog"))) {
							closeDialog();
							return true;
						}
					}
					return (mListener != null) ? mListener.onExecute(componentView, execute, contents) : false;
				}
				@Override
				public void onStartDataLoading(ComponentView componentView, String name) {
					if (mListener != null) {
						mListener.onStartDataLoading(componentView, name);
					}
				}
				@Override
				public void onFinishDataLoading(ComponentView componentView, String name, Object returnData) {
					if (mListener != null) {
						mListener.onFinishDataLoading(componentView, name, returnData);
					}
				}
				@Override
				public boolean onOrder(ComponentView componentView, String action
						, String paymentKey, Object paymentData, Object executeMap) {
					// Order events and component-created notices are not forwarded to the
					// listener.
					return false;
				}
				@Override
				public void onCreatedComponent(Context context, ViewGroup superView
						, HashMap property, Object contents, ComponentView componentView) {
					
				}
			});
			Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// If component creation returns null the dialog has no content, and the size fields
			// keep their current values.
			if (oView != null) {
				dialog.setContentView((View) oView);
				
				HashMap properties = oView.getProperties();
				// Property sizes are converted to pixels using the screen density; a missing width
				// or height resets that side to WRAP_CONTENT.
				float dp = getActivity().getResources().getDisplayMetrics().density; 
				if (properties.containsKey("width")) {
					String wStr = DataUtil.getString(properties, "width");
					width = UIUtil.getPxSizeFromProperty(getActivity(), dp, wStr);
				}
				else {
					width = LayoutParams.WRAP_CONTENT;
				}
				if (properties.containsKey("height")) {
					String hStr = DataUtil.getString(properties, "height");
					height = UIUtil.getPxSizeFromProperty(getActivity(), dp, hStr);
				}
				else {
					height = LayoutParams.WRAP_CONTENT;
				}
			}
			// The window gets a transparent background, so only the component view's own drawing
			// is visible.
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			return dialog;
		}
	}
	
}

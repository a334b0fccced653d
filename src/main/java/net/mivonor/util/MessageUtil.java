package net.mivonor.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import net.mivonor.components.ComponentEventListener;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;

import java.util.HashMap;

/**
 * Toasts: a plain text toast, or one whose view is a component built from a template.
 */
public class MessageUtil {
	public static final String TAG = "MessageUtil";

	public static void showAlertToast(Context context, String message, int duration) {
		if (context == null || message == null) {
			return;
		}
		Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context, message, duration).show();
	}

	/**
	 * The template is made into a component view with contents, then shown as the toast's view.
	 */
	public static void showCustomToast(Context context, HashMap template, Object contents, ComponentEventListener listener, int duration) {
		if (context == null || template == null) {
			return;
		}
		try {
			ComponentView componentView = ComponentManager.getInstance().createComponent(context, null, template, contents, listener);
			if (componentView instanceof View) {
				Toast toast = new Toast(context);
				toast.setView((View) componentView);
				toast.setDuration(duration);
				toast.show();
			}
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to show custom toast.", e);
		}
	}
}

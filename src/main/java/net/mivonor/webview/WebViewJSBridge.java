package net.mivonor.webview;

import net.mivonor.manager.SchemeManager;

/**
 * Static Class that plays a bridge role between JavaScript and Java
 */
public class WebViewJSBridge {

	/**
	 * JavaScript content interface name to bind at the web view side
	 * @return - the interface name to use JavaScript side
	 */
	public static String getInterfaceName() {
		// The JavaScript interface name is the app scheme, so both change together.
		return SchemeManager.getInstance().getAppScheme();
	}


}

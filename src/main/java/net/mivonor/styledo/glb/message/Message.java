package net.mivonor.styledo.glb.message;

import java.util.HashMap;

import net.mivonor.manager.ComponentManager;

/**
 * Messages shown by the app's own dialogs. Each one has a default and is replaced by the app info
 * key of the same meaning when the preload has it, in the way URL.setUrl sets the URLs.
 */
public class Message {

	public static String WECHAT_UNINSTALLED = "WeChat is not installed.";

	public static void setMessage(HashMap param){
		ComponentManager cm;
		try {
			cm = ComponentManager.getInstance();

			if(param.containsKey("wechatUninstalledMessage"))
				WECHAT_UNINSTALLED = cm.getAppInfoString("wechatUninstalledMessage");

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}

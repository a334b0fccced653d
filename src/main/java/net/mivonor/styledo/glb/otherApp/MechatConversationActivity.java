/*
 * Conversation screen whose live instance is kept in a static field. It is cleared on destroy only
 * if it still points to that instance.
 */
package net.mivonor.styledo.glb.otherApp;

import android.os.Bundle;

import com.mechat.mechatlibrary.ui.ConversationActivity;

public class MechatConversationActivity extends ConversationActivity{
	public static MechatConversationActivity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	@Override
	protected void onDestroy() {
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}
}

package com.mechat.mechatlibrary.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mechat.mechatlibrary.bean.MCMessage;
import com.mechat.mechatlibrary.bean.MCTextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mechat SDK's conversation screen: a list of the messages the user sent and an
 * input field. No agent answers here. The private members are the ones the app reaches by
 * reflection (load flags, message list, input field, message loading and sending).
 */
public class ConversationActivity extends Activity {
    private Boolean hasLoadData = false;
    private Boolean isChatDataReady = false;
    private Boolean isHasService = false;
    private List<MCMessage> chatMessageList = new ArrayList<MCMessage>();
    private EditText inputEt;
    private LinearLayout messageLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout = new LinearLayout(this);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(messageLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        inputEt = new EditText(this);
        rootLayout.addView(inputEt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(rootLayout);
        hasLoadData = true;
    }

    /** Loads the earlier messages; there are none without a Mechat server. */
    private void requestMessageData() {
        isChatDataReady = true;
    }

    /** Sends the text in the input field as a message and clears the field. */
    private void createAndSendTextMessage() {
        String content = inputEt.getText().toString();
        if (content.trim().length() == 0)
            return;
        MCTextMessage message = new MCTextMessage(content);
        chatMessageList.add(message);
        TextView messageView = new TextView(this);
        messageView.setText(content);
        messageLayout.addView(messageView);
        inputEt.setText("");
    }
}

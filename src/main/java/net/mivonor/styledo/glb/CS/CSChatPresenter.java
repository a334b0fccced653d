/*
 * Picks a chat agent at random from a supplied list, registers the device with the Udesk service,
 * and then redirects the chat to that agent's agent_id and group_id. If the drawn index was
 * already tried, it draws again and re-registers, up to the number of agents. setAgentInfo must
 * run before putDevices or retrySelectAgent, because they read agentInfo, selectedAgent and
 * selectedNumbers. It also sends text messages to the current agent's jid.
 */
package net.mivonor.styledo.glb.CS;

import GalteMex.Slog;

import cn.udesk.UdeskSDKManager;
import cn.udesk.db.UdeskDBManager;
import cn.udesk.presenter.ChatActivityPresenter;
import cn.udesk.presenter.IChatActivityView;
import cn.udesk.xmpp.UdeskMessageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import net.mivonor.util.DataUtil;

import udesk.core.UdeskCallBack;
import udesk.core.UdeskHttpFacade;
import udesk.core.model.MessageInfo;

public class CSChatPresenter extends ChatActivityPresenter {

	private IChatActivityView mChatView;
	private int selectedNumber;
	public ArrayList<HashMap> agentInfo;
	public HashMap selectedAgent;
	public ArrayList<Integer> selectedNumbers;
	/**
	 * Counts draws. The first pick counts as 1, and retrySelectAgent adds one per redraw.
	 */
	public int connectingCount;
	
	public CSChatPresenter(IChatActivityView chatview) {
		super(chatview);
		mChatView = chatview;
		connectingCount = 1;
	}
	public void setAgentInfo(ArrayList arrAgent) {
		// Copies the caller's list and clears the tried indices. An empty list makes nextInt(0)
		// throw IllegalArgumentException in selectAgent.
		agentInfo = new ArrayList<HashMap>(arrAgent);
		selectedNumbers = new ArrayList<Integer>();
		selectAgent();
	}
	private void selectAgent() {
		// Gives an index from 0 to size minus 1, so with 3 agents it returns 0, 1 or 2.
		selectedNumber = new Random(System.nanoTime()).nextInt(agentInfo.size());
		selectedAgent = new HashMap<String,String>(agentInfo.get(selectedNumber));
	}
	/* 
	 * 아직 시도하지 않은 상담 번호로 다시 선택 후 재연결
	 */
	public void retrySelectAgent() {
		connectingCount++;
		int random = 0;
		// Keeps drawing until the index is absent from selectedNumbers.
		do {
			random = new Random(System.nanoTime()).nextInt(agentInfo.size());
		} while ( duplicateCheck(random) );

		selectedNumber = random;
		selectedAgent = new HashMap<String,String>(agentInfo.get(selectedNumber));
	    putDevices();
	}
	public boolean duplicateCheck(int number) {
		for(Integer value : selectedNumbers) {
			// The Integer is unboxed, so this compares numeric values rather than references.
			if (value == number) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void putDevices() {
		Slog.e("--------------------------------------------");
		Slog.e("user_id = " + UdeskSDKManager.getInstance().getUserId(mChatView.getContext()));

		UdeskHttpFacade.getInstance().putDevicesJson(mChatView.getContext(), UdeskSDKManager.getInstance().getDomain(mChatView.getContext()), 
                UdeskSDKManager.getInstance().getSecretKey(mChatView.getContext()), UdeskSDKManager.getInstance().getUserId(mChatView.getContext()), new UdeskCallBack() {
                    @Override
                    public void onSuccess(String message) {
    					try {
							String agent_id = DataUtil.getString(selectedAgent, "agent_id");
							String groud_id = DataUtil.getString(selectedAgent, "group_id");
							Slog.e("agent_id = " + agent_id + " group_id = " + groud_id);
							// 동일한 상담 번호가 추첨되었을시 예외처리
							if(duplicateCheck(selectedNumber)) {
								if(connectingCount >= agentInfo.size()) {
									return;
								}
								retrySelectAgent();
							} else {
								getRedirectAgentInfo(agent_id, groud_id);
							}
							// Records the index after either branch. The contains check keeps each
							// index in the list once.
							if (!selectedNumbers.contains(selectedNumber)) {
								selectedNumbers.add(selectedNumber);
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
                    }

                    @Override
                    public void onFail(String errorMsg) {
                    	mChatView.showFailToast(errorMsg);
                    }
        });
	}
	// 고객 정보 Card 보내기.
    public void sendTextCustomerInfo(String msgContent) {
        // Unlike sendTxtMessage, this neither saves the message nor shows it nor tracks it as
        // sending.
        MessageInfo messageInfo = buildSendMessage("message", System.currentTimeMillis(), msgContent, "");
        mChatView.clearInputContent();
        UdeskMessageManager.getInstance().sendMessage(messageInfo.getMsgtype(), messageInfo.getMsgContent(), messageInfo.getMsgId(), mChatView.getAgentInfo().agentJid, messageInfo.getDuration());
    }
    // 채팅 메시지 보내기.
	@Override
	public void sendTxtMessage() {
       
        MessageInfo messageInfo = buildSendMessage("message",
                System.currentTimeMillis(), mChatView.getInputContent().toString(), "");

        saveMessage(messageInfo);
        mChatView.clearInputContent();
        mChatView.addMessage(messageInfo);
        UdeskMessageManager.getInstance().sendMessage(messageInfo.getMsgtype(), messageInfo.getMsgContent(), messageInfo.getMsgId(), mChatView.getAgentInfo().agentJid, messageInfo.getDuration());
        // Registers the message id as a sending message, stamped with the current time.
        UdeskDBManager.getInstance().addSendingMsg(messageInfo.getMsgId(), 0, System.currentTimeMillis());
	}
}

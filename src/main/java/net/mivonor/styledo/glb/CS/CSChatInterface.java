/*
 * Declares what a customer-service chat screen must provide: handler setup, user data, agent
 * status and prefix texts, title bar updates, customer-info messages, a ticket link and
 * disconnecting.
 */
package net.mivonor.styledo.glb.CS;

import java.util.HashMap;

public interface CSChatInterface {

    void HandlerSetting();
    void initData(Object userInfo);
    String headerTitle();
    void setOnlineAgentStatus(String value);
    String getPreText();
    String getAgentPreText();
    void titleBarUpdateContents(String status,String contents);
    HashMap<String, String> getUserInfo(final HashMap joFuncProps);
    void sendTextCustomerInfo(String type);
    void createCSTicketLinkUrl();
    void setUserInfo(Object userInfo);
    void disconnect();



}

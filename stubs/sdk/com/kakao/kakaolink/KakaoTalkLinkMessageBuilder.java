// Stand-in for the Kakao SDK (com.kakao.kakaolink.KakaoTalkLinkMessageBuilder): collects the parts
// of a KakaoTalk link message.
package com.kakao.kakaolink;

/**
 * Unlike the Kakao SDK, where these methods can throw KakaoParameterException, each call here only
 * stores its arguments, and a later call replaces an earlier one.
 */
public class KakaoTalkLinkMessageBuilder {
    String text, imageUrl, buttonText, buttonUrl;
    int imageWidth, imageHeight;
    AppAction appAction;
    boolean forwardable;

    public KakaoTalkLinkMessageBuilder addText(String text) {
        this.text = text;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) {
        imageUrl = src;
        imageWidth = width;
        imageHeight = height;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addWebButton(String text, String url) {
        buttonText = text;
        buttonUrl = url;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text, AppAction action) {
        buttonText = text;
        appAction = action;
        return this;
    }

    public KakaoTalkLinkMessageBuilder setForwardable(boolean forwardable) {
        this.forwardable = forwardable;
        return this;
    }
}

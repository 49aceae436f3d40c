/*
 * Stand-in for the Umeng social-share SDK (com.umeng.socialize, not on Maven Central; WeChat cannot be
 * reached here): it keeps what the app configures, offers the configured platforms in openShare, hands
 * the chosen content to Android's ACTION_SEND and tells the registered listeners the outcome.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Text, title and link shared to one platform. */
public abstract class BaseShareContent {
	private String shareContent;
	private String title;
	private String targetUrl;

	public abstract SHARE_MEDIA getTargetPlatform();

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}

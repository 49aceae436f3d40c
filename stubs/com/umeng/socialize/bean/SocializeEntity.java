/*
 * Stand-in for the Umeng social-share SDK (com.umeng.socialize, not on Maven Central; WeChat cannot be
 * reached here): it keeps what the app configures, offers the configured platforms in openShare, hands
 * the chosen content to Android's ACTION_SEND and tells the registered listeners the outcome.
 */
package com.umeng.socialize.bean;

/** The share service's identity: the descriptor and request type it was made with. */
public class SocializeEntity {
	public final String descriptor;
	public final RequestType requestType;

	public SocializeEntity(String descriptor, RequestType requestType) {
		this.descriptor = descriptor;
		this.requestType = requestType;
	}
}

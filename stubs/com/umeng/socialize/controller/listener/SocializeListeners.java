/*
 * Stand-in for the Umeng social-share SDK (com.umeng.socialize, not on Maven Central; WeChat cannot be
 * reached here): it keeps what the app configures, offers the configured platforms in openShare, hands
 * the chosen content to Android's ACTION_SEND and tells the registered listeners the outcome.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	/** Told when a share starts and how it ended (200 is success). */
	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
	}
}

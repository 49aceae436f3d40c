/*
 * Stand-in for the Umeng social-share SDK (com.umeng.socialize, not on Maven Central; WeChat cannot be
 * reached here): it keeps what the app configures, offers the configured platforms in openShare, hands
 * the chosen content to Android's ACTION_SEND and tells the registered listeners the outcome.
 */
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** The platforms a share panel offers; a platform needs its handler added to the SDK too. */
public class SocializeConfig {
	private static final Set<SHARE_MEDIA> handlers = EnumSet.noneOf(SHARE_MEDIA.class);
	private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

	public static synchronized void addHandler(SHARE_MEDIA platform) {
		handlers.add(platform);
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(platforms));
	}

	/** The configured platforms whose handler was added, in the configured order. */
	public synchronized List<SHARE_MEDIA> getOfferedPlatforms() {
		List<SHARE_MEDIA> offered = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA platform : platforms) {
			if (handlers.contains(platform)) {
				offered.add(platform);
			}
		}
		return offered;
	}
}

/*
 * Stand-in for the Umeng social-share SDK (com.umeng.socialize, not on Maven Central; WeChat cannot be
 * reached here): it keeps what the app configures, offers the configured platforms in openShare, hands
 * the chosen content to Android's ACTION_SEND and tells the registered listeners the outcome.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** One share service: the content per platform, the panel's platforms and the listeners. */
public class UMSocialService {
	/** Status of a finished share; any other code tells of a failure. */
	public static final int ST_CODE_SUCCESSED = 200;
	/** No app on the device takes the shared text. */
	public static final int ST_CODE_NO_CLIENT = 40000;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> media = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();

	UMSocialService(SocializeEntity entity) {
		this.entity = entity;
	}

	public void setShareMedia(BaseShareContent content) {
		media.put(content.getTargetPlatform(), content);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void registerListener(SnsPostListener listener) {
		listeners.add(listener);
	}

	/** Shows a panel with the offered platforms; picking one shares its content. */
	public void openShare(final Activity activity, boolean forceStaticSso) {
		final List<SHARE_MEDIA> platforms = config.getOfferedPlatforms();
		String[] labels = new String[platforms.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = platforms.get(i).toString();
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						postShare(activity, platforms.get(which));
					}
				}).show();
	}

	/** Hands the platform's content to ACTION_SEND and tells the listeners the outcome. */
	public void postShare(Activity activity, SHARE_MEDIA platform) {
		for (SnsPostListener listener : new ArrayList<SnsPostListener>(listeners)) {
			listener.onStart();
		}
		BaseShareContent content = media.get(platform);
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		if (content != null) {
			String text = content.getShareContent();
			if (content.getTargetUrl() != null) {
				text = text + " " + content.getTargetUrl();
			}
			send.putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
		}
		int stCode = ST_CODE_NO_CLIENT;
		if (send.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(send);
			stCode = ST_CODE_SUCCESSED;
		}
		for (SnsPostListener listener : new ArrayList<SnsPostListener>(listeners)) {
			listener.onComplete(platform, stCode, entity);
		}
	}
}

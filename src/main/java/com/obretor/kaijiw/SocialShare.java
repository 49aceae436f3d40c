/*
 * Opens the Umeng share panel for WeChat friends and WeChat Moments, using fixed texts, titles and
 * links from Constant. It shows a toast when a post completes with status 200. setContext must be
 * called before socialShare. The WeChat handlers, the cast to Activity for openShare and the toast
 * all use that context.
 */
package com.obretor.kaijiw;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.obretor.Utils.Constant;

public class SocialShare {
	Context context;
    /**
     * Fetched once per SocialShare instance under the descriptor "com.umeng.share", and configured
     * again on every socialShare call.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
    public void socialShare(){
    // 添加微信平台 
    String appID = Constant.wx_appId; 
    String appSecret = Constant.wx_appSecret; 
    // Two handlers share the same app id and secret. This first one is added as is, while the
    // second is switched to Moments with setToCircle(true) before it is added.
    UMWXHandler wxHandler= new UMWXHandler(context,appID,appSecret); 
    wxHandler.addToSocialSDK(); 
    // 支持微信朋友圈 
    UMWXHandler wxCircleHandler = new UMWXHandler
    (context,appID,appSecret); 
    wxCircleHandler.setToCircle(true); 
    wxCircleHandler.addToSocialSDK(); 


    // 设置微信好友分享内容 
    WeiXinShareContent weixinContent = new WeiXinShareContent(); 
    //设置分享文字 
    weixinContent.setShareContent(Constant.wx_share_context); 
    //设置title 
    weixinContent.setTitle(Constant.wx_circle_share_title);
    //设置分享内容跳转URL 
    weixinContent.setTargetUrl(Constant.wx_circle_share_content_target_url);

    // The friend content and the Moments content are set in turn on the same controller. They
    // differ only in their share text and use the same title and target URL constants.
    mController.setShareMedia(weixinContent); 


    // 设置朋友圈分享的内容 
    CircleShareContent circleMedia = new CircleShareContent(); 
    circleMedia.setShareContent(Constant.wx_circle_share_context); 
    //设置朋友圈title 
    circleMedia.setTitle(Constant.wx_circle_share_title); 
    circleMedia.setTargetUrl(Constant.wx_circle_share_content_target_url); 

    mController.setShareMedia(circleMedia); 
    // Limits the share panel to the two WeChat platforms whose handlers were added above.
    mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE); 
    mController.registerListener(mSnsPostListener); 
    // The context must be an Activity here, or the cast throws ClassCastException.
    mController.openShare((Activity)context, false);
    }

	/**
	 * onStart does nothing. onComplete shows the success toast only when the status code is 200,
	 * and any other code passes silently.
	 */
	SocializeListeners.SnsPostListener mSnsPostListener  = new SocializeListeners.SnsPostListener() { 



			@Override 
			public void onStart() { 

			} 

			@Override 
			public void onComplete(SHARE_MEDIA platform, int stCode, 
			SocializeEntity entity) { 
			if(stCode == 200){ 
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show(); 
			} 
			} 
			}; 


	}

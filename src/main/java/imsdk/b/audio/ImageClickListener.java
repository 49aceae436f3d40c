/*
 * Shows a message's image full screen in a popup when its row is clicked, and does nothing until
 * the photo's bitmap has loaded. The popup and its view are built once, from layout slot 32 at the
 * display's size, and kept on the adapter so later clicks reuse them. Each click fills the image
 * view, shows the popup centred over the chat view and wires the back text to
 * PopupDismissListener.
 */
package imsdk.b.audio;

import am.imsdk.model.serverfile.image.IMImagePhoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import imsdk.common.util.ResourceHelper;
import imsdk.common.util.ViewHelper;
import imsdk.views.IMChatImageView;

final class ImageClickListener implements View.OnClickListener {
	final ChatListAdapter owner;
	private final IMImagePhoto photo;
	
	ImageClickListener(ChatListAdapter owner, IMImagePhoto photo) {
		this.owner = owner;
		this.photo = photo;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onClick(View v) {
		if (photo.getBitmap() != null) {
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager)owner.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			// If either adapter field is null, both are rebuilt, so the view and the window always
			// stay paired.
			if (owner.popupWindow == null || owner.popupView == null) {
				owner.popupView = owner.mInflater.inflate(((Integer)owner.mItemIds.get(32)).intValue(), null);
				owner.popupWindow = new PopupWindow(owner.popupView, dm.widthPixels, dm.heightPixels);
			}
			
			//设置背景色需要
			owner.popupWindow.setFocusable(true);
			// A PopupWindow handles outside touches through its background, so the display-sized
			// ALPHA_8 bitmap is set along with these flags on every show.
			owner.popupWindow.setOutsideTouchable(true);
			owner.popupWindow.setBackgroundDrawable(new BitmapDrawable(owner.mContext.getResources(), 
					Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ALPHA_8))); 
			
			IMChatImageView imgContent = (IMChatImageView)ViewHelper.findView(owner.popupView, ResourceHelper.getResourceId(owner.mContext, "id", "imimg_image"));
			imgContent.setImageBitmap(photo.getBitmap());
			owner.popupWindow.showAtLocation(owner.mChatView, Gravity.CENTER, 0, 0);
			TextView tvBack = (TextView)ViewHelper.findView(owner.popupView, ResourceHelper.getResourceId(owner.mContext, "id", "imimg_back"));
			tvBack.setOnClickListener(new PopupDismissListener(this));
		}
	}
}

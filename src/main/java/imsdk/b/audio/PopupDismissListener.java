/*
 * Closes the image popup kept on the chat adapter, reaching it through the ImageClickListener that
 * created this listener.
 */
package imsdk.b.audio;

import android.view.View;

final class PopupDismissListener implements View.OnClickListener {
	private ImageClickListener owner;
	
	PopupDismissListener(ImageClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.owner.popupWindow.dismiss();
	}
}

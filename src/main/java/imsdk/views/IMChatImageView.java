package imsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a chat photo full screen in the photo popup.
 */
public class IMChatImageView extends ImageView {
	public IMChatImageView(Context context) {
		super(context);
	}

	/**
	 * The attribute constructor lets layouts declare this view in XML.
	 */
	public IMChatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package imsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Bubble container of a custom-view message row; the app fills it in its custom view listener.
 */
public class IMCustomRView extends FrameLayout {
	public IMCustomRView(Context context) {
		super(context);
	}

	/**
	 * Layouts declare this container in XML through the attribute constructor.
	 */
	public IMCustomRView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

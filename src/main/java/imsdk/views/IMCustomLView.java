package imsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Centred container of a notice message row; the app fills it in its notice view listener.
 */
public class IMCustomLView extends FrameLayout {
	public IMCustomLView(Context context) {
		super(context);
	}

	/**
	 * Layouts declare this container in XML through the attribute constructor.
	 */
	public IMCustomLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Clips the picture to a rounded rectangle over the whole view when cornerRadius is above zero. A
 * radius of zero or less draws like a plain ImageView. setCornerRadius invalidates only when the
 * value changes. The path and rectangle are reused on every draw rather than allocated.
 */
package imsdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Avatar view that clips its picture to rounded corners.
 */
public class RoundedImageView extends ImageView {
	private int cornerRadius;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCornerRadius(int radius) {
		if (cornerRadius != radius) {
			cornerRadius = radius;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cornerRadius > 0) {
			clipPath.reset();
			rect.set(0, 0, getWidth(), getHeight());
			clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}

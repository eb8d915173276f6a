/*
 * onDraw rebuilds a circle path from the current size on every draw, clips the canvas to it, and
 * lets ImageView draw the picture inside; save and restore keep the clip from reaching later
 * drawing.
 */
package br.com.zenlato.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose picture is drawn clipped to the largest circle that fits in the view.
 */
public class CircleImageView extends ImageView {

	private final Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Drawable image) {
		setImageDrawable(image);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For example, a 100 by 60 view gives radius 30 around (50, 30), cutting 20 pixels off
		// each side.
		float radius = Math.min(getWidth(), getHeight()) / 2.0f;
		mClipPath.reset();
		mClipPath.addCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, Path.Direction.CW);

		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}

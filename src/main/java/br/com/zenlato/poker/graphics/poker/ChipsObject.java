package br.com.zenlato.poker.graphics.poker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.graphics.GraphicsObject;
import br.com.zenlato.poker.pojo.BitmapPool;

/**
 * A pile of chips with its value written beside it. The pile starts in the rect and grows
 * toward the direction given with the value, one more chip for each digit (at most MAX_CHIPS),
 * and the label follows the last chip. A value of 0 draws one chip and no label, as the dealer
 * button does.
 */
public class ChipsObject extends GraphicsObject {

	public enum Direction {
		Left, Right
	}

	public static final int MAX_CHIPS = 4;
	public static final int SHOW_TIME = 300;
	public static final int FADE_TIME = 500;

	private int value = 0;
	private Direction direction = Direction.Right;
	/** True while a fade-out still draws a pile that is no longer visible. */
	private boolean fading = false;

	private final Bitmap bitmap;
	private final Paint paint;
	private final Paint textPaint;
	private final Rect drawRect = new Rect();

	public ChipsObject(Rect rect, Resources res, int resourceID) {
		super(rect);

		bitmap = getWidth() > 0 && getHeight() > 0
				? BitmapPool.bitmapFromResource(res, resourceID, getWidth(), getHeight()) : null;

		paint = new Paint();
		paint.setFilterBitmap(true);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(Math.max(1, getHeight() * 0.6f));
	}

	public void setValue(int value, Direction direction) {
		this.value = value;
		this.direction = direction;
	}

	/**
	 * Showing again cancels a fade that is still running.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible && fading) {
			Global.tweenManager.killTarget(this);
			fading = false;
			alpha = 255;
		}
		super.setVisible(visible);
	}

	/**
	 * Makes the pile visible and fades it in.
	 */
	public void show() {
		Global.tweenManager.killTarget(this);
		fading = false;
		visible = true;

		alpha = 0;
		Tween.to(this, ALPHA, SHOW_TIME).target(255).start(Global.tweenManager);
	}

	/**
	 * Hides a visible pile at once; it goes on drawing while it fades out.
	 */
	public void fade() {
		if (!visible) {
			return;
		}
		Global.tweenManager.killTarget(this);
		visible = false;
		fading = true;

		Tween.to(this, ALPHA, FADE_TIME).target(0)
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						fading = false;
						alpha = 255;
					}
				})
				.start(Global.tweenManager);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if ((!visible && !fading) || alpha == 0 || bitmap == null) {
			return;
		}

		int chips = value <= 0 ? 1 : Math.min(MAX_CHIPS, String.valueOf(value).length());
		// Each chip covers two thirds of the one before it.
		int step = (direction == Direction.Right ? 1 : -1) * getWidth() / 3;

		paint.setAlpha(alpha);
		for (int i = 0; i < chips; i++) {
			drawRect.set(rect);
			drawRect.offset(i * step, 0);
			canvas.drawBitmap(bitmap, null, drawRect, paint);
		}

		if (value > 0) {
			int gap = getWidth() / 6;
			float textY = getY() + getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
			textPaint.setAlpha(alpha);
			// The shadow colour does not follow the paint's alpha, so it is set here.
			textPaint.setShadowLayer(2, 1, 1, Color.argb(alpha, 0, 0, 0));
			if (direction == Direction.Right) {
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(String.valueOf(value), drawRect.right + gap, textY, textPaint);
			} else {
				textPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.valueOf(value), drawRect.left - gap, textY, textPaint);
			}
		}
	}
}

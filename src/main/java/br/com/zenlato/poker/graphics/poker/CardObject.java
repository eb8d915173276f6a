package br.com.zenlato.poker.graphics.poker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import aurelienribon.tweenengine.Tween;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.graphics.GraphicsObject;
import br.com.zenlato.poker.pojo.BitmapPool;

/**
 * A card with a back and a front bitmap. isFlipped tells which side is up. animationAngle is how
 * far the card still has to turn, 180 to 0 degrees: above 90 the old side shows, narrowing, and
 * below 90 the new side widens back to full width.
 */
public class CardObject extends GraphicsObject {

	public static final int FLIP_TIME = 500;

	public boolean isFlipped = false;

	private Bitmap backBitmap;
	private Bitmap frontBitmap;
	private final Paint paint;
	private final Rect drawRect = new Rect();

	public CardObject(Rect rect, Resources res, int backId, int frontId) {
		super(rect);

		paint = new Paint();
		paint.setFilterBitmap(true);

		backBitmap = loadBitmap(res, backId);
		frontBitmap = loadBitmap(res, frontId);
	}

	private Bitmap loadBitmap(Resources res, int resourceID) {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		return BitmapPool.bitmapFromResource(res, resourceID, getWidth(), getHeight());
	}

	/**
	 * A front that cannot be loaded (an unknown card name) leaves the card showing its back.
	 */
	public void setFrontBitmap(Resources res, int resourceID) {
		frontBitmap = loadBitmap(res, resourceID);
	}

	/**
	 * Turns the card over at once and then animates the turn: the new side is in isFlipped
	 * straight away.
	 */
	public void flip() {
		flipCard();

		setAnimationAngle(180);
		Tween.to(this, ANGLE, FLIP_TIME).target(0).start(Global.tweenManager);
	}

	/**
	 * Turns the card over without an animation. A turn still running keeps drawing until
	 * setAnimationAngle(0) ends it.
	 */
	public void flipCard() {
		isFlipped = !isFlipped;
	}

	/**
	 * Stops a running turn and sets how far the card still has to turn, 0 being at rest.
	 */
	public void setAnimationAngle(float angle) {
		Global.tweenManager.killTarget(this, ANGLE);
		animationAngle = angle;
	}

	/**
	 * Face down and at rest. Visibility and position are left to the caller.
	 */
	public void resetCard() {
		Global.tweenManager.killTarget(this);
		isFlipped = false;
		animationAngle = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!visible) {
			return;
		}

		// Past the half turn the side that was up before is still showing.
		boolean frontUp = animationAngle > 90 ? !isFlipped : isFlipped;
		Bitmap bitmap = frontUp && frontBitmap != null ? frontBitmap : backBitmap;
		if (bitmap == null) {
			return;
		}

		// The card narrows around its centre as it turns.
		int halfWidth = (int) Math.abs(getWidth() / 2.0 * Math.cos(Math.toRadians(animationAngle)));
		int centerX = getX() + getWidth() / 2;
		drawRect.set(centerX - halfWidth, getY(), centerX + halfWidth, getY() + getHeight());

		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, null, drawRect, paint);
	}
}

/*
 * Draws a turn countdown: a black border oval, a grey ring oval inset inside it and a yellow pie
 * wedge that grows clockwise from the top as animationAngle goes from 0 to 360. All three paints
 * take the shared alpha on each draw, so tweening ALPHA fades the whole timer. moveAndStart places
 * it over a rect and runs a fade-in, fill and fade-out timeline on the global tween manager, while
 * fade cuts it short with a fade-out. Each start kills the previous timeline, so only one runs at
 * a time.
 */
package br.com.zenlato.poker.graphics.poker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.graphics.GraphicsObject;

public class TimerObject extends GraphicsObject {

	private Paint strokePaint;
	private Paint fillPaint;
	private Paint borderPaint;
	private RectF rectF;
	/**
	 * rectBorder is the outer oval, rectF the ring and innerRectF the bounds of the wedge.
	 */
	private RectF rectBorder;
	private RectF innerRectF;
	private Timeline timeline;
	private boolean isTurning;

	public static final int BORDER_WIDTH = 2;
	public static final int STROKE_WIDTH = 5;

	/**
	 * Leaves all three ovals empty; setRect, called by moveAndStart, must run before anything is
	 * drawn.
	 */
	TimerObject() {
		super();

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.BLACK);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(Color.argb(255, 138, 133, 129));

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.YELLOW);

		rectF = new RectF(0, 0, 0, 0);
		rectBorder = new RectF(0, 0, 0, 0);
		innerRectF = new RectF(0, 0, 0, 0);

		animationAngle = 0;
		alpha = 0;

		this.setVisible(false);
	}

	TimerObject(Rect rect) {
		super(rect);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.BLACK);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(Color.BLACK);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.YELLOW);

		rectBorder = new RectF(this.getX(), this.getY(), this.getX()
				+ this.getWidth(), this.getY() + this.getHeight());
		rectF = new RectF(this.getX() + BORDER_WIDTH, this.getY() + BORDER_WIDTH,
				this.getX() + this.getWidth() - BORDER_WIDTH, this.getY()
						+ this.getHeight() - BORDER_WIDTH);
		innerRectF = new RectF(this.getX() + BORDER_WIDTH + STROKE_WIDTH, this.getY() + BORDER_WIDTH + STROKE_WIDTH,
				this.getX() + this.getWidth() - STROKE_WIDTH - BORDER_WIDTH, this.getY()
						+ this.getHeight() - STROKE_WIDTH - BORDER_WIDTH);

		animationAngle = 0;
		alpha = 0;

		this.setVisible(false);
	}

	/**
	 * The border oval uses the full rect. The ring uses the rect inset by BORDER_WIDTH on each
	 * side, so a 40x40 rect gives 36x36, and the wedge that one inset by STROKE_WIDTH more (26x26).
	 */
	public void setRect(Rect rect) {

		this.setSize(rect.width(), rect.height());
		this.move(rect.left, rect.top);

		rectBorder.set(rect);
		Rect ringBounds = new Rect(rect.left + BORDER_WIDTH, rect.top + BORDER_WIDTH, rect.right - BORDER_WIDTH,
				rect.bottom - BORDER_WIDTH);
		rectF.set(ringBounds);
		innerRectF.set(ringBounds.left + STROKE_WIDTH, ringBounds.top + STROKE_WIDTH, ringBounds.right - STROKE_WIDTH,
				ringBounds.bottom - STROKE_WIDTH);

		Log.v("SP", "rectF " + rectF);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn while hidden or at zero size, for example before the first setRect.
		if (!visible || (this.getWidth() <= 0 || this.getHeight() <= 0)) {
			return;
		}

		strokePaint.setAlpha(alpha);
		fillPaint.setAlpha(alpha);
		borderPaint.setAlpha(alpha);

		canvas.drawOval(rectBorder, borderPaint);
		canvas.drawOval(rectF, strokePaint);
		// Start angle 270 is the top of the oval, since Android measures clockwise from three
		// o'clock; useCenter true closes the arc into a pie wedge.
		canvas.drawArc(innerRectF, 270, animationAngle, true, fillPaint);
	}

	/**
	 * Fades in over 500, fills the wedge over (seconds - 1) * 1000, then fades out over 500 tween
	 * time units, so seconds = 15 gives 500 + 14000 + 500 = 15000 in all. With seconds = 1 the
	 * fill step has zero length.
	 */
	public void moveAndStart(Rect rect, int seconds) {

		animationAngle = 0;
		alpha = 0;

		this.setVisible(true);
		this.setRect(rect);

		// Killing the old timeline stops it from tweening alpha and angle while the new one runs.
		if (timeline != null) {
			timeline.kill();
		}
		// Aparece, preenche o arco durante o tempo e some
		timeline = Timeline.createSequence()
				.push(Tween.to(this, ALPHA, 500).target(255))
				.push(Tween.to(this, ANGLE, (seconds - 1) * 1000)
						.target(360))
				.push(Tween.to(this, ALPHA, 500).target(0))
				.start(Global.tweenManager);

	}

	public void fade() {

		if (timeline != null) {
			timeline.kill();
		}

		animationAngle = 0;
		this.setVisible(true);

		this.setRect(rect);

		// The inner callback puts the angle back to 0 when the 500-unit fade-out ends.
		timeline = Timeline
				.createSequence()
				.push(Tween.to(this, ALPHA, 500)
						.target(0)
						.setUserData(this)
						.setCallback(
								new TweenCallback(){
									@Override
									public void onEvent(int type,
														BaseTween<?> source) {
										animationAngle = 0;
									}
								}))
				.setCallback(animationEndCallback)
				.start(Global.tweenManager);
	}
}

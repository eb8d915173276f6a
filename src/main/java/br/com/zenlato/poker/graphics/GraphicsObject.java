package br.com.zenlato.poker.graphics;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Something a GraphicSceneView draws: a rect in view pixels, a visibility flag, an alpha (0 to
 * 255) and an animation angle in degrees. Tween.to(obj, ALPHA or ANGLE, ms) animates the last two.
 */
public class GraphicsObject {

	public static final int ALPHA = 4;
	public static final int ANGLE = 5;

	static {
		// One accessor for every subclass: the engine looks it up through the superclasses.
		Tween.registerAccessor(GraphicsObject.class, new Accessor());
	}

	protected Rect rect;
	protected boolean visible = true;
	protected int alpha = 255;
	protected float animationAngle = 0;
	/** Called by subclasses when their last animation ends; null means nobody listens. */
	protected TweenCallback animationEndCallback;

	/** The id of the svg rect the object was built from, for logs. */
	public String id;

	public GraphicsObject() {
		this(new Rect(0, 0, 0, 0));
	}

	/**
	 * The rect is copied, so moving the object leaves the caller's rect where it was.
	 */
	public GraphicsObject(Rect rect) {
		this.rect = new Rect(rect);
	}

	public void move(int x, int y) {
		rect.offsetTo(x, y);
	}

	public Point pos() {
		return new Point(rect.left, rect.top);
	}

	public void setSize(int width, int height) {
		rect.right = rect.left + width;
		rect.bottom = rect.top + height;
	}

	public int getX() {
		return rect.left;
	}

	public int getY() {
		return rect.top;
	}

	public int getWidth() {
		return rect.width();
	}

	public int getHeight() {
		return rect.height();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Called by the scene for every object on every frame, hidden or not, so each object decides
	 * here whether it shows.
	 */
	protected void onDraw(Canvas canvas) {
	}

	private static class Accessor implements TweenAccessor<GraphicsObject> {

		@Override
		public int getValues(GraphicsObject target, int tweenType, float[] returnValues) {
			switch (tweenType) {
			case ALPHA:
				returnValues[0] = target.alpha;
				return 1;
			case ANGLE:
				returnValues[0] = target.animationAngle;
				return 1;
			default:
				throw new IllegalArgumentException("Unknown tween type " + tweenType);
			}
		}

		@Override
		public void setValues(GraphicsObject target, int tweenType, float[] newValues) {
			switch (tweenType) {
			case ALPHA:
				target.alpha = Math.max(0, Math.min(255, Math.round(newValues[0])));
				break;
			case ANGLE:
				target.animationAngle = newValues[0];
				break;
			default:
				throw new IllegalArgumentException("Unknown tween type " + tweenType);
			}
		}
	}
}

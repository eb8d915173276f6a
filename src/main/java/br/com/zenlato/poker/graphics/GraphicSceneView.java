package br.com.zenlato.poker.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import br.com.zenlato.poker.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that draws its GraphicsObjects in the order they were added. While attached it runs a
 * frame loop on the main looper: every FRAME_DELAY ms it advances Global.tweenManager by the
 * elapsed milliseconds (tween durations are in ms) and redraws.
 */
public class GraphicSceneView extends View {

	/** About 30 frames a second. */
	private static final int FRAME_DELAY = 33;

	private final List<GraphicsObject> items = new ArrayList<GraphicsObject>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long lastFrame;
	private boolean running;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			Global.tweenManager.update(now - lastFrame);
			lastFrame = now;

			invalidate();
			// Posted with a delay, so idling the looper runs only the frames that are due.
			handler.postDelayed(this, FRAME_DELAY);
		}
	};

	public GraphicSceneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addItem(GraphicsObject item) {
		items.add(item);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!running) {
			running = true;
			lastFrame = SystemClock.uptimeMillis();
			handler.postDelayed(frame, FRAME_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(frame);
		running = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Hidden objects return at once from their own onDraw.
		for (GraphicsObject item : items) {
			item.onDraw(canvas);
		}
	}
}

/*
 * Shows a content layout inside a speech-balloon popup placed at one of four corners of an anchor
 * view. The content is inflated into the balloon's frame, and the result is measured at its
 * natural size. That size sets the popup's width and height and also fixes its position, so the
 * balloon overlaps the anchor. Only the latest popup is held in mPopup, and dismiss() closes that
 * one.
 */
package br.com.zenlato.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

@SuppressWarnings("deprecation")
public class Balloon extends View {

	static public final int TOP_LEFT = 0;
	static public final int TOP_RIGHT = 1;
	static public final int BOTTOM_LEFT = 2;
	static public final int BOTTOM_RIGHT = 3;

	/**
	 * A value of -1 means no default content was given, so the two-argument show does nothing.
	 */
	private int mContentResID = -1;
	PopupWindow mPopup;

	public Balloon(Context context) {
		super(context);
	}

	public Balloon(Context context, int contentResID) {
		super(context);
		mContentResID = contentResID;
		mPopup = new PopupWindow(context);
	}

	/**
	 * Uses the layout passed to the two-argument constructor, so a balloon built with only a
	 * context never appears through this method.
	 */
	public void show(View anchor, int ballonType) {
		if (mContentResID != -1) {
			show(anchor, mContentResID, ballonType);
		}
	}

	public void show(View anchor, int contentResId, int ballonType) {
		int x = 0, y = 0;
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View baloon = inflater.inflate(R.layout.balloon, null);
		FrameLayout container = (FrameLayout) baloon.findViewById(R.id.balloon_container);
		inflater.inflate(contentResId, container);

		Rect r = new Rect(loc[0], loc[1], loc[0] + anchor.getWidth(), loc[1] + anchor.getHeight());

		// Measuring with UNSPECIFIED specs gives the content's own size, and w and h are needed
		// before any position can be worked out.
		baloon.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int h = baloon.getMeasuredHeight();
		int w = baloon.getMeasuredWidth();

		// A popup still shown from an earlier call is closed first, as dismiss() reaches only the
		// latest one.
		dismiss();
		mPopup = new PopupWindow(getContext());
		mPopup.setContentView(baloon);
		mPopup.setWidth(w);
		mPopup.setHeight(h);
		mPopup.setFocusable(false);

		// The balloon overlaps 30% of the anchor's width and height. For an anchor at (100, 200)
		// sized 80x40 and a 150x60 balloon, TOP_LEFT gives x = 100 - 150 + 24 = -26 and y = 200 -
		// 60 + 12 = 152. TOP_RIGHT gives x = 180 - 24 = 156.
		float percent = 0.3f;

		// Any other ballonType leaves x and y at 0 and keeps the container's default background.
		switch (ballonType) {
		case Balloon.TOP_LEFT:
			container.setBackgroundResource(R.drawable.ballon_right_up);
			x = r.left - w + (int) (r.width() * percent);
			y = r.top - h + (int) (r.height() * percent);
			break;
		case Balloon.TOP_RIGHT:
			container.setBackgroundResource(R.drawable.ballon_left_up);
			x = r.right - (int) (r.width() * percent);
			y = r.top - h + (int) (r.height() * percent);
			break;
		case Balloon.BOTTOM_LEFT:
			container.setBackgroundResource(R.drawable.ballon_right_bottom);
			x = r.left - w + (int) (r.width() * percent);
			y = r.bottom - (int) (r.height() * percent);
			break;
		case Balloon.BOTTOM_RIGHT:
			container.setBackgroundResource(R.drawable.ballon_left_bottom);
			x = r.right - (int) (r.width() * percent);
			y = r.bottom - (int) (r.height() * percent);
			break;
		}

		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setAnimationStyle(R.style.PopupAnimation);
		mPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		if (mPopup != null) {
			mPopup.dismiss();
		}
	}

}

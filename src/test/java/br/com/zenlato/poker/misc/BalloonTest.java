/*
 * Places a 100 by 40 button at (200, 150) in a plain activity. It then shows and dismisses a
 * balloon of each of the four types, checking the popup's single child, its background and its
 * screen position.
 */
package br.com.zenlato.poker.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.zenlato.poker.R;
import br.com.zenlato.widget.Balloon;

/**
 * A balloon pops its layout up beside the anchor, placed and backed by its type.
 */
@RunWith(RobolectricTestRunner.class)
public class BalloonTest {

	@Test
	public void balloonPopsTheLayoutUpBesideTheAnchorForEachTypeAndDismisses() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout root = new FrameLayout(activity);
		Button anchor = new Button(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 40);
		params.leftMargin = 200;
		params.topMargin = 150;
		root.addView(anchor, params);
		activity.setContentView(root);
		// Idling lets layout run, so the anchor has its position before the balloon reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Balloon balloon = new Balloon(activity);
		// The balloon's corner overlaps the anchor's by 30% of the anchor's size.
		int[] backgrounds = { R.drawable.ballon_right_up, R.drawable.ballon_left_up, R.drawable.ballon_right_bottom,
				R.drawable.ballon_left_bottom };
		// The loop indexes backgrounds by type, so it relies on TOP_LEFT to BOTTOM_RIGHT being 0
		// to 3 in the order listed.
		for (int type = Balloon.TOP_LEFT; type <= Balloon.BOTTOM_RIGHT; type++) {
			balloon.show(anchor, R.layout.popup_progress, type);
			shadowOf(Looper.getMainLooper()).idle();

			PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			ViewGroup container = (ViewGroup) popup.getContentView().findViewById(R.id.balloon_container);
			assertEquals(1, container.getChildCount());
			assertSame(activity.getResources().getDrawable(backgrounds[type]).getConstantState(),
					container.getBackground().getConstantState());
			boolean left = type == Balloon.TOP_LEFT || type == Balloon.BOTTOM_LEFT;
			boolean top = type == Balloon.TOP_LEFT || type == Balloon.TOP_RIGHT;
			int[] at = new int[2];
			popup.getContentView().getLocationOnScreen(at);
			// The overlap is 30% of 100 = 30 across and 30% of 40 = 12 down. A left balloon ends
			// at 230 and a right one starts at 300 - 30 = 270; a top one ends at 162 and a bottom
			// one starts at 190 - 12 = 178.
			assertEquals(left ? 200 + 30 - popup.getWidth() : 300 - 30, at[0]);
			assertEquals(top ? 150 + 12 - popup.getHeight() : 190 - 12, at[1]);

			balloon.dismiss();
			assertFalse(popup.isShowing());
		}
	}
}

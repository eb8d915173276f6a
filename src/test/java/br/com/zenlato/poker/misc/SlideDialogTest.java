package br.com.zenlato.poker.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;

/**
 * The slide dialog (Global.getSlideDialog) that home uses to choose the money taken to a table.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideDialogTest {

	@Test
	public void sliderStepsByTenFromMinAndARangeBelowOneStepShowsMin() {
		Activity activity = Robolectric.setupActivity(Activity.class);

		Dialog dialog = Global.getSlideDialog(activity, true, true, 20, 200);
		dialog.show();
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.slide_bar);
		assertEquals(18, bar.getMax());
		assertEquals("20", value(dialog));
		bar.setProgress(5);
		assertEquals("70", value(dialog));
		dialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog.isShowing());

		// A range that is not a multiple of 10 stops below max.
		dialog = Global.getSlideDialog(activity, false, true, 0, 95);
		bar = (SeekBar) dialog.findViewById(R.id.slide_bar);
		bar.setProgress(bar.getMax());
		assertEquals("90", value(dialog));

		// Less than one step (a bank of 205 for a table of 200): nothing to slide, min is shown.
		dialog = Global.getSlideDialog(activity, true, true, 200, 205);
		assertFalse(dialog.findViewById(R.id.slide_bar).isEnabled());
		assertEquals("200", value(dialog));
	}

	private static String value(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.slide_value)).getText().toString().trim();
	}
}

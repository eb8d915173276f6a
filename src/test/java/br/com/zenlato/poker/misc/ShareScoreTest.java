/*
 * Calls ShareScoreUtils.startShareIntent with the avatar_01 picture and 1234 points, then follows
 * the started chooser to its ACTION_SEND intent and decodes the JPEG it points at. The image must
 * be screen-sized and must hold both the photo's centre colour and the text_accent colour of the
 * points. hasColour finds each colour within a tolerance that allows for JPEG loss.
 */
package br.com.zenlato.poker.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import br.com.zenlato.poker.R;
import br.com.zenlato.poker.utils.ShareScoreUtils;

/**
 * Sharing the score draws the share view into a JPEG and opens the chooser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScoreTest {

	@Test
	public void shareDrawsPhotoAndPointsIntoAJpegInDownloadsAndOpensTheChooser() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// A device's public Downloads folder exists already.
		File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		BitmapDrawable photo = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.avatar_01);

		ShareScoreUtils.startShareIntent(activity, photo, 1234);

		// The share opens through a chooser titled share_with, which wraps the actual send intent
		// as EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.share_with), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertEquals("https://share.example/poker", share.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The file sits in the Downloads folder under the fixed name shareTempImage.jpeg.
		assertEquals(new File(downloads, "shareTempImage.jpeg").getPath(), stream.getPath());

		FileInputStream in = new FileInputStream(stream.getPath());
		Bitmap jpeg = BitmapFactory.decodeStream(in);
		in.close();
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		// Width and height equal the display's, so the share view is rendered at full screen size.
		assertEquals(screen.widthPixels, jpeg.getWidth());
		assertEquals(screen.heightPixels, jpeg.getHeight());
		Bitmap bitmap = photo.getBitmap();
		assertTrue("photo", hasColour(jpeg, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
		assertTrue("points", hasColour(jpeg, activity.getResources().getColor(R.color.text_accent)));
	}

	/** Whether the image holds the colour, give or take the JPEG's loss. */
	private static boolean hasColour(Bitmap image, int colour) {
		for (int x = 0; x < image.getWidth(); x += 2) {
			for (int y = 0; y < image.getHeight(); y += 2) {
				int pixel = image.getPixel(x, y);
				// Checks every second pixel in each direction; a pixel matches when its red, green
				// and blue differences sum below 30, so (100,100,100) matches (110,105,100) at 15.
				// Alpha is not compared.
				if (Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
						+ Math.abs(Color.blue(pixel) - Color.blue(colour)) < 30) {
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Drives the settings screen and the avatar editor through clicks and checks what they store in
 * the "PrefsFile" preferences. It then tests the avatar rules directly: index wrapping in
 * fixIndex, the slash-separated string from stringfy and parseAvatar, and loading from
 * preferences. Each test launches its own activity through AppHost and reads results back from the
 * same preferences the activities write. The helpers shown and drawn take the bitmap out of an
 * ImageView and look for any non-empty pixel, so a preview that decoded nothing fails.
 */
package br.com.zenlato.poker.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.CustomizeAvatarActivity;
import br.com.zenlato.poker.activities.SettingsActivity;
import br.com.zenlato.poker.pojo.Avatar;
import br.com.zenlato.poker.pojo.Player;

/**
 * The settings screen and the avatar editor, and the avatar rules they
 * rest on. Native graphics: a missing avatar part decodes to null there, as on a device, and the
 * preview stops at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

	/**
	 * The same preference file the activities read and write, opened in mode 0 (private); tests
	 * seed it before launching and read it after clicks.
	 */
	private final SharedPreferences mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("PrefsFile", 0);

	@Test
	public void settingsShowAndStoreTheTogglesAndShowTheAvatarSavedInTheEditor() {
		// Only music (off) and a name are seeded; sound and vibration are left unset, so the
		// screen must show their defaults as on.
		mPrefs.edit().putBoolean("enableMusic", false).putString("name", "Ana").commit();
		AppHost host = new AppHost();
		SettingsActivity settings = host.launch(SettingsActivity.class);
		ToggleButton music = (ToggleButton) settings.findViewById(R.id.bt_music);
		ToggleButton vibration = (ToggleButton) settings.findViewById(R.id.bt_vibration);
		assertFalse(music.isChecked());
		assertTrue(((ToggleButton) settings.findViewById(R.id.bt_sound)).isChecked());
		assertTrue(vibration.isChecked());
		assertEquals("Ana", ((TextView) settings.findViewById(R.id.tv_nick_name)).getText().toString());
		assertTrue(drawn((ImageView) settings.findViewById(R.id.iv_avatar)));

		// Each toggle click flips the button and writes the new value at once, without leaving the
		// screen.
		music.performClick();
		vibration.performClick();
		assertTrue(music.isChecked() && mPrefs.getBoolean("enableMusic", false));
		assertFalse(vibration.isChecked() || mPrefs.getBoolean("enableVibration", true));

		settings.findViewById(R.id.bt_avatar).performClick();
		// The avatar button opens the editor; runUntil waits for it and returns it.
		CustomizeAvatarActivity editor = host.runUntil(CustomizeAvatarActivity.class, 2000);
		ImageView preview = (ImageView) editor.findViewById(R.id.iv_avatar);
		Bitmap before = shown(preview);
		assertTrue(drawn(preview));
		editor.findViewById(R.id.ib_body).performClick();
		// Selecting the body part and stepping left moves body from the default 2 to 1, which
		// changes the preview and is the 1 read back from preferences after saving.
		editor.findViewById(R.id.customize_avatar_left_button).performClick();
		Bitmap edited = shown(preview);
		assertFalse(before.sameAs(edited));
		editor.findViewById(R.id.customize_avatar_okey_button).performClick();

		// Saving finishes the editor, so run returns the settings screen again, now showing the
		// edited picture.
		assertSame(settings, host.run(100));
		assertEquals(1, mPrefs.getInt("body", 0));
		assertTrue(edited.sameAs(shown((ImageView) settings.findViewById(R.id.iv_avatar))));
		assertEquals("Ana", ((TextView) settings.findViewById(R.id.tv_nick_name)).getText().toString());
	}

	@Test
	public void editorSwitchesGendersAndPartsAndSavesAllPartsWithTheDefaultNameForAnEmptyOne() {
		CustomizeAvatarActivity editor = new AppHost().launch(CustomizeAvatarActivity.class);
		int[] parts = { R.id.ib_body, R.id.ib_face, R.id.ib_skin, R.id.ib_hair, R.id.ib_eye, R.id.ib_eyebrow,
				R.id.ib_nose, R.id.ib_ear, R.id.ib_mouth, R.id.ib_beard, R.id.ib_hat, R.id.ib_glasses };

		// Woman disables only the beard; animal leaves only body and face enabled.
		editor.findViewById(R.id.woman_radio_button).performClick();
		for (int part : parts) {
			assertEquals(part != R.id.ib_beard, editor.findViewById(part).isEnabled());
		}
		editor.findViewById(R.id.animal_radio_button).performClick();
		for (int part : parts) {
			assertEquals(part == R.id.ib_body || part == R.id.ib_face, editor.findViewById(part).isEnabled());
		}
		// An animal's face button steps through the animal skins.
		editor.findViewById(R.id.customize_avatar_right_button).performClick();
		assertEquals(Avatar.Skin.dog_brown, editor.avatar.getAvatarPart("skin"));

		editor.findViewById(R.id.man_radio_button).performClick();
		assertTrue(editor.findViewById(R.id.ib_beard).isEnabled());
		// From the default hair 2, two left steps reach 1 and then wrap to the highest man's hair.
		editor.findViewById(R.id.ib_hair).performClick();
		editor.findViewById(R.id.customize_avatar_left_button).performClick();
		editor.findViewById(R.id.customize_avatar_left_button).performClick();
		assertEquals(Avatar.Parts.max_hair, editor.avatar.getAvatarPart("hair"));

		// The field takes at most 8 characters; an empty one saves the default name.
		assertEquals("Alexandr", setName(editor, "Alexandre"));
		// The empty name is what gets saved; the 8-character check above left the field holding
		// Alexandr until this line clears it.
		setName(editor, "");
		editor.findViewById(R.id.customize_avatar_okey_button).performClick();

		assertEquals(editor.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		assertEquals(editor.getString(R.string.player), mPrefs.getString("name", null));
		assertEquals(Avatar.Parts.max_hair, mPrefs.getInt("hair", 0));
		assertEquals(Avatar.Gender.male, mPrefs.getInt("gender", -1));
		assertEquals(Avatar.Skin.normal, mPrefs.getInt("skin", -1));
		// Thirteen avatar parts plus the name make 14 entries, so size minus one counts the parts
		// alone.
		assertEquals(13, mPrefs.getAll().size() - 1);
		// Every part that the three genders drew here has its picture.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.startsWith("Error Loading Bitmap"));
		}
	}

	@Test
	public void fixIndexWrapsHumanPartsWomansHairAndAnimalParts() {
		CustomizeAvatarActivity editor = new AppHost().launch(CustomizeAvatarActivity.class);
		// For a man, hair runs 1 to 8 and wraps both ways, so 0 becomes 8 and 9 becomes 1; human
		// skin runs 0 to 2, so -1 becomes 2 and 3 becomes 0.
		assertEquals(8, editor.fixIndex("hair", 0, false));
		assertEquals(1, editor.fixIndex("hair", 9, false));
		assertEquals(2, editor.fixIndex("skin", -1, false));
		assertEquals(0, editor.fixIndex("skin", 3, false));

		editor.findViewById(R.id.woman_radio_button).performClick();
		// A woman's hair stops at 7, so 0 wraps to 7 and 8 wraps to 1.
		assertEquals(7, editor.fixIndex("hair", 0, false));
		assertEquals(1, editor.fixIndex("hair", 8, false));

		// With the animal flag, skin wraps within the animal skins, body runs 1 to 17, and a part
		// animals lack, such as hair, becomes 0.
		assertEquals(Avatar.Skin.bird, editor.fixIndex("skin", 2, true));
		assertEquals(Avatar.Skin.dog_gray, editor.fixIndex("skin", 9, true));
		assertEquals(17, editor.fixIndex("body", 0, true));
		assertEquals(1, editor.fixIndex("body", 18, true));
		assertEquals(0, editor.fixIndex("hair", 5, true));
	}

	@Test
	public void avatarStringRoundTripsThroughParseAvatar() {
		// Skin tanned is written "light": the two skin names cross over both ways.
		Avatar avatar = new Avatar(Avatar.Gender.female, Avatar.Skin.tanned, 5, 1, 3, 4, 2, 6, 5, 11, 4, 6, 10);
		String text = avatar.stringfy();
		Player player = new Player("p", new Avatar());

		Avatar parsed = Avatar.parseAvatar(text, player);

		// parseAvatar fills and returns the avatar the player already holds rather than a new one.
		assertSame(player.avatar, parsed);
		assertEquals(text, parsed.stringfy());
		assertEquals(Avatar.Skin.tanned, parsed.getAvatarPart("skin"));
		assertEquals(10, parsed.getAvatarPart("hat"));
		try {
			// Cutting the last slash-separated field leaves 12 of the 13, which must be refused
			// with IllegalArgumentException.
			Avatar.parseAvatar(text.substring(0, text.lastIndexOf('/')), new Player());
			fail("12 fields");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void avatarPreferencesRoundTripThroughLoadFromSharedPreference() {
		Avatar empty = Avatar.loadFromSharedPreference(mPrefs);
		// An empty preference file gives a man with normal skin and every part at 2.
		assertEquals("mc_man/normal/mc_hair,2/mc_face,2/mc_eyes,2/mc_nose,2/mc_mouth,2/mc_beard,2/mc_eyebrow,2"
				+ "/mc_body,2/mc_ear,2/mc_glasses,2/mc_hat,2", empty.stringfy());

		mPrefs.edit().putInt("gender", Avatar.Gender.female).putInt("skin", Avatar.Skin.light).putInt("hair", 8)
				.putInt("face", 3).putInt("eye", 4).putInt("nose", 5).putInt("mouth", 1).putInt("beard", 7)
				.putInt("eyebrow", 6).putInt("body", 12).putInt("ear", 3).putInt("glasses", 1).putInt("hat", 11).commit();
		Avatar loaded = Avatar.loadFromSharedPreference(mPrefs);

		// A woman's last hair is not offered, so hair 8 comes back as 7.
		assertEquals("mc_woman/tanned/mc_hair,7/mc_face,3/mc_eyes,4/mc_nose,5/mc_mouth,1/mc_beard,7/mc_eyebrow,6"
				+ "/mc_body,12/mc_ear,3/mc_glasses,1/mc_hat,11", loaded.stringfy());
	}

	/**
	 * Sets the name field and returns what it kept, so a length limit shows in the result.
	 */
	private static String setName(CustomizeAvatarActivity editor, String name) {
		EditText field = (EditText) editor.findViewById(R.id.profile_name_edit_text);
		field.setText(name);
		return field.getText().toString();
	}

	/**
	 * Assumes the view holds a BitmapDrawable; anything else fails the cast.
	 */
	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * Samples every fourth pixel in each direction and returns true at the first non-zero one, so
	 * a fully transparent bitmap gives false; a 100 by 100 picture is checked at 625 points.
	 */
	private static boolean drawn(ImageView view) {
		Bitmap bitmap = shown(view);
		for (int x = 0; x < bitmap.getWidth(); x += 4) {
			for (int y = 0; y < bitmap.getHeight(); y += 4) {
				if (bitmap.getPixel(x, y) != 0) {
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Tests Google sign-in from the login screen: the home fragment with the short name and the
 * downloaded photo, and the stored name and play-online flag. They also check that the connection
 * is released when the menu finishes and when a failed connection is resolved through the account
 * picker. A last test calls the private shortenName through reflection with names of several
 * lengths.
 */
package br.com.zenlato.poker.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.google.android.gms.common.api.DeviceAccount;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.activities.fragments.HomeFragment;
import br.com.zenlato.poker.activities.fragments.LoginFragment;
import br.com.zenlato.poker.pojo.MyPlayer;
import br.com.zenlato.poker.utils.SharedPrefUtils;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@After
	public void tearDown() {
		Menu.reset();
	}

	@Test
	public void signingInWithGoogleShowsTheShortNameAndPhotoOnHome() throws Exception {
		Menu.agreed(false);
		Menu.account("Ana Carolina Souza");
		AppHost host = new AppHost();
		MainMenuActivity menu = Menu.start(host);
		// Even with an account on the device, start shows the login fragment until the user signs
		// in.
		assertTrue(Menu.shown(menu) instanceof LoginFragment);

		Menu.signIn(host, menu, menu.findViewById(R.id.btn_sign_in));
		Menu.runUntilPhoto(host);

		assertTrue(Menu.shown(menu) instanceof HomeFragment);
		assertEquals("Ana", Menu.text(menu.findViewById(R.id.person_photo_view), R.id.user_name));
		assertEquals("Ana", SharedPrefUtils.getInstance(menu).getString("name"));
		assertTrue(SharedPrefUtils.getInstance(menu).getBoolean(MyPlayer.KEY_PLAY_ONLINE));
		// Exactly one photo request was made, with sz=200 in place of the account URL's sz=50.
		assertEquals("[/photo.png?sz=200]", Menu.sPhotoRequests.toString());
		Bitmap photo = ((BitmapDrawable) MyPlayer.getInstance().photo).getBitmap();
		assertEquals(64, photo.getWidth());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_settings_logout).getVisibility());

		// Closed, the menu lets its client go.
		menu.finish();
		host.run(100);
		assertFalse(MainMenuActivity.mGoogleApiClient.isConnected());
	}

	@Test
	public void aFailedConnectionIsResolvedOnlyAfterASignInClickAndOneAtATime() throws Exception {
		Menu.agreed(false);
		AppHost host = new AppHost();
		MainMenuActivity menu = Menu.start(host);
		View signIn = menu.findViewById(R.id.btn_sign_in);
		// The failure of the connect at start is left alone.
		assertNull(Menu.picker(menu));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// No account on the device: no resolution, the fallback message.
		signIn.performClick();
		host.run(100);
		assertNull(Menu.picker(menu));
		assertEquals(menu.getString(R.string.signin_other_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// With an account, a click starts the account picker. The stand-in's picker signs the
		// account in as it opens; until the user picks, the account is signed out here.
		Menu.account("Bia");
		signIn.performClick();
		host.run(100);
		Intent picker = Menu.picker(menu);
		assertNotNull(picker);
		// Signing out makes the next click fail again. While the first picker is still pending no
		// second picker is started.
		DeviceAccount.signOut();
		// A failure while the picker is open is not resolved again.
		signIn.performClick();
		host.run(100);
		assertNull(Menu.picker(menu));

		// Cancelled: the error message, and the next click resolves again.
		shadowOf(menu).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(SharedPrefUtils.getInstance(menu).getBoolean(MyPlayer.KEY_PLAY_ONLINE));
		signIn.performClick();
		host.run(100);
		assertNotNull(Menu.picker(menu));
		assertTrue(Menu.shown(menu) instanceof LoginFragment);
	}

	@Test
	public void shortenNameKeepsShortNamesAndCutsLongOnesToTheFirstWord() throws Exception {
		// The activity is only built, not created, which is enough to call the private method on
		// it.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).get();
		Method shortenName = MainMenuActivity.class.getDeclaredMethod("shortenName", String.class);
		shortenName.setAccessible(true);
		// Worked cases: 8-character inputs stay whole. "Abc Defghijk" (12) becomes its first word.
		// "Abcdefghijk" (11, one word) and "Bartholomew Souza" are cut to 8 characters.
		assertEquals("Ana Lima", shortenName.invoke(menu, "Ana Lima"));
		assertEquals("Abcdefgh", shortenName.invoke(menu, "Abcdefgh"));
		assertEquals("Abc", shortenName.invoke(menu, "Abc Defghijk"));
		assertEquals("Abcdefgh", shortenName.invoke(menu, "Abcdefghijk"));
		assertEquals("Bartholo", shortenName.invoke(menu, "Bartholomew Souza"));
	}
}

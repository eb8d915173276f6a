/*
 * Reaches the help screen the way a first-time user does, through the disclaimer and guest play on
 * the main menu. It then pages through the four help pages, checking each page's fragment class,
 * its coloured term and which page circle is red. A second test starts the help activity directly
 * with a true EXTRA_INTENT flag and checks that the close button then reads back. tearDown stops
 * the servers and resets the analytics and player state, so none of it carries into the next test.
 */
package br.com.zenlato.poker.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.flurry.android.FlurryAgent;

import br.com.zenlato.poker.AppHost;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.HelpMenuActivity;
import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.activities.fragments.DisclaimerFragment;
import br.com.zenlato.poker.pojo.MyPlayer;

/**
 * The help screen, opened from home's help button.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpMenuTest {

	/**
	 * Page indicator circles in page order; the current one is filled red and the rest white.
	 */
	private static final int[] CIRCLES = { R.id.rules_page_1, R.id.rules_page_2, R.id.rules_page_3, R.id.rules_page_4 };

	@After
	public void tearDown() {
		AppHost.stopServers();
		FlurryAgent.reset();
		MyPlayer.resetPlayer();
	}

	@Test
	public void helpButtonShowsFourPagesInOrderWithTheCurrentCircleRedAndClosesBackHome() throws Exception {
		AppHost.startServers();
		AppHost host = new AppHost();
		MainMenuActivity menu = host.launch(MainMenuActivity.class);
		host.runUntil(() -> menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DisclaimerFragment,
				"the disclaimer", 8000);
		// Agree and play-as-guest come first; the help button is clicked only after both.
		menu.findViewById(R.id.bt_agree).performClick();
		host.run(100);
		menu.findViewById(R.id.tv_play_as_quest).performClick();
		host.run(100);
		menu.findViewById(R.id.helpButton).performClick();
		HelpMenuActivity help = host.runUntil(HelpMenuActivity.class, 2000);
		assertEquals(help.getString(R.string.close), ((Button) help.findViewById(R.id.btnClose)).getText().toString());

		ViewPager pager = (ViewPager) help.findViewById(R.id.vp_help);
		String[] pages = { "HelpMenuA", "HelpMenuB", "HelpMenuC", "HelpMenuD" };
		// A coloured term on each page: the objective, Fixed Limit, the showdown, the best hand.
		int[][] terms = { { R.id.tv_pageA1, R.string.ojetivo_do_jogo }, { R.id.tv_pageB1, R.string.fixed_limited },
				{ R.id.tv_pageD3, R.string.showdown }, { R.id.tv_pageC1, R.string.wh_royal_flush } };
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page, false);
			host.run(50);
			// instantiateItem returns the fragment the pager already holds for that page, so its
			// view is the one on screen.
			Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
			assertEquals(pages[page], fragment.getClass().getSimpleName());
			TextView text = (TextView) fragment.getView().findViewById(terms[page][0]);
			assertEquals(help.getString(terms[page][1]), colouredText((Spanned) text.getText()));
			for (int circle = 0; circle < 4; circle++) {
				int colour = ((GradientDrawable) ((ImageView) help.findViewById(CIRCLES[circle])).getBackground()).getColor().getDefaultColor();
				assertEquals(help.getResources().getColor(circle == page ? R.color.red_color : R.color.white), colour);
			}
		}

		help.findViewById(R.id.btnClose).performClick();
		assertTrue(help.isFinishing());
		// Closing finishes help, and run then returns the menu that opened it.
		assertEquals(menu, host.run(100));
	}

	@Test
	public void closeButtonSaysBackWhenStartedWithExtraIntentTrue() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpMenuActivity.class)
				.putExtra(Intent.EXTRA_INTENT, true);
		HelpMenuActivity help = Robolectric.buildActivity(HelpMenuActivity.class, intent).setup().get();
		Button close = (Button) help.findViewById(R.id.btnClose);

		// With the flag set the button reads back instead of close, and a click still just
		// finishes the activity.
		assertEquals(help.getString(R.string.back), close.getText().toString());
		close.performClick();
		assertTrue(help.isFinishing());
	}

	/** The first run of text the page coloured. */
	private static String colouredText(Spanned text) {
		// Takes the first ForegroundColorSpan in the array; a page text with no coloured run would
		// throw here.
		ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}
}

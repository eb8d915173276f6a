package br.com.zenlato.poker.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zenlato.poker.R;

/**
 * Last help page: the winning hands, from the best to the weakest, each name colored like the
 * terms on the other pages.
 */
public class HelpMenuD extends Fragment {

	private static final int[] HANDS = { R.string.wh_royal_flush, R.string.wh_straight_flush,
			R.string.wh_four_kind, R.string.wh_full_house, R.string.wh_flush, R.string.wh_straight,
			R.string.wh_three_kind, R.string.wh_two_pairs, R.string.wh_pair, R.string.wh_high_card };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_help_menu_c,
				container, false);

		TextView textViewHands = (TextView) rootView.findViewById(R.id.tv_pageC1);

		FragmentActivity activity = getActivity();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < HANDS.length; i++) {
			if (i > 0) {
				text.append("<br/>");
			}
			text.append(i + 1).append(". ").append(insertToHtml(activity.getString(HANDS[i])));
		}

		textViewHands.setText(Html.fromHtml(text.toString()));

		return rootView;
	}

	/**
	 * Same wrapper as the other help pages.
	 */
	private String insertToHtml(String text) {
		return "<font color='#E4D40A'>" + text + "</font>";
	}
}

/*
 * Builds the first help page. Three resource templates are filled with term strings through
 * String.format. Every occurrence of each term in the result is then wrapped in a colored font
 * tag. The marked-up text is parsed with Html.fromHtml and shown in three TextViews. Highlighting
 * must run after formatting, so that the inserted terms exist to be matched.
 */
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

public class HelpMenuA extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_help_menu_a,
				container, false);
		
		TextView textViewA = (TextView) rootView.findViewById(R.id.tv_pageA1);
		TextView textViewB = (TextView) rootView.findViewById(R.id.tv_pageA2);
		TextView textViewC = (TextView) rootView.findViewById(R.id.tv_pageA3);
		
		// Templates and terms both come from this activity, so the strings passed to replace are
		// exactly those that format inserted.
		FragmentActivity activity = getActivity();
		String text1 = String.format(activity.getString(R.string.st_help_text1_pageA), activity.getString(R.string.ojetivo_do_jogo), activity.getString(R.string.dealer));
		String text2 = String.format(activity.getString(R.string.st_help_text2_pageA), activity.getString(R.string.Dealer));
		String text3 = String.format(activity.getString(R.string.st_help_text3_pageA), activity.getString(R.string.Blinds), activity.getString(R.string.dealer));
		// The replace is literal and case-sensitive, so dealer and Dealer are separate resources.
		// It also colors any copy of the term already written in the template text.
		text1 = text1.replace(activity.getString(R.string.ojetivo_do_jogo), insertToHtml(activity.getString(R.string.ojetivo_do_jogo)));
		text1 = text1.replace(activity.getString(R.string.dealer), insertToHtml(activity.getString(R.string.dealer)));
		
		text2 = text2.replace(activity.getString(R.string.Dealer), insertToHtml(activity.getString(R.string.Dealer)));
		
		text3 = text3.replace(activity.getString(R.string.Blinds), insertToHtml(activity.getString(R.string.Blinds)));
		text3 = text3.replace(activity.getString(R.string.dealer), insertToHtml(activity.getString(R.string.dealer)));
		
		textViewA.setText(Html.fromHtml(text1));
		textViewB.setText(Html.fromHtml(text2));
		textViewC.setText(Html.fromHtml(text3));
		
		return rootView;
	}
	
	/**
	 * Wraps the text, unescaped, in a font tag with a fixed color, so any markup characters in the
	 * term are parsed as HTML as well.
	 */
	private String insertToHtml(String text) {
		return "<font color='#E4D40A'>" + text + "</font>";
	}
}

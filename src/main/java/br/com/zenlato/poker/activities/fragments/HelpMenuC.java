/*
 * Builds another help page from layout fragment_help_menu_d. Three resource strings are parsed
 * with Html.fromHtml into its TextViews. Only the middle string is a template, and its inserted
 * showdown term is wrapped in a colored font tag before parsing.
 */
package br.com.zenlato.poker.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zenlato.poker.R;

public class HelpMenuC extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_help_menu_d,
				container, false);
		
		TextView textViewB = (TextView) rootView.findViewById(R.id.tv_pageD2);
		TextView textViewC = (TextView) rootView.findViewById(R.id.tv_pageD3);
		TextView textViewD = (TextView) rootView.findViewById(R.id.tv_pageD4);
		
		Activity activity = getActivity();
		
		String text2 = activity.getString(R.string.st_help_text7_pageB);
		String text3 = String.format(activity.getString(R.string.st_help_text8_pageB), activity.getString(R.string.showdown));
		String text4 = activity.getString(R.string.st_help_text9_pageB);

		// This runs after format so that the inserted term exists to be found. Every literal,
		// case-sensitive match in text3 is colored.
		text3 = text3.replace(activity.getString(R.string.showdown), insertToHtml(activity.getString(R.string.showdown)));
		
		
		textViewB.setText(Html.fromHtml(text2));
		textViewC.setText(Html.fromHtml(text3));
		textViewD.setText(Html.fromHtml(text4));

		return rootView;
	}
	
	private String insertToHtml(String text) {
		return "<font color='#E4D40A'>" + text + "</font>";
	}
}

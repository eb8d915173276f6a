/*
 * Builds the second help page. Seven TextViews receive resource text parsed with Html.fromHtml.
 * Five of these texts come from templates filled with one term each, and every occurrence of that
 * term is wrapped in a colored font tag. The other two strings skip formatting and highlighting
 * and are parsed as stored, so any markup inside those resources still takes effect.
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

public class HelpMenuB extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_help_menu_b,
				container, false);
		
		TextView textViewA1 = (TextView) rootView.findViewById(R.id.tv_pageBA1);
		TextView textViewA = (TextView) rootView.findViewById(R.id.tv_pageB1);
		TextView textViewB = (TextView) rootView.findViewById(R.id.tv_pageB2);
		TextView textViewC = (TextView) rootView.findViewById(R.id.tv_pageB3);
		TextView textViewD = (TextView) rootView.findViewById(R.id.tv_pageB4);
		TextView textViewE = (TextView) rootView.findViewById(R.id.tv_pageB5);
		TextView textViewF = (TextView) rootView.findViewById(R.id.tv_pageB6);
		
		FragmentActivity activity = getActivity();
		// The resource id carries a pageA name, but its text fills tv_pageBA1 here and is parsed
		// without formatting or highlighting.
		String textA1 = activity.getString(R.string.st_help_text4_pageA);
		String text1 = String.format(activity.getString(R.string.st_help_text1_pageB), activity.getString(R.string.fixed_limited));
		String text2 = activity.getString(R.string.st_help_text2_pageB);
		String text3 = String.format(activity.getString(R.string.st_help_text3_pageB), activity.getString(R.string.desistir));
		String text4 = String.format(activity.getString(R.string.st_help_text4_pageB), activity.getString(R.string.pagar));
		String text5 = String.format(activity.getString(R.string.st_help_text5_pageB), activity.getString(R.string.apostar));
		String text6 = String.format(activity.getString(R.string.st_help_text6_pageB), activity.getString(R.string.aumentar));
		
		// Each replacement only finds the term if its string is identical to what format inserted.
		// If a translated template changes the term's spelling or case, the text shows
		// unhighlighted rather than failing.
		text1 = text1.replace(activity.getString(R.string.fixed_limited), insertToHtml(activity.getString(R.string.fixed_limited)));
		text3 = text3.replace(activity.getString(R.string.desistir), insertToHtml(activity.getString(R.string.desistir)));
		text4 = text4.replace(activity.getString(R.string.pagar), insertToHtml(activity.getString(R.string.pagar)));
		text5 = text5.replace(activity.getString(R.string.apostar), insertToHtml(activity.getString(R.string.apostar)));
		text6 = text6.replace(activity.getString(R.string.aumentar), insertToHtml(activity.getString(R.string.aumentar)));
		
		
		// Html.fromHtml collapses plain newlines and runs of whitespace from the resources, so
		// line breaks must be written as HTML tags in the strings.
		textViewA1.setText(Html.fromHtml(textA1));
		textViewA.setText(Html.fromHtml(text1));
		textViewB.setText(Html.fromHtml(text2));
		textViewC.setText(Html.fromHtml(text3));
		textViewD.setText(Html.fromHtml(text4));
		textViewE.setText(Html.fromHtml(text5));
		textViewF.setText(Html.fromHtml(text6));
		
		return rootView;
	}
	
	/**
	 * Returns the term wrapped in a font tag with a fixed color; the term itself is not escaped.
	 */
	private String insertToHtml(String text) {
		return "<font color='#E4D40A'>" + text + "</font>";
	}
}

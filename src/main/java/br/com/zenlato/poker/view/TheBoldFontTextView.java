/*
 * A TextView that replaces its default typeface with a bundled bold font asset. Each of the three
 * constructors applies the font right after the superclass has set up the view.
 */
package br.com.zenlato.poker.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.zenlato.poker.utils.LanguageUtils;

public class TheBoldFontTextView extends TextView {

	public TheBoldFontTextView(Context context) {
		super(context);
		setCustomTypeFace();
	}

	public TheBoldFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomTypeFace();
	}

	public TheBoldFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomTypeFace();
	}

	private void setCustomTypeFace() {
		// The font is not loaded in the layout editor preview or when the language is Russian, so
		// those cases keep the inherited typeface.
		if (!isInEditMode() && !LanguageUtils.isLanguageRussian()) {
			Typeface theBoldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/theboldfont.ttf");
			setTypeface(theBoldFont, Typeface.NORMAL);
		}
	}

}

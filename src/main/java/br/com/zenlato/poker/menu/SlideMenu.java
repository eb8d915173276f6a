/*
 * A RelativeLayout panel that slides in from, or out to, one of four edges, with its speed and
 * edge read from XML attributes. The methods toggle, show and hide share the isOpen flag. Each one
 * flips the flag, takes an offset equal to the view's current width or height for the chosen edge,
 * and starts a TranslateAnimation that lasts speed milliseconds. Closing animations attach
 * collapseListener, which sets the view GONE and calls back into the PokerTableActivity passed to
 * setPokerTableActivity, so that activity must be set before any close animation ends. Offsets
 * come from getWidth and getHeight, which are zero until the view has been laid out.
 */
package br.com.zenlato.poker.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.PokerTableActivity;

public class SlideMenu extends RelativeLayout {
	/**
	 * Accepted values of the direction attribute, compared with equals. Index 0 is the default,
	 * and a value outside this list leaves both offsets at zero.
	 */
	public static final String[] directions = { "bottom_up", "top_down",
			"right_left", "left_right" };
	/**
	 * Animation duration in milliseconds, replaced by the speed attribute when one is given.
	 */
	private int speed = 600;
	private boolean isOpen = false;
	private String direction = directions[0];
	private PokerTableActivity pokerTableActivity;

	public SlideMenu(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		TypedArray a = ctx.obtainStyledAttributes(attrs,
				R.styleable.SlideMenu, 0, 0);

		// A missing direction keeps bottom_up.
		this.speed = a.getInt(R.styleable.SlideMenu_speed, speed);
		if (a.getString(R.styleable.SlideMenu_direction) != null) {
			this.direction = a.getString(R.styleable.SlideMenu_direction);
		}

		// The TypedArray is recycled once both attributes are read and must not be used after this
		// point.
		a.recycle();
	}

	public void setPokerTableActivity(PokerTableActivity pktactivity){
		this.pokerTableActivity = pktactivity;
	}

	public void toggle() {
		// The flag flips first, so the branch below picks the opening or closing animation for the
		// new state.
		isOpen = !isOpen;

		int fromXDelta = 0;
		int fromYDelta = 0;
		if (direction.equals(directions[0])) {
			// Example: bottom_up on a view 300px high gives fromYDelta 300, so opening slides the
			// panel from 300px below its place up to 0.
			fromYDelta = getHeight();
		}
		if (direction.equals(directions[1])) {
			fromYDelta = -getHeight();
		}
		if (direction.equals(directions[2])) {
			fromXDelta = getWidth();
		}
		if (direction.equals(directions[3])) {
			fromXDelta = -getWidth();
		}

		TranslateAnimation anim = null;
		if (isOpen) {
			// The view is made visible before it animates in, because a finished close leaves it
			// GONE.
			setVisibility(View.VISIBLE);
			anim = new TranslateAnimation(fromXDelta, 0.0f, fromYDelta, 0.0f);
		} else {
			anim = new TranslateAnimation(0.0f, fromXDelta, 0.0f, fromYDelta);
			anim.setAnimationListener(collapseListener);
		}

		anim.setDuration(speed);
		anim.setInterpolator(new AccelerateInterpolator(1.0f));
		startAnimation(anim);
	}
	public void show(){
		// Unlike toggle, this does nothing when the menu is already open.
		if(!isOpen){
			isOpen = !isOpen;

			int fromXDelta = 0;
			int fromYDelta = 0;
			if (direction.equals(directions[0])) {
				fromYDelta = getHeight();
			}
			if (direction.equals(directions[1])) {
				fromYDelta = -getHeight();
			}
			if (direction.equals(directions[2])) {
				fromXDelta = getWidth();
			}
			if (direction.equals(directions[3])) {
				fromXDelta = -getWidth();
			}

			setVisibility(View.VISIBLE);
			TranslateAnimation anim = null;
			anim = new TranslateAnimation(fromXDelta, 0.0f, fromYDelta, 0.0f);
			
			anim.setDuration(speed);
			anim.setInterpolator(new AccelerateInterpolator(1.0f));
			startAnimation(anim);
		}
	}
	public void hide(){
		// Does nothing when the menu is already closed.
		if(isOpen){
			isOpen = !isOpen;

			int fromXDelta = 0;
			int fromYDelta = 0;
			if (direction.equals(directions[0])) {
				fromYDelta = getHeight();
			}
			if (direction.equals(directions[1])) {
				fromYDelta = -getHeight();
			}
			if (direction.equals(directions[2])) {
				fromXDelta = getWidth();
			}
			if (direction.equals(directions[3])) {
				fromXDelta = -getWidth();
			}

			setVisibility(View.VISIBLE);
			TranslateAnimation anim = null;
			if(direction.equals(directions[0]) || direction.equals(directions[1])){
				anim = new TranslateAnimation(fromXDelta, 0.0f, 0.0f, fromYDelta);
			}else if(direction.equals(directions[2]) || direction.equals(directions[3])){
				anim = new TranslateAnimation(0.0f, fromXDelta, fromYDelta, 0.0f);
			}
			anim.setAnimationListener(collapseListener);
			anim.setDuration(speed);
			anim.setInterpolator(new AccelerateInterpolator(1.0f));
			startAnimation(anim);
		}
	}

	/**
	 * Shared by the closing animations started in toggle and hide.
	 */
	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Make collapse menu invisible once the collapse animation
			// finished.
			setVisibility(View.GONE);
			pokerTableActivity.updateHelpChatButtons(true);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};
}

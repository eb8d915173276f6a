package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Play services' SignInButton (the real library is not served here); not the
 * real one. A FrameLayout holding one Button that reads "Sign in"; a click on it reaches the
 * listener set on this view, with this view as the one clicked. The colour scheme gives the
 * colours; every size looks the same.
 */
public final class SignInButton extends FrameLayout implements View.OnClickListener {

    public static final int SIZE_STANDARD = 0;
    public static final int COLOR_DARK = 0;
    public static final int COLOR_LIGHT = 1;

    private final Button mButton;
    private View.OnClickListener mListener;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mButton = new Button(context);
        mButton.setText("Sign in");
        mButton.setOnClickListener(this);
        addView(mButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setStyle(SIZE_STANDARD, COLOR_DARK);
    }

    public void setStyle(int buttonSize, int colorScheme) {
        if (colorScheme == COLOR_LIGHT) {
            mButton.setBackgroundColor(Color.WHITE);
            mButton.setTextColor(Color.DKGRAY);
        } else {
            mButton.setBackgroundColor(Color.rgb(0x42, 0x85, 0xF4));
            mButton.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
        super.setOnClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onClick(this);
        }
    }
}

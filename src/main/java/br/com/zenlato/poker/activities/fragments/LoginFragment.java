/*
 * Shows the login screen, with a Google sign-in button and a play-as-guest link, and reports which
 * one was tapped through its Listener. onCreateView and onConfigurationChanged both inflate the
 * layout, point the two views at onClick, and call getReferences, which relabels the sign-in
 * button with a localized string.
 */
package br.com.zenlato.poker.activities.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zenlato.poker.R;

import com.google.android.gms.common.SignInButton;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private SignInButton mBtnSignIn;
    private TextView mTvPlayAsGuest;

    /**
     * Must be set before the user taps, since onClick calls it without a null check.
     */
    private Listener mListener = null;

    // OPERATIONS

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_fragment, container, false);
        int[] CLICKABLES = {R.id.btn_sign_in, R.id.tv_play_as_quest};
        for (int i : CLICKABLES) {
            v.findViewById(i).setOnClickListener(this);
        }
        getReferences(v);
        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ((ViewGroup) getView()).removeAllViewsInLayout();
        LayoutInflater li = LayoutInflater.from(getActivity());
        // The old views are removed and the layout is inflated into the same root, so the click
        // wiring and references are redone below.
        View v = li.inflate(R.layout.login_fragment,
                (ViewGroup) getView());
        int[] CLICKABLES = {R.id.btn_sign_in, R.id.tv_play_as_quest};
        for (int i : CLICKABLES) {
            v.findViewById(i).setOnClickListener(this);
        }
        getReferences(v);

        super.onConfigurationChanged(newConfig);
    }

    public void getReferences(View v) {
        mTvPlayAsGuest = (TextView) v.findViewById(R.id.tv_play_as_quest);
        mBtnSignIn = (SignInButton) v.findViewById(R.id.btn_sign_in);

        setGooglePlusButtonText(mBtnSignIn,
                getString(R.string.login_sign_in_google));
    }

    /**
     * Sets the text of the first TextView child only; a button with no TextView child keeps its
     * label.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton,
                                           String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView mTextView = (TextView) v;
                mTextView.setText(buttonText);
                return;
            }
        }
    }

    // LISTENERS

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sign_in:
                mListener.onSignInButtonClicked();
                break;
            case R.id.tv_play_as_quest:
                mListener.onPlayAsGuestClicked();
                break;

            default:
                break;
        }
    }

    // INTERFACES

    public interface Listener {
        void onSignInButtonClicked();

        void onPlayAsGuestClicked();
    }

}

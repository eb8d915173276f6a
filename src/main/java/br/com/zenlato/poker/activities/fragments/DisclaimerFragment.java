/*
 * Shows the terms and privacy disclaimer, records the player's agreement and analytics choice, and
 * lets the player read the terms or privacy text in a dialog. onCreateView and
 * onConfigurationChanged both inflate the layout, find its views in getReferences and wire them in
 * setEvents; the agree and disagree buttons are hidden when setFromSettingsFlag(true) was called
 * first. Opening a reader dialog compares the stored local and remote versions: on a positive
 * match the saved text is shown, otherwise downloadNewText fetches it on a background thread and a
 * Handler saves it with its version before showing it.
 */
package br.com.zenlato.poker.activities.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlato.poker.R;
import br.com.zenlato.poker.utils.SharedPrefUtils;
import br.ufc.great.termsandconditionslib.utils.WebServiceUtil;

import com.flurry.android.FlurryAgent;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class DisclaimerFragment extends Fragment {
	/**
	 * Chooses which text downloadNewText fetches and under which preference key it is stored.
	 */
	private enum termsPrivacy{TERMS, PRIVACY};
	private final static int SPLASH_SCREEN_TIME = 2000;
	private CheckBox allowCheckBox;
	private Button agreeButton;
	private Button disagreeButton;
	private TextView readTerms;
	private TextView readPrivacy;
	private TextView flurryLink;
	private LinearLayout mButtonsContainer;
	private Dialog dialogReader;
	/**
	 * Null until setListener is called; both button handlers call it directly, so the host must
	 * set it before those buttons can be pressed.
	 */
	private Listener mListener = null;
	private boolean isFlurryEnabled;
	/**
	 * Read whenever the view is built or rebuilt, so it must be set before onCreateView to hide
	 * the buttons.
	 */
	private boolean isFromSettings;
	public interface Listener{
		public void onAgreeClicked();
		public void onDisagreeClicked();
	}

	public void setListener (Listener l){
		mListener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.disclaimer_fragment, container, false);

		getReferences(v);
		setEvents(getActivity());

		if(isFromSettings){
			// INVISIBLE keeps the buttons' space in the layout while hiding them.
			mButtonsContainer.setVisibility(View.INVISIBLE);
		}else{
			mButtonsContainer.setVisibility(View.VISIBLE);			
		}

		return v;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		((ViewGroup)getView()).removeAllViewsInLayout();
		// The old children were just removed from the root, so the layout is inflated into that
		// same root and the views are found and wired again, since the fields still point at the
		// removed views.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.disclaimer_fragment, (ViewGroup)getView());
		getReferences(view);
		setEvents(getActivity());

		if(isFromSettings){
			mButtonsContainer.setVisibility(View.INVISIBLE);
		}else{
			mButtonsContainer.setVisibility(View.VISIBLE);			
		}

		super.onConfigurationChanged(newConfig);
	}

	public void setFromSettingsFlag(boolean isFromSettings){
		this.isFromSettings = isFromSettings;
	}

	public boolean isFromSettings(){
		return isFromSettings;
	}
	
	private void getReferences(View v) {
		allowCheckBox = (CheckBox) v.findViewById(R.id.allow_check_box);
		agreeButton = (Button) v.findViewById(R.id.bt_agree);
		disagreeButton = (Button) v.findViewById(R.id.bt_disagree);
		readTerms = (TextView) v.findViewById(R.id.read_terms);
		readPrivacy = (TextView) v.findViewById(R.id.read_privacy);
		flurryLink = (TextView) v.findViewById(R.id.flurry_link);
		mButtonsContainer = (LinearLayout) v.findViewById(R.id.ll_disclaimer_buttons);
		flurryLink.setText( Html.fromHtml("<a href=\""+getString(R.string.flurry_link)+"\">"+ getString(R.string.flurry_link) + "</a>"));
		readTerms.setText( Html.fromHtml("<a href=\""+""+"\">"+ getString(R.string.read_link)));
		readPrivacy.setText( Html.fromHtml("<a href=\""+""+"\">"+ getString(R.string.read_link)));
		// Only the analytics link gets LinkMovementMethod and follows its href when tapped;
		// readTerms and readPrivacy react through the click listeners set in setEvents.
		flurryLink.setMovementMethod(LinkMovementMethod.getInstance());
	}


	
	/**
	 * Listeners capture the activity passed here, so this must run again whenever the views are
	 * replaced.
	 */
	private void setEvents(FragmentActivity activity) {
		setAgreeButtonListener(activity);
		setDisagreeButton(activity);
		setReadTermsListener(activity);
		setReadPrivacyListener(activity);
	}

	/**
	 * Splits the stored text at the first "<a href": the part before goes into textView as plain
	 * text and the rest is rendered as HTML in dialogLink, e.g. "Read <a href=...>" gives "Read "
	 * and the link. The text must contain "<a href", since indexOf would return -1 and substring
	 * would throw.
	 */
	private void insertLinkOnTermsAndConditionsText (String termsAndConditionText, TextView textView, final TextView dialogLink){
		int index = termsAndConditionText.indexOf("<a href");
		String link = termsAndConditionText.substring(index,termsAndConditionText.length());
		textView.append(termsAndConditionText.replace(link, ""));
		dialogLink.append(Html.fromHtml(link));
		dialogLink.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The URI is built from the link's visible text, not its href, so that text must
				// be the full address.
				intent.setData(Uri.parse(dialogLink.getText().toString()));
				getActivity().startActivity(intent);  
				dialogReader.dismiss();
			}
		});
	}

	private void setReadTermsListener(final FragmentActivity activity) {
		readTerms.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// A new Dialog is built on every tap and kept in dialogReader, which showTerms and
				// the download handler fill later.
				dialogReader = new Dialog(activity);
				dialogReader.requestWindowFeature(Window.FEATURE_NO_TITLE);	
				dialogReader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialogReader.setContentView(R.layout.poker_dialog_terms_and_conditions);
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(dialogReader.getWindow().getAttributes());
				dialogReader.getWindow().setAttributes(lp);
				TextView dialogTitle = (TextView) dialogReader.findViewById(R.id.dialog_title);
				dialogTitle.setText(getString(R.string.terms_and_conditions_use));
				dialogReader.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {						
						// Restores immersive full screen and the keep-screen-on flag on the host
						// window once the dialog closes.
						getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE	| 
																                 	   View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
																                 	   View.SYSTEM_UI_FLAG_FULLSCREEN        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     | 
																                 	   View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);						
					}
				});
				dialogReader.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

						float termsLocalVersion = sharedPrefs.getFloat(getString(R.string.terms_version), -1);
						float termsRemoteVersion = sharedPrefs.getFloat(getString(R.string.terms_version_remote), -1);

						// Cached text is used only when a local version was saved (above the -1
						// default) and equals the remote one, e.g. local 2.0 and remote 2.0 show
						// the cache, local 1.0 and remote 2.0 download again; this runs in onShow,
						// once the dialog's views exist.
						if(termsLocalVersion > 0 && termsLocalVersion == termsRemoteVersion){
							showTerms();
						}else{
							downloadNewText(termsPrivacy.TERMS, termsRemoteVersion);
						}
					}
				});

				dialogReader.show();
			}
		});
	}

	/**
	 * Hides the spinner and fills the open dialog from preferences; an empty stored text shows a
	 * toast and closes the dialog instead, and with no dialog nothing happens.
	 */
	private void showTerms() {
		if (dialogReader != null){
			ProgressBar mProgressBar = (ProgressBar)dialogReader.findViewById(R.id.downloadProgress);
			mProgressBar.setVisibility(View.GONE);
			
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String termsText = sharedPrefs.getString(getString(R.string.terms_text), "");
			
			TextView dialogText = (TextView)dialogReader.findViewById(R.id.dialog_text);
			TextView dialogLink = (TextView)dialogReader.findViewById(R.id.dialog_link);
			
			if (!termsText.equals("")){
				insertLinkOnTermsAndConditionsText(termsText,dialogText,dialogLink);
			}
			else{
				Toast.makeText(getActivity(), getString (R.string.empty_text), Toast.LENGTH_SHORT).show();
				dialogReader.dismiss();
			}
		}
	}

	private void setReadPrivacyListener(final FragmentActivity activity) {
		readPrivacy.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				dialogReader = new Dialog(activity);
				dialogReader.requestWindowFeature(Window.FEATURE_NO_TITLE);	
				dialogReader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialogReader.setContentView(R.layout.poker_dialog_terms_and_conditions);
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(dialogReader.getWindow().getAttributes());
				dialogReader.getWindow().setAttributes(lp);
				TextView dialogTitle = (TextView) dialogReader.findViewById(R.id.dialog_title);
				dialogTitle.setText(getString(R.string.privacy_policy_read));
				dialogReader.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {						
						getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE	| 
								 													   View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
								 													   View.SYSTEM_UI_FLAG_FULLSCREEN        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     | 
								 													   View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);						
					}
				});
				dialogReader.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

						float privacyLocalVersion = sharedPrefs.getFloat(getString(R.string.privacy_version), -1);
						float privacyRemoteVersion = sharedPrefs.getFloat(getString(R.string.privacy_version_remote), -1);

						// Same rule as the terms dialog, using the privacy version keys.
						if(privacyLocalVersion > 0 && privacyLocalVersion == privacyRemoteVersion){
							showPrivacy();
						}else{
							downloadNewText(termsPrivacy.PRIVACY, privacyRemoteVersion);
						}
					}
				});

				dialogReader.show();
			}
		});
	}

	/**
	 * Unlike showTerms, the privacy text is set as plain text with no link split, and the toast
	 * appears only after the empty text was set.
	 */
	private void showPrivacy() {
		if (dialogReader != null){
			ProgressBar mProgressBar = (ProgressBar)dialogReader.findViewById(R.id.downloadProgress);
			mProgressBar.setVisibility(View.GONE);
			
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String privacyText = sharedPrefs.getString(getString(R.string.privacy_text), "");
			
			TextView dialogText = (TextView)dialogReader.findViewById(R.id.dialog_text);
			dialogText.setText(privacyText);
			
			if (privacyText.equals("")){
				Toast.makeText(getActivity(), getString (R.string.empty_text), Toast.LENGTH_SHORT).show();
				dialogReader.dismiss();
			}
		}
	}

	private void setAgreeButtonListener(final FragmentActivity activity){

		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

		agreeButton.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// The remote versions become the agreed local ones; when no remote version was
				// ever stored, -1 is saved.
				float termsVersion =sharedPreferences.getFloat(getString(R.string.terms_version_remote), -1);
				float privacyVersion = sharedPreferences.getFloat(getString(R.string.privacy_version_remote), -1);


				// apply writes in the background, while the disagree handler uses commit, which
				// writes before returning.
				sharedPreferences
				.edit()
				.putBoolean(getString(R.string.user_agreed), true)
				.putFloat(getString(R.string.terms_version), termsVersion)
				.putFloat(getString(R.string.privacy_version), privacyVersion)
				.apply();

				SharedPrefUtils.getInstance(activity).setBoolean(getString(R.string.flurry_enabled), allowCheckBox.isChecked());
	
				// A Flurry session starts at once only when the checkbox is ticked; the choice is
				// saved under flurry_enabled either way.
				if(allowCheckBox.isChecked()){
					SharedPrefUtils.getInstance(activity).setBoolean(getString(R.string.flurry_enabled), true);
					FlurryAgent.onStartSession(activity);
				}else
					SharedPrefUtils.getInstance(activity).setBoolean(getString(R.string.flurry_enabled), false);

				// Called after the agreement is stored so the host sees the saved state.
				mListener.onAgreeClicked();
			}

		});

	}

	private void setDisagreeButton(final FragmentActivity activity){
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		disagreeButton.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// The refusal is committed synchronously before the host is told.
				sharedPreferences
				.edit()
				.putBoolean(getString(R.string.user_agreed), false)
				.commit();

				mListener.onDisagreeClicked();
			}
		});
	}

	private void saveLanguage(final FragmentActivity activity) {
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		sharedPreferences
		.edit()
		.putString(getString(R.string.language), Locale.getDefault().getLanguage())
		.commit();
	}

	/**
	 * True only when the stored language equals otherLang; with nothing stored, the empty default
	 * matches only an empty otherLang.
	 */
	private boolean checkLanguage(final FragmentActivity activity, String otherLang) {
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String myLang = sharedPreferences.getString(getString(R.string.language), "");
		return myLang.equals(otherLang);
	}

	/**
	 * Fetches the chosen text for the device language and app name off the main thread. The
	 * Handler is created here, on the thread calling onShow, so handleMessage runs there and can
	 * touch the dialog. version is the remote version read in onShow and is saved with the text,
	 * so the next opening finds local equal to remote and skips the download.
	 */
	private void downloadNewText(final termsPrivacy termsPrivacy, final float version) {
		final WebServiceUtil webServiceUtil = new WebServiceUtil(getActivity());
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());


		final Handler downloadHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				// The bundle key tells which text arrived; text and version are committed before
				// showing, because showTerms and showPrivacy read them back from preferences.
				if(b.containsKey(getString(R.string.terms_text))){
					String key = getString(R.string.terms_text);
					sharedPref.edit()
					.putString(key, b.getString(key))
					.putFloat(getActivity().getString(R.string.terms_version), version)
					.commit();
					showTerms();
				}else if(b.containsKey(getString(R.string.privacy_text))){
					String key = getString(R.string.privacy_text);
					sharedPref.edit()
					.putString(key, b.getString(key))
					.putFloat(getActivity().getString(R.string.privacy_version), version)
					.commit();
					showPrivacy();
				}else{
					// The download failed: the text kept before is shown, or the message that it
					// is not available.
					webServiceUtil.shutDown();
					if (termsPrivacy == DisclaimerFragment.termsPrivacy.TERMS) {
						showTerms();
					} else {
						showPrivacy();
					}
					return;
				}

				// Records the language the text was fetched in.
				sharedPref.edit()
				.putString(getString(R.string.language), Locale.getDefault().getLanguage())
				.commit();
				
				// Each download gets its own WebServiceUtil, which is shut down after its one
				// message is handled, a failed download's too.
				webServiceUtil.shutDown();
			}
		};

		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					String key = "", text = "";
					switch (termsPrivacy) {
					case TERMS:
						// get() blocks only this background thread until the web service result is
						// ready.
						text = (webServiceUtil.getTerms(Locale.getDefault().getLanguage(), getString(R.string.app_name))).get();

						key = getString(R.string.terms_text);
						break;
					case PRIVACY:
						text = (webServiceUtil.getPrivacy(Locale.getDefault().getLanguage(), getString(R.string.app_name))).get();

						key = getString(R.string.privacy_text);
						break;
					}

					Message msg = new  Message();
					Bundle b = new Bundle();
					// The regex matches a literal backslash followed by &#39;, so a received
					// "don\&#39;t" becomes "don't".
					text = text.replaceAll("\\\\&#39;", "'");
					b.putString(key, text);
					msg.setData(b);
					downloadHandler.sendMessage(msg);
				} catch (InterruptedException | ExecutionException e) {
					e.printStackTrace();
					// An empty message tells the handler that the download failed.
					downloadHandler.sendMessage(new Message());
				}
			}
		}).start();

	}
}

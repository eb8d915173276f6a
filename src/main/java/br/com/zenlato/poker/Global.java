/*
 * Holds app-wide constants and mutable static settings (server address and port, XMPP names,
 * default money, the current username and room) plus helpers shared by activities: network checks,
 * reflective lookup of resource ids, and builders for popup dialogs. Each dialog builder takes
 * optional varargs strings where index 0 replaces the default message and index 1 replaces the
 * cancel label. It inflates a popup layout and installs a dismiss listener that calls
 * setImersiveMode, so the activity returns to full screen when a popup closes. Builders only
 * construct and return the dialog; showing it is left to the caller.
 */
package br.com.zenlato.poker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import aurelienribon.tweenengine.TweenManager;

import br.com.zenlato.poker.activities.PokerActivity;
import br.com.zenlato.poker.network.poker.PokerNetworkConnector;
import br.com.zenlato.poker.network.poker.PokerNetworkInterface;

@SuppressLint("DefaultLocale")
public class Global {

    public static final String USER_NAME = "name";
    public static final String VERSION = "cel";
    public static final String TAG = "SP";

    public static final String MUSIC_PREF = "enableMusic";
    public static final String SOUND_PREF = "enableSound";
    public static final String VIBRATION_PREF = "enableVibration";
    public static final String NOTIFICATION_ON = "notificationOn";
    public static final String PREFS_NAME = "PrefsFile";
    public static final String SAVE_GAME_NAME = "pokerSaveGame";
    public static final String APP_PLAY_STORE_LINK ="https://goo.gl/MCt31M";
    public static final String VERSION_NUMBER ="1";
    public static final String MANUFACTURER_LGE = "LGE";

    public static final float MAX_BGM_VOLUME = 0.7f;
    
    // Limite de Jogadores
    public static final int MAX_PLAYERS = 6;

	public static final String CHECK_FOR_UPDATE_WEB_SERVICE_URL = "http://203.0.113.10:15000/versionmanager/poker/version";

    
    /**
     * One tween manager instance shared by every caller in the app; being static final, it is
     * created once with the class and never replaced.
     */
    public static final TweenManager tweenManager = new TweenManager();
    
    /**
     * Not final, so these server and game settings can be reassigned at run time; username and
     * pokerRoom stay null until some code assigns them.
     */
    public static String serverAddress = "203.0.113.10";
    public static String xmppGameType = "poker";
    public static int serverPort = 18115;
    public static String xmppPokerService = "pokerlgameservice";
    public static String xmppHost = "cpro";
    public static int defaultInitialMoney = 200;
    public static int defaultInitialBankMoney = 1000;
    /**
     * ActivitiesNetworkController.release builds the joining Player from this value.
     */
    public static String username;
    public static String pokerRoom;


    
    /**
     * Returns true whenever an active network exists, even one that is not yet connected; isOnline
     * is stricter.
     */
    public static boolean hasInternetConnection(Context c) {
    	final ConnectivityManager cm =
            (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
    	final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    	return activeNetwork != null;
    }
	
	/**
	 * Reads a public static int field by name from an R-style class through reflection, so
	 * resourceID "popup" on a layout class returns that layout's id. Any failure, such as a
	 * missing field or a non-int field, is logged and gives -1, so callers must check for -1
	 * before using the result.
	 */
	static public int resourceIDFromString(String resourceID, Class<?> rClass) {
		int res;

		try {
			res= rClass.getField(resourceID).getInt(null);
		} catch (Exception e) {
			Log.v(TAG, "Class: "+rClass.getName());
			Log.v(TAG, "ResourceId: "+resourceID);
			Log.v(TAG, "Exception on reflection: "+e.getMessage());
			res = -1;
		}

		return res;
	}

	/**
	 * canFinish decides what cancel does: when true it destroys the network connector (only for
	 * PokerNetworkInterface activities), resets the PokerActivity popup type to 0 and finishes the
	 * activity before dismissing; when false it only dismisses. The dialog is non-cancelable, so
	 * back does not close it, and this method sets only a typeface on the OK button.
	 */
	@SuppressWarnings("deprecation")
	public static Dialog getAlertDialog(final Activity activity, final boolean canFinish, final boolean hasCancelButton, final boolean lowOpacityBG, String... strings){
    	String messageString = activity.getString(R.string.error);
    	String cancelString = activity.getString(R.string.cancel);

    	if(strings.length > 0){
    		messageString = strings[0];
    	}

    	if(strings.length > 1){
    		cancelString = strings[1];
    	}

    	final Dialog dialog;
    	// lowOpacityBG picks the transparent popup style; otherwise the regular popup style is
    	// used.
    	if(lowOpacityBG){
    		dialog = new Dialog(activity, R.style.TransparentPopupDialog);
    	} else {
    		dialog = new Dialog(activity, R.style.PopupDialog);}

    	// setContentView with NoTitle:
		dialog.setCancelable(false);
		// The no-title feature has to be requested before setContentView; Android rejects the
		// request once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup);
		TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
		txtMessage.setText(messageString);
		Typeface customfont = Typeface.createFromAsset(activity.getAssets(), "fonts/alte_haas_grotesk_regular.ttf");

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		btnOk.setTypeface(customfont, Typeface.BOLD);

		// GONE removes the cancel button from the layout entirely instead of just hiding it.
		if(!hasCancelButton){
			btnCancel.setVisibility(View.GONE);
    	}
		else{
			btnCancel.setText(cancelString);
			btnCancel.setTypeface(customfont, Typeface.BOLD);
	    	btnCancel.setOnClickListener( new View.OnClickListener() {

		    	
		    	public void onClick(View v) {
		    		if(canFinish){
		    			if(activity instanceof PokerNetworkInterface)
		    				PokerNetworkConnector.getInstance().destroy();
		    			if(activity instanceof PokerActivity)
		    				((PokerActivity)activity).setPopupTypeDisplayed(0);

		    			activity.finish();
		    		}
		    		// Dismissing also fires the dismiss listener below, which restores immersive
		    		// mode.
		    		dialog.dismiss();
				}
			});
    	}

    	// Immerse mode:
    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Runs for every dismissal, whichever button caused it, so the activity's
				// full-screen state comes back after the popup closes.
				setImersiveMode(activity);
			}
		});

		dialog.setOwnerActivity(activity);

		return dialog;
    }

	/**
	 * Full-screen help popup from the platform full-screen theme; because it is non-cancelable,
	 * only the close button dismisses it, and dismissal restores immersive mode like the other
	 * builders.
	 */
	public static Dialog getHelpDialog(final Activity activity) {

		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.help_cards_dialog);
		dialog.setCancelable(false);

		Button btnCancel = (Button) dialog.findViewById(R.id.btnClose);

		btnCancel.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Immerse mode:
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				setImersiveMode(activity);
			}
		});

		dialog.setOwnerActivity(activity);

		return dialog;
	}

	/**
	 * Defaults to the connecting message. The cancel label is set even when the button will be
	 * hidden, and cancel only resets the PokerActivity popup type and dismisses; it never finishes
	 * the activity or touches the connection.
	 */
	@SuppressWarnings("deprecation")
	public static Dialog getProgressDialog(final Activity activity, final boolean hasCancelButton, final boolean lowOpacityBG, String... strings){
    	final Dialog dialog;
    	if(lowOpacityBG){
    		dialog = new Dialog(activity, R.style.TransparentPopupDialog);
    	} else {
    		dialog = new Dialog(activity, R.style.PopupDialog);
    	}

		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_progress);

    	String messageString = activity.getString(R.string.connecting);
    	String cancelString = activity.getString(R.string.cancel);

    	if(strings.length > 0){
    		messageString = strings[0];
    	}

    	if(strings.length > 1){
    		cancelString = strings[1];
    	}

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setText(cancelString);
		TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
		txtMessage.setText(messageString);

		if(hasCancelButton){
	    	btnCancel.setOnClickListener( new View.OnClickListener() {


		    	public void onClick(View v) {
		    		if(activity instanceof PokerActivity)
			    		((PokerActivity)activity).setPopupTypeDisplayed(0);

		    		dialog.dismiss();
				}
			});
    	}
    	else
    	{
    		btnCancel.setVisibility(View.GONE);
    	}

		// Immerse mode:
    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				setImersiveMode(activity);
			}
		});

		dialog.setOwnerActivity(activity);

		return dialog;
    }

	/**
	 * Amount picker over min..max in steps of 10: the bar runs from 0 to (max - min) / 10 and
	 * progress p shows p * 10 + min. For min 200 and max 1000 the bar has 80 steps and progress 25
	 * shows 450; integer division drops any remainder, so max 1005 also tops out at 1000. Unlike
	 * the other builders it is cancelable with back.
	 */
	public static Dialog getSlideDialog(final Activity activity, final boolean hasCancelButton, final boolean lowOpacityBG, final int min, final int max,String... strings){

		final Dialog dialog;
    	if(lowOpacityBG){
    		dialog = new Dialog(activity, R.style.TransparentPopupDialog);
    	} else {
    		dialog = new Dialog(activity, R.style.PopupDialog);
    	}

		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_slide);

    	String messageString = activity.getString(R.string.select_money);
    	String cancelString = activity.getString(R.string.cancel);

    	if(strings.length > 0){
    		messageString = strings[0];
    	}

    	if(strings.length > 1){
    		cancelString = strings[1];
    	}

		final TextView slideValue = (TextView) dialog.findViewById(R.id.slide_value);

		final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.slide_bar);
		// Whatever progress this leaves is overwritten by setProgress(0) further down, so it does
		// not set the starting value.
		seekBar.incrementProgressBy(10);

		seekBar.setMax((max - min)/10);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The format pads to width 5 with a leading space for non-negative values, so
				// progress 3 with min 200 shows "  230".
				slideValue.setText(String.format ("% 5d", progress * 10 + min));
			}
		});

		// Check if the range holds less than one step (the slider's max is then 0).

		if ((max - min) / 10 == 0) {
			// With no steps the bar cannot move, so it is disabled and the label is written with
			// min directly.
			seekBar.setEnabled(false);
			slideValue.setText(String.format("% 5d", min));
		}

		// When the bar has steps, moving progress back to 0 here notifies the listener, so the
		// label starts at min.
		seekBar.setProgress(0);

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setText(cancelString);
		TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
		txtMessage.setText(messageString);

		if(hasCancelButton){
	    	btnCancel.setOnClickListener( new View.OnClickListener() {


		    	public void onClick(View v) {
		    		if(activity instanceof PokerActivity)
			    		((PokerActivity)activity).setPopupTypeDisplayed(0);

		    		dialog.dismiss();
				}
			});
    	}
    	else
    	{
    		btnCancel.setVisibility(View.GONE);
    	}

		// Immerse mode:

    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				setImersiveMode(activity);
			}
		});

		dialog.setOwnerActivity(activity);

		return dialog;
    }

	/**
	 * Hides the status and navigation bars in sticky immersive mode, where a swipe shows them only
	 * briefly, and keeps the screen on while the window is visible. Each dialog builder calls this
	 * on dismissal.
	 */
	public static void setImersiveMode(Activity activity) {

		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Stricter than hasInternetConnection: the active network must also be connected or in the
	 * middle of connecting.
	 */
	public static boolean isOnline(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}

}

package br.com.zenlato.poker.activities;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import br.com.zenlato.poker.Global;

public abstract class PokerActivity extends FragmentActivity {

	protected Dialog mCurrentDialog;
	//Whether the activity is running (not paused)
	protected boolean mIsRunning=false;
	//To redisplay dialog when activity is completely loaded
	protected boolean mRedisplayDialog=false;
	//loaded is a boolean set to true the 1st time onResume is called
	protected boolean mCompletelyLoaded=false;
	/** Type of the dialog already displayed. Used to prevent flooding by notifications*/
	protected int mPopupTypeDisplayed=0;
	
	public boolean isCompletelyLoaded()
	{
		return mCompletelyLoaded;
	}
	public void setPopupTypeDisplayed(int popupTypeDisplayed)
	{
		mPopupTypeDisplayed=popupTypeDisplayed;
	}

	public boolean isRunning(){
		return mIsRunning;
	}
	
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		//Keep track of running state
		mIsRunning=false;
		// The dialog is dismissed on every pause. Only types above 1 are flagged for redisplay,
		// and onResume then relies on mCurrentDialog still being set.
		if(mCurrentDialog!=null && mCurrentDialog.isShowing())
		{
			//Dont redisplay old configuration dialogs because of paused
			if(mPopupTypeDisplayed>1)
				mRedisplayDialog=true;
			mCurrentDialog.dismiss();		
		}
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		//To avoid showing the window decorations/status bar
		Global.setImersiveMode(this);
		if(!mCompletelyLoaded)
		{
			mCompletelyLoaded=true;
		}
		//Fragments flag to ensure that the activity is running (not paused)
		mIsRunning=true;
		if(mRedisplayDialog)
		{
			mRedisplayDialog=false;
			mCurrentDialog.show();
		}

	}
	
	/**
	 * Centralize dialogue opening
	 * @param d the dialog to show
	 * @param dialogType the type of the dialog
	 */
	public void displayDialog(Dialog d, int dialogType)
	{
		
		
		
		// A dialog of type 90 or above blocks lower types while it is showing. For example, with
		// type 95 showing, a type 2 request is ignored and a type 91 replaces it. Once it is
		// dismissed, any type goes through.
		if(mPopupTypeDisplayed<90 || (mPopupTypeDisplayed>=90 && dialogType>=90) || mCurrentDialog==null || !mCurrentDialog.isShowing())
		{
			if(mCurrentDialog!=null && mCurrentDialog.isShowing())
			{
				mCurrentDialog.dismiss();
			}
			mCurrentDialog=d;
			mPopupTypeDisplayed=dialogType;
			mCurrentDialog.show();
		}
		
	}		
	
}

/*
 * Reports connection events from the XMPP library back to an XMPPConnector. Only an abnormal close
 * reaches the application, through the connector's handleError; every other callback just logs.
 */
package br.com.zenlato.poker.network.xmpp;

import android.util.Log;

/**
 * Handles Connection results with the XMPP server.
 */
public class ConnectionListener implements org.jivesoftware.smack.ConnectionListener {

	public static final String TAG = "ConnectionListener";

	private XMPPConnector mConnector;
	
	public ConnectionListener (XMPPConnector connector){
		this.mConnector = connector;
	}

	@Override
	public void connectionClosed() {
		Log.d (TAG, "Connection closed successfully.");

	}

	@Override
	public void connectionClosedOnError(Exception ex) {
		Log.d (TAG, "connectionClosedOnError(). Error: " + ex.getMessage());
		ex.printStackTrace();
		// The true flag tells listeners the text is a string resource name rather than a ready
		// message, so they can show a localized error.
		mConnector.handleError("no_internet_connection", true);
	}

	@Override
	public void reconnectingIn(int arg0) {
		Log.d (TAG, "reconnectingIn() arg0: " + arg0);

	}

	@Override
	public void reconnectionFailed(Exception ex) {
		Log.d (TAG, "reconnectionFailed(). Error: " + ex.getMessage());
		ex.printStackTrace();

	}

	@Override
	public void reconnectionSuccessful() {
		Log.d (TAG, "reconnectionSuccessful()");

	}

}

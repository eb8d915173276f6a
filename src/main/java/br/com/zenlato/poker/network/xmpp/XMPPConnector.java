/*
 * Connects anonymously to an XMPP server behind the same NetworkMethods interface the socket
 * clients use. connect, which run calls when this is started as a thread, opens and logs in,
 * registers the game, chat and invitation listeners, then asks for a room with an IQ. An
 * invitation joins a multi-user chat room that writeChat then addresses, while write sends game
 * commands as message extensions. Every listener notification, including those from the packet
 * listeners, goes through mHandler.
 */
package br.com.zenlato.poker.network.xmpp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.ActivitiesNetworkController;
import br.com.zenlato.poker.network.NetworkListener;
import br.com.zenlato.poker.network.NetworkMethods;
import br.com.zenlato.poker.network.xmpp.messages.Game;
import br.com.zenlato.poker.network.xmpp.messages.GameMessage;
import br.com.zenlato.poker.network.xmpp.messages.GameProvider;
import br.com.zenlato.poker.network.xmpp.messages.RoomRequest;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.provider.MUCUserProvider;

/**
 * Main Class for the XMPP Module.
 */
public class XMPPConnector extends Thread implements NetworkMethods, InvitationListener {
	
	public static final String TAG="XMPPConnector";
	
	private String mCurrentUser;
	private XMPPConnection mConnection; 
	private ConnectionListener mConnectionListener;
	
	private GamePacketListener gamePacketListener;
	private ChatPacketListener chatPacketListener;
	
	private PacketFilter mFilter;
	private PacketFilter mChatFilter;

	private boolean isFinishing = false;
	
	/** Counter used to name the write threads */
	private static int threadCounter = 0;
	
	/** List to store the Network Listeners */
	private List<NetworkListener> mListeners = new ArrayList<NetworkListener>();
	
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that
	 * constructed this connector; that thread must have one.
	 */
	private final Handler mHandler = new Handler();
	
	public XMPPConnector (){
		//set filters for the PacketListnerers
		configureFilters ();
	}

	public List<NetworkListener> getmListeners() {
		return mListeners;
	}

	public Handler getmHandler() {
		return mHandler;
	}
	
    /**
     * Posts the error so each listener's onErrorReceived runs on the handler thread;
     * isStringResource tells them whether errorMessage is a resource name.
     */
    public void handleError (final String errorMessage, final boolean isStringResource)
    {
        mHandler.post(new Runnable () {
            @Override
            public void run() {
            	for (NetworkListener l:mListeners){
            		l.onErrorReceived(mCurrentUser, errorMessage, isStringResource);
				}
            }
        });
    }
     
    
	@Override
	public boolean connect(String hostName, int port) {
		
		//Set Keep-Alive setting so the connection doesn't die
    	SmackConfiguration.setKeepAliveInterval(30*1000);
    	// This reply timeout, in milliseconds, also bounds the wait for the room request's answer
    	// further down.
    	SmackConfiguration.setPacketReplyTimeout(30000);
    	
    	ConnectionConfiguration connConfig = new ConnectionConfiguration (
				hostName, 
				port, 
				Global.xmppGameType
				);
    	
    	// Reconnection, SASL and transport security are all turned off; the login below is
    	// anonymous.
    	connConfig.setReconnectionAllowed(false);
    	connConfig.setSASLAuthenticationEnabled(false);
    	connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		
		 //instance the connection
        mConnection = new XMPPConnection(connConfig);
	    
      //Instantiate the provider manager for the extensions the Mobile platform sends to us, e.g., Game object
        ProviderManager pm = ProviderManager.getInstance();
        // Providers go into the process-wide ProviderManager only if absent, so a repeated connect
        // reuses them; the game provider is what lets GamePacketListener read its extension.
        if (pm.getExtensionProvider("x", "http://jabber.org/protocol/muc#user")==null) {
			pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
		}
        if (pm.getExtensionProvider("game", "urn:xmpp:game")==null){
        	pm.addExtensionProvider("game", "urn:xmpp:game", new GameProvider());
        }

        try {
            //Makes actual connection to server
            mConnection.connect();
        } catch (XMPPException e) {
        	// Only a refused connection adds detail; failure is reported both through listeners
        	// and by the false return.
        	String errorMessage = "";
        	if (e.getMessage().contains("ECONNREFUSED")) 
        		errorMessage = " Error: Connection Refused";
            handleError("Unable to connect to server." + errorMessage, false);
            e.printStackTrace();
            return false;
        }
        
        if (mConnection.isConnected()){
        	//do the Anonymously Login Here
        	login();
        	// login's return is not checked; authentication is tested directly, and if it failed
        	// nothing is registered and the final return is false.
        	if (mConnection.isAuthenticated()) 
        	{
        		//adds the Connection Listener (whenever it gets disconnected for
        		// whatever reason and
        		mConnectionListener = new ConnectionListener (this);
        		mConnection.addConnectionListener(mConnectionListener);
        		
        		//Sets the packet listener (whatever it has to be executed every new 
        		// received chat message.
				gamePacketListener = new GamePacketListener ( this );
	            // mFilter passes only normal-type messages, while the chat listener takes chat and
	            // groupchat, so any message reaches at most one of the two.
	            mConnection.addPacketListener(gamePacketListener, mFilter);
	            
	            chatPacketListener = new ChatPacketListener (this);
	            mConnection.addPacketListener(chatPacketListener, mChatFilter);
	            
	            try {
					// Removing first keeps at most one registration of this connector across
					// repeated connects; a failed removal is only logged.
					MultiUserChat.removeInvitationListener(mConnection, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//Sets the invitation listener.
				MultiUserChat.addInvitationListener(mConnection, this);
				
				RoomRequest roomRequestIQ = new RoomRequest();
				
				roomRequestIQ.setType(IQ.Type.GET);
				roomRequestIQ.setTo(Global.xmppGameType + "@" + Global.xmppHost);
				
				// Instantiate the filter for IQ packets with the same Packet ID we sent.
				PacketFilter filter = new AndFilter (	new PacketIDFilter (
						roomRequestIQ.getPacketID()),
						new PacketTypeFilter (IQ.class)
				);
			
				// The collector exists before the send so a fast reply cannot slip by; it matches
				// only IQ packets with this request's ID.
				PacketCollector iqCollector = mConnection.
						createPacketCollector(filter);
				
				mConnection.sendPacket(roomRequestIQ);
				
				// Blocks up to the 30000 ms reply timeout; on timeout result is null, which
				// handleIQ reports as an error.
				IQ result = (IQ) iqCollector.nextResult(
						SmackConfiguration.getPacketReplyTimeout());
				
				iqCollector.cancel();
				
				handleIQ(result);
			}
        }
		// Success means connected and authenticated; an error answer to the room request does not
		// change it.
		return (mConnection.isConnected() && (mConnection.isAuthenticated()));
	}

	
	/**
	 * Reports an error for a missing or error-type reply and returns true for any other. Without
	 * usable server text, the "socket_write_error" resource name is reported instead.
	 */
	private boolean handleIQ(IQ result) {
		boolean response = false;
		if (result == null || result.getType() == IQ.Type.ERROR)
		{
			String message = null;
			if  (result == null) {
				Log.d (TAG, "IQ result was null");
			} else {
				message = result.getError().getMessage();
			} 
			if (message != null && !message.equals(""))
				handleError (message, false);
			else handleError ("socket_write_error", true);
		}
		else 
		{
			response = true;
		}
		return response;
	}

	public void configureFilters (){

		PacketFilter normalTypeFilter = new MessageTypeFilter(Message.Type.normal);

		PacketFilter chatTypeFilter = new MessageTypeFilter(Message.Type.chat);
		PacketFilter groupChatTypeFilter = new MessageTypeFilter (Message.Type.groupchat);
		
		mFilter = normalTypeFilter;
		mChatFilter = new OrFilter (chatTypeFilter, groupChatTypeFilter);
	}
	
	@Override
	public void write(String message) {
		
		// Messages written while not connected and authenticated are dropped silently.
		if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated())
        {
			final Message xmppMessage;
			// The text travels as the command of a "poker" game extension, the field
			// GamePacketListener reads back from incoming messages.
			Game gameObject = new Game("poker", message);
	        //encode into XML
			GameMessage gameMessage = new GameMessage(gameObject);
			xmppMessage = new Message();
			
			xmppMessage.setTo(Global.xmppGameType + "@" + Global.xmppPokerService + "." 
					+ Global.xmppHost);
			xmppMessage.addExtension(gameMessage);
			// Sending on a new thread keeps the caller from blocking on the network.
			Thread t = new Thread(){
				public void run() {
					mConnection.sendPacket(xmppMessage);
				}
			};
			// Pre-increment names the first thread "Thread Write #1"; write and writeChat share
			// the counter.
			t.setName("Thread Write #" + ++threadCounter);
			t.start();
			return;
        }
	}
	
	public void writeChat (String message) {
		
		if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated())
        {
	        //encode into XML
			 final Message xmppMessage = new Message ();
	        
			// Global.pokerRoom is the room local part stored by invitationReceived, so chat goes
			// to the room of the latest invitation.
			xmppMessage.setTo (Global.pokerRoom + "@" + Global.xmppGameType + "." + 
					Global.xmppHost);
			xmppMessage.setType(Message.Type.groupchat);
			xmppMessage.setBody(message);
			
			Thread t = new Thread () {
	        	public void run() {
	    			mConnection.sendPacket(xmppMessage);
	    		}
	        };
	        t.setName("Thread Write #"+ ++threadCounter);
	        t.start();
        }
	}

	@Override
	public boolean isConnected() {
		return this.mConnection != null && this.mConnection.isConnected() && this.mConnection.isAuthenticated();
	}
	
	@Override
	public boolean isEnding() {
		return this.isFinishing;
	}

	@Override
	public void invitationReceived(Connection connection, String room, String inviter,
			String reason, String password, Message message) {
		
		// The player's saved name comes from the current activity's "PrefsFile" preferences,
		// falling back to the player string resource.
		Activity activity = ActivitiesNetworkController.getInstance().getCurrentActivity();
		SharedPreferences prefs = activity.getSharedPreferences("PrefsFile", Activity.MODE_PRIVATE);
		Global.username = prefs.getString("name", 
				activity.getString(R.string.player));
		
		// Keeps the part before '@', e.g. "t1@rooms" becomes "t1", which writeChat rebuilds into a
		// full address.
		Global.pokerRoom = room.split("@")[0];
		final MultiUserChat muc = new MultiUserChat(connection, room);
		joinRoom(muc, Global.username, 0);
	}
	
	/**
	 * Tries the bare name at count 0, then recurses on each 409 conflict: "player" taken gives
	 * "player1", then "player2". Global.username holds the name actually joined, but listeners'
	 * onConnected receive the bare userName. Other XMPP errors are only logged.
	 */
	public void joinRoom(MultiUserChat muc, final String userName, int count)
	{
		try{
			if(count == 0){
				muc.join(userName);
				Global.username = userName;
			} else {
				muc.join(userName + count);
				Global.username = userName + count;
			}
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					//notify all listeners about successful connection
					for (NetworkListener l : mListeners) {
						l.onConnected(userName);
					}
				}
			});
		} catch(XMPPException e)
		{
			Log.d(TAG,""+e.getXMPPError().getCode());
			// nickname already in use: retry with a numbered suffix
			if(e.getXMPPError().getCode() == 409){
				joinRoom(muc, userName, count+1);
			}
		}
	}
	
	/**
	 * Returns false only if the anonymous login throws; when not connected it returns true without
	 * logging in.
	 */
	private boolean login(){
		if (mConnection.isConnected())
        {
        	//login ANONYMOUSLY
            try {
				mConnection.loginAnonymously();
			} catch (XMPPException e) {				
				//Trace-it
				Log.d (TAG, "Error while doing Anonymously Login. Message: " 
						+ e.getMessage()
						);
				e.printStackTrace();
				return false;
			}
        }
		return true;
	}
	
	/**
	 * Closes the Connection to the server
	 */
	@Override
	public void close() {
		
		// Throws when the connection is closed before connect() added the listener.
		try {
			MultiUserChat.removeInvitationListener(mConnection, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// isFinishing is set after disconnecting, so isEnding turns true only once the connection
		// is down.
		mConnection.disconnect();
        isFinishing = true;
		this.interrupt();
	}
	
	/**
     * Adds a mListeners which will be notified at different stages of the connection
     * @param l    The NetworkListener to be added
     */
	@Override
	public void addNetworkListener (NetworkListener l) {
		
		// Null and duplicate listeners are ignored, so each listener is notified once per event.
		if (l == null)
			return;
		if (mListeners.contains(l))
			return;
		
		mListeners.add(l);
	}
	
	@Override
	public void removeNetworkListener(NetworkListener l){
		
		if (l == null)
			return;
		if (!mListeners.contains(l))
			return;
		mListeners.remove(l);
	}

	@Override
	public void run() {
		// Connects on this thread to the address and port held in Global; the outcome is visible
		// only through listeners and isConnected.
		this.connect(Global.serverAddress, Global.serverPort); 
	}
}

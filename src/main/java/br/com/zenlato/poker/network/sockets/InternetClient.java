package br.com.zenlato.poker.network.sockets;

import android.util.Log;

import br.com.zenlato.poker.network.NetworkListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Class to handle Socket Client connections to a given IP or Hostname.
 */
public class InternetClient extends AbstractClient {
	
	private final static String TAG = InternetClient.class.getSimpleName();
	
	private Socket socket;
	private String hostName;
	private int hostPort;
	
	@Override
	public boolean isConnected(){
		return socket != null && socket.isConnected();
	}
	
	/**
	 * Connects via Sockets to a given IP or Hostname
	 * @param server the IP or Hostname of the server
	 * @param port the Port of the server
	 * @return a {@code boolean} with the success of the operation
	 */
	@Override
	public boolean connect(String server, int port) {
		
		boolean result = false;
        if ((server != null) && (port >= 1) && (port <= 65534))    
        {
        	hostName = server;
        	hostPort = port;
        	result = super.connect();
        }
        return result;    
	}
	
    public void handleError (final String errorMessage, final boolean isStringResource)
    {
        handler.post(new Runnable () {
            @Override
            public void run() {
            	for (NetworkListener l:listeners){
					l.onErrorReceived(address, errorMessage, isStringResource);
				}
            }
        });
    }

	/**
	 * Main Run method for the Connection Thread. Opens the Socket and its
	 * InputStreamReader and OutputStreamWriter, then starts the Reading Thread.
	 */
	@Override
	public void run() {
		
		try
        {	
			//connecting to server
        	Log.v(TAG,"Connecting to " + hostName + ":" + hostPort);
            socket = new Socket (hostName, hostPort);
            
            //setup the data stream
            setDataStreams (	new BufferedReader (
            						new InputStreamReader (
            								socket.getInputStream()
            								)
            						), 
            					new PrintWriter(
                	 						socket.getOutputStream(), 
                	 						true
                	 						)
            				);
            
            
            setAddress(socket.getRemoteSocketAddress().toString());
            super.run();
            
        }
        catch (Exception ex) 
        {
        	Log.v(TAG, "new Socket Error:\n");
        	ex.printStackTrace();
        	handleError("Connection error: " + ex.getMessage(), false);
        }   
	}
	
    /**
	 * Closes the super Connection and the Socket Connection to the 
	 * remote host
	 */
	public void close()
	{
		if (socket != null) {
		
			if (!socket.isClosed())
				
				try {
					socket.shutdownInput();
					socket.shutdownOutput();
					socket.close();
					socket = null;
				} catch (IOException e) {
					Log.v (TAG, "Error Closing ServerSocket: " + e.getMessage());
				}
			super.close();
		}
	}

	@Override
	public void writeChat(String message) {
		// Unimplemented, Sockets don't have chat for now
		
	}

}

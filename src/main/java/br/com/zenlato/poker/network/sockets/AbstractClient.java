package br.com.zenlato.poker.network.sockets;

import android.os.Handler;
import android.util.Log;

import br.com.zenlato.poker.network.NetworkListener;
import br.com.zenlato.poker.network.NetworkMethods;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract Class to handle Socket connections. 
 */
public abstract class AbstractClient implements Runnable, NetworkMethods {
	
	private final String TAG = AbstractClient.class.getSimpleName();
	
	protected BufferedReader in;  
    protected PrintWriter out;
	
	private Thread connectThread = null;
	
	ReaderRunnable readRunnable = null;
	/** The thread which receives the data in the background */ 
    private Thread readThread;
	
	/** List to store the Network Listeners */
	protected List<NetworkListener> listeners = new ArrayList<NetworkListener>();
	
	protected final Handler handler = new Handler();
	/** Address of this connection. to hold the IP Address and Port */
	protected String address;
	
	/** Flag to tell the Reading and Connection Threads that they should end their tasks */
	private AtomicBoolean shouldEnd = new AtomicBoolean(false); 
	
	/**
	 * Method to check the value of the Flag {@code shouldEnd}
	 * @return  {@code boolean}  {@code True} if the connection is ending
	 */
	public boolean isEnding () {
		
		return shouldEnd.get();
	}

	private long lastReceivedMessage;
	
	/**
	 * Starts the Connection Thread of this AbstractClient.
	 * @return  {@code boolean} {@code True} if successful
	 */
	public boolean connect () {
		
		lastReceivedMessage = System.currentTimeMillis();
		connectThread = new Thread(this);
		connectThread.start();
		return true;
	}
	
	/**
	 * Method to set the send and receive 
	 * streams on HOST where connection is already established.
	 * @param IN {@code BufferedReader} InputStream Reader
	 * @param OUT {@code PrintWriter} OutputStream Writer
	 */
	public void setDataStreams(BufferedReader IN, PrintWriter OUT){
		
		in = IN;
		out = OUT;
	}
	
	/**
	 * Sets the address of this
     * @param Address    The Address to set
	 */
	public void setAddress (String Address) {
		
		this.address = Address;
	}
	
	/**
	 * Main Run method for the Connection Thread. Starts the Reading Thread
	 * and notifies the listeners that we are connected.
	 */
	@Override
	public void run () {
	
		readRunnable = new ReaderRunnable ();
		readThread = new Thread (readRunnable);
		// Notify the listeners (via handler posts that we are connected
		handler.post (new Runnable () {

			@Override
			public void run() {
				// notify all our listeners
	    		for (NetworkListener l:listeners){
					l.onConnected(address);
				}
			}
		});
		// Started after that post, so the data it posts reaches the listeners after onConnected.
		readThread.start();
    }
	
	/**
	 * Method which closes a connection. Will interrupt the Connection Thread 
	 * if it's still alive and will tell the Reading Thread to close the input stream.
	 */
	@Override
	public void close() {
		
		shouldEnd.set(true);
		if (connectThread != null && connectThread.isAlive())
		{
			connectThread.interrupt();
			connectThread = null;
		}
		if (readThread != null){
			readRunnable.close();
		}
	}
	
	/**
     * Adds a listener which will be notified at different stages of the connection
     * @param l    The NetworkListener to be added
     */
	@Override
	public void addNetworkListener (NetworkListener l) {
		
		if (l == null)
			return;
		if (listeners.contains(l))
			return;
		
		listeners.add(l);
	}
	
	/**
	 * Remove a previously added Listener.
	 * @param l	The Listener to be removed.
	 */
	@Override
	public void removeNetworkListener(NetworkListener l){
		
		if (l == null)
			return;
		if (!listeners.contains(l))
			return;
		listeners.remove(l);
	}
     
    /**
     * Writes a line of data to the output stream
     * @param message    The data to be sent
     */
    @Override
	public void write (String message){
    	if (out == null) {
    		Log.v(TAG, "WRITE: NULL PrintWriter");
    		return;
    	}
    	out.println(message);
    	out.flush();
    	if (out.checkError()){
    		Log.v(TAG, "WRITE: Failed!");
    		handler.post(new Runnable () {

				@Override
				public void run() {
					// notify all our listeners
		    		for (NetworkListener l:listeners){
						l.onErrorReceived(address, "socket_write_error", true);
					}
				}
			});
    	}
    }

	/**
     * Runnable whose sole task is to check for new data to be read and notify
     * the listeners whenever data arrives
     */
    protected class ReaderRunnable implements Runnable {

    	private final String TAG = ReaderRunnable.class.getSimpleName();
    	
    	String result;

        /**
         * Notifies the listeners that an error happened in the communications
         * @param errorMessage the message about the error
         */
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
         * Notifies the listeners that we disconnected for whatever reason
         * @param message the message to send
         */
        public void handleDisconnection (final String message, final boolean isStringResource)
        {
            handler.post(new Runnable () {

                @Override
                public void run() {
                	for (NetworkListener l:listeners){
						l.onDisconnected(address, message, isStringResource);
					}
                }
            });
        }

		/**
		 * Method to close the remaining connections: InputStream  
		 */
    	public void close(){
    		
    		try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
		
        @Override
        public void run() {

            StringBuilder resultData = new StringBuilder();
            int readValue;
            char nextChar;
            String receivedData;

            // loop while not ending...
            while (!shouldEnd.get())
            {
            	if (System.currentTimeMillis() - lastReceivedMessage > 60*1000) {
            		handleDisconnection("Connection Timeout. Last received message: "
            				+ new Date(lastReceivedMessage).toLocaleString(), false);
            	}
                
            	try
                {
            		// Waits for the reader only: polling ready() would never see the end of the
            		// stream, since a finished stream is never ready. The read below blocks
            		// until data, the end of the stream or close().
                    if (in == null)
                    {
                        Thread.sleep (100);
                        continue;
                    }
                }
                catch (InterruptedException e)
                {
                    Log.v (TAG, "Null DataInputStream..Sleeping");

                }
            	
            	try
            	{
            		readValue = 0;
            		// read the characters one by one and append to the buffer
					while((readValue = in.read()) != -1){
						// cast it to char
						nextChar = (char)readValue;
						if (nextChar != 0)
							resultData.append(nextChar);
						else
							break;
					}
					
				} 
            	
            	catch (OutOfMemoryError e)
            	{
    	            Log.e (TAG, "Out of Memory while receiving chars: " + e.getMessage());
                	handleError (e.getMessage(), false);
            		return;
				} 
            	catch (SocketTimeoutException ste)
            	{
            		Log.e (TAG, "Socket Timeout: " + ste.getMessage() + ste.getCause());
            		handleDisconnection (ste.getMessage(), false);
            		return;
            	} 
            	catch (IOException e) {
					
            		if (shouldEnd.get())
            		{
            			handleDisconnection (e.getMessage(), false);
            			Log.e (TAG, "Normal Exit: " + e.getMessage() + e.getCause());
            		} 
            		else
            		{
            			handleError(e.getMessage(), false);
            		}

            		return;
            	}
            	//check if terminal was detected (-1)
            	if (readValue == -1) {
            		handleDisconnection("connection_terminated", true);
            		return;
            	}
            	
            	receivedData = resultData.toString();
                
                resultData.delete (0, resultData.length());
                
                if (receivedData.length() >= 1)
                {
                	lastReceivedMessage = System.currentTimeMillis();
                	final String result = receivedData;
                    handler.post (new Runnable () {
                        @Override
                        public void run() {
                        	for (NetworkListener l:listeners){
								l.onDataReceived(address, result);
							}
                        }
                    });
                }
            }
        }
    }
}

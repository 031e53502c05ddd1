/*
 * Implements the client side of the server protocol. start launches a ConnectionLoop thread that
 * feeds every received message to handleMessage. handleMessage answers the protocol steps
 * (identification, authentication, image sync, system info) and forwards everything else to the UI
 * message handler. Outgoing commands are one line of fields separated by quote-semicolon-quote and
 * framed by SOT and EOT, written to the shared socket field; send errors, a null socket included,
 * are only logged. Stopping has two phases: scheduleStop sets a deadline that the read loop checks
 * through isStopTimeReached, and a StopWatchdog closes the socket three seconds after it.
 * cancelStop can undo a stop before the deadline.
 */
package fr.fenvavio.anhds.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import fr.fenvavio.anhds.LocationFetcherThread;
import fr.fenvavio.anhds.NhdsApplication;
import fr.fenvavio.anhds.g.Server;
import fr.fenvavio.anhds.imagelist.ImageData;
import fr.fenvavio.anhds.imagelist.XmlParser;
import fr.fenvavio.anhds.system.SessionMessages;
import fr.fenvavio.anhds.system.SystemInfo;
import fr.fenvavio.anhds.system.Tools;
import fr.fenvavio.anhds.ui.LoadingActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Manages network communication between the application and the server
 */
public final class NetworkClient {

	// True if we are connected to a server
	static boolean connected = false;

	// the thread
	private Thread workerThread;
	
	// Message handler to give messages to the main application
	private Handler messageHandler;
	
	// Messages handler to give status messages to the main application
	Handler statusHandler;
	
	// Configuration of the server
	private Server serverConfig;

	/**
	 * Counts down from imageCount, once per IMAGETRANSFERT whether or not the image was saved;
	 * READY is sent when it reaches 0.
	 */
	private int pendingImages; // Number of images remaining to receive
	
	/**
	 * ConnectionLoop sets this to 1 before its loop and raises it only when a connect fails.
	 */
	int connectionAttempt = 1; // Number of the current connexion attempt
	
	SslSocketClient socket = null; // The socket to the server
	
	/**
	 * scheduleStop, cancelStop and isStopTimeReached change or read it under the instance lock.
	 * StopWatchdog reads it without locking.
	 */
	boolean stopRequested = false; // Set to true when stop is requested, will exit thread ASAP
	
	boolean started = false; // Thread was started when true

	/**
	 * Volatile because authenticate polls it on the caller's thread while handleMessage clears it
	 * on the network thread.
	 */
	private volatile boolean awaitingSession = false; // True when we wait for session validation (after authentication)
	
	private boolean sessionValid = false; // True when the session is valid

	private int imageCount = 0; // Number of images to receive
	
	private String systemInfo; // Formatted information about the device
	
	/**
	 * Moves 0 to 1 on SYSTEMINFO, 1 to 2 on SWITCHCONFIG (location requested), 2 to 3 in
	 * LocationHandler.onLocation, and 3 back to 0 when the next SWITCHCONFIG sends the device XML.
	 * start resets it to 0.
	 */
	int systemInfoState = 0; // State of the systemInfo process.

	/**
	 * Deadline set by scheduleStop and cleared by cancelStop; null means no stop is pending.
	 */
	private Time stopTime = null;

	private SystemInfo deviceInfo;
	private Tools codec;

	/**
	 * Initialised before the constructor body runs, so the LocationFetcherThread started there
	 * already has its listener.
	 */
	private LocationResultListener locationListener = new LocationHandler(this);

	LocationFetcherThread worker;

	/**
	 * Creates a NetworkClient instance
	 * 
	 * @param app Application
	 * @param deviceInfo Device information
	 * @param codec Tools instance
	 */
	public NetworkClient(NhdsApplication app , SystemInfo deviceInfo, Tools codec) {
		// Every NetworkClient starts its own location thread at construction, before start is ever
		// called.
		worker = new LocationFetcherThread(locationListener,app);
		worker.start();
		this.deviceInfo = deviceInfo;
		this.codec = codec;
	}

	/**
	 * Wait a certain delay and then send a message to the status Handler
	 * 
	 * @param milliseconds Delay in milliseconds
	 */
	private void sendAfterDelay(int milliseconds) {
		// Sleeps on the calling thread. When called from handleMessage that is the network thread,
		// so no lines are read during the delay.
		try {
			Thread.sleep(milliseconds);
			statusHandler.sendEmptyMessage(0);
		} catch (InterruptedException e) {
			Log.e("TNetwork", "Error sending Start Request", e);
		}
	}

	/**
	 * Request images which are not already on the local storage
	 * 
	 * @param messageContent List of images
	 * @param context Application's context
	 */
	private void requestMissingImages(HashMap messageContent, Context context) {
		// LIST holds the XML image list. If XmlParser.parse returns null, the download list stays
		// empty and READY is sent at once.
		String strImageList = (String) messageContent.get("LIST");

		ArrayList<ImageData> downloadFilesList = new ArrayList<ImageData>();

		ArrayList<ImageData> xmlList = XmlParser.parse(strImageList);
		Log.d("XML", "XML parsing successful !");

		// Get default SharedPreferences and a SharedPreferences editor for file list
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor speFileList = sp.edit();

		// Fill working list with files we do not already have
		Iterator<ImageData> i;
		if (xmlList != null) {
			i = xmlList.iterator();
			while(i.hasNext()){
				ImageData image = i.next();
				// The key is destination plus file name, the same relative path used under
				// filesDir/images and in the GETIMAGE PATH field.
				String keyName = image.getDestination() + image.getFileName();
				// Seek if file is already loaded
				Long fileSize = sp.getLong(keyName, -1);
				// -1 means this path was never recorded. The expected size is stored now, before
				// the download, and the image is queued.
				if(fileSize == -1){
					speFileList.putLong(keyName, image.getSize());
					speFileList.commit();
					downloadFilesList.add(image);
				}
				else if(fileSize != image.getSize()) {
					speFileList.remove(keyName);
					speFileList.putLong(keyName, image.getSize());
					speFileList.commit();
					downloadFilesList.add(image);
				}
				else {
					// The recorded size matches but the file is missing from storage, so the image
					// is downloaded again and the preference is left as it is.
					File file = new File(context.getFilesDir() + "/images/" + keyName) ;
					if(!file.exists()){
						downloadFilesList.add(image);
					}

				}
			}
		}

		// For example, a list of 4 images where 3 match by size and exist locally gives imageCount
		// 1: one GETIMAGE is sent and pendingImages becomes 1.
		imageCount = downloadFilesList.size();

		// Send requests for missing images
		i = downloadFilesList.iterator();
		while(i.hasNext()){
			ImageData image = i.next();

			// For destination "d/" and file "a.png" this builds
			// SOT";"TYPE=GETIMAGE";"PATH=d/a.png";"EOT.
			StringBuilder message = new StringBuilder("SOT");
			message.append("\";\"TYPE=GETIMAGE");
			message.append("\";\"PATH=").append(image.getDestination() + image.getFileName());
			message.append("\";\"EOT");
			try {
				socket.send(message.toString());
			} catch (IOException e) {
				Log.e("TNetwork", "Error sending GETIMAGE: ", e);
			} catch (NullPointerException e) {
				Log.e("TNetwork", "Error sending GETIMAGE:", e);
			}

		}

		// All images are already loaded, send a READY message
		if(imageCount == 0){
			try {
				socket.send("SOT\";\"TYPE=READY\";\"EOT");
			} catch (IOException e) {
				Log.e("TNetwork", "Error sending READY", e);
			} catch (NullPointerException e) {
				Log.e("TNetwork", "Error sending READY", e);
			}
		}
		else {
			// pendingImages is set after all requests are written. This runs on the network
			// thread, so the IMAGETRANSFERT replies are only handled after it returns.
			pendingImages = imageCount;
			LoadingActivity.sendMessage(4, 0, imageCount, null);
		}
	}

	/**
	 * Sends authentication informations
	 * 
	 * @param deviceName Device name
	 * @param user User name
	 * @param password Password
	 */
	private boolean sendAuthentication(String deviceName, String user, String password) {
		boolean writeOK = true;
		
		// The password is passed through Tools.md5Hex here and never sent as typed.
		String md5hex = Tools.md5Hex(password);
		int depth = SessionMessages.display.getHeight();
		int width = SessionMessages.display.getWidth();
		// Width is always the shorter side and depth the longer, whatever the orientation: a
		// 1280x800 display reports width 800, depth 1280.
		if (width >= depth) {
			int tmp = width;
			width = depth;
			depth = tmp;
		}

		// One device model gets fixed dimensions that override the measured ones.
		if( Build.MODEL.equals("Sony Tablet P") ){
			// Fixed dimensions for the Sony Tablet P
			width = 912;
			depth = 1024;
		}
		// The manufacturer name is sent with its first letter upper-cased.
		char[] manufacturerChars = Build.MANUFACTURER.toCharArray();
		manufacturerChars[0] = Character.toUpperCase(manufacturerChars[0]);
		String manufacturer = new String(manufacturerChars);
		
		String message = SessionMessages.buildAuthMessage(user, md5hex, deviceName, manufacturer, width, depth);
		
		try {
			socket.send(message);
			
		} catch (IOException e) {
			Log.e("TNetwork", "Authentication: Write Error", e);
			writeOK = false;
		} catch (NullPointerException e) {
			Log.e("TNetwork", "Authentication: Write Error", e);
			writeOK = false;
		}
		// Reports only whether the write succeeded. The server's answer comes later as AUTHSUCCESS
		// through handleMessage.
		return writeOK;
	}

	/**
	 * 	Stop the TNetwork thread
	 * 
	 *  The thread stops once the requested stopTime is reached. A watchdog closes the socket
	 *  3 seconds after that delay if the stop is still requested.
	 * 
	 * @param stopDelay 	Number of milliseconds to wait before thread will actually stop.
	 */
	public final synchronized void scheduleStop(int stopDelay) {
		Log.i("TNetwork", "stopThread() was called...");
		
		// Repeated calls keep the first deadline and neither extend nor shorten it.
		if (stopRequested) {
			Log.i("TNetwork", "Stop was already requested...");
		}
		else {
			stopRequested = true;
			// The session is marked invalid at once, so isSessionValid returns false for the whole
			// delay.
			sessionValid = false;
			

			long stopTimeRequested = System.currentTimeMillis() + stopDelay;
			this.stopTime = new Time();
			stopTime.set(stopTimeRequested);

			Log.i("TNetwork", "Stop requested in " + stopDelay + " ms");
			
			//start timeout thread
			Thread stopWatchdog = new Thread(new StopWatchdog(this, stopDelay));
			stopWatchdog.start();
		}
	}

	/**
	 * Send a deletedowntime message to the server
	 * 
	 * @param uid identifier of the downtime
	 */
	public final void sendDeleteDowntime(String uid) {
		// For uid "42" this builds SOT";"TYPE=NAGCMD";"NAGCMDTYPE=DELETEDOWNTIME";"uid=42";"EOT.
		StringBuilder message = new StringBuilder("SOT\";\"");
		message.append("TYPE=NAGCMD\";\"");
		message.append("NAGCMDTYPE=DELETEDOWNTIME\";\"");
		message.append("uid=").append(uid).append("\";\"");
		message.append("EOT");
		try {
			socket.send(message.toString());
		} catch (IOException e) {
			Log.e("TNetwork", "Error sending Downtime: ", e);
		} catch (NullPointerException e) {
			Log.e("TNetwork", "Error sending Downtime: ", e);
		}
	}
	
	// Method to start or restart the connection thread. 
	public final void start(String threadName, Handler messHandler, Handler statusHandler, Server serverConf, Context context) {
		// Each call makes a new thread, so start can restart after an earlier loop has ended. The
		// fields set below are read by that thread.
		workerThread = new Thread(new ConnectionLoop(this, serverConf, context));
		workerThread.setName(threadName);
		messageHandler = messHandler;
		this.statusHandler = statusHandler;
		serverConfig = serverConf;
		// ConnectionLoop sets connectionAttempt to 1 itself before its first connect.
		connectionAttempt = 0;
		systemInfoState = 0;
		stopRequested = false;
		// Must be set before workerThread.start, because ConnectionLoop.run returns at once while
		// it is false.
		started = true;

		Log.i("TNetwork", "Starting network thread");
		workerThread.start();
	}
	
	/**
	 * Send an acknowledge NagCmd to the server
	 * 
	 * @param uid identifier of the acknowledged item
	 * @param username
	 * @param message content of the acknowledge message
	 */
	public final void sendAcknowledge(String uid, String username, String message) {
		StringBuilder ack = new StringBuilder("SOT\";\"");
		ack.append("TYPE=NAGCMD\";\"");
		ack.append("NAGCMDTYPE=ACKNOWLEDGE\";\"");
		ack.append("uid=").append(uid).append("\";\"");
		ack.append("USERNAME=").append(username).append("\";\"");
		ack.append("MESSAGE=").append(message).append("\";\"");
		ack.append("EOT");
		try {
			socket.send(ack.toString());
		} catch (IOException e) {
			Log.e("TNetwork", "Error sending ACK: ", e);
		} catch (NullPointerException e) {
			Log.e("TNetwork", "Error sending ACK: ", e);
		}
	}

	/**
	 * Send Downtime information for a host or a service
	 * 
	 * @param uid identifier
	 * @param startTime
	 * @param endTime
	 * @param user user name
	 * @param message downtime message
	 */
	public final void sendDowntime(String uid, String startTime, String endTime, String user, String message) {
		StringBuilder downtime = new StringBuilder("SOT\";\"");
		downtime.append("TYPE=NAGCMD\";\"");
		downtime.append("NAGCMDTYPE=DOWNTIME\";\"");
		downtime.append("uid=").append(uid).append("\";\"");
		// START_TIME and END_TIME are copied as the caller formatted them.
		downtime.append("START_TIME=").append(startTime).append("\";\"");
		downtime.append("END_TIME=").append(endTime).append("\";\"");
		downtime.append("USERNAME=").append(user).append("\";\"");
		downtime.append("MESSAGE=").append(message).append("\";\"");
		downtime.append("EOT");
		try {
			socket.send(downtime.toString());
		} catch (IOException e) {
			Log.e("TNetwork", "Error sending Downtime: ", e);
		} catch (NullPointerException e) {
			Log.e("TNetwork", "Error sending Downtime: ", e);
		}
	}

	/**
	 * Test if the required stopTime is reached
	 * 
	 * @return True if the current time is after stopTime
	 */
	protected final synchronized boolean isStopTimeReached() {
		boolean stopReached = false;
		// False while no stop is scheduled; true only once the current time is strictly past
		// stopTime.
		if (stopRequested && stopTime != null) {
			long now = System.currentTimeMillis();
			stopReached = now > stopTime.toMillis(true);
		}
		return stopReached;
	}
	
	/**
	 * Request authentication
	 * 
	 * @param user
	 * @param password 
	 * @return True if authentication succeed, false otherwise
	 */
	public final boolean authenticate(String user, String password) {
		boolean success = false;
		String md5PassForm = Tools.md5Hex(password);
		String authRequest = SessionMessages.buildOpenMessage(user, md5PassForm);
		awaitingSession = true; // set before sending: the reply may come before send returns
		try {
			socket.send(authRequest);
		} catch (IOException e) {
			Log.e("TNetwork", "Authentication: Write Error", e);
			return success;
		} catch (NullPointerException e) {
			Log.e("TNetwork", "Authentication: Write Error", e);
			return success;
		}

		try {
			// Wait for session status, one minute at most
			long deadline = System.currentTimeMillis() + 60000;
			while (awaitingSession && System.currentTimeMillis() < deadline) {
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			Log.e("TNetwork", "Authentication: Response Error");
			return success;
		}
		// After a timeout awaitingSession is still true, so the result is false even if
		// sessionValid is true from an earlier AUTHSUCCESS.
		success = !awaitingSession && sessionValid;
		return success;
	}
	
	/**
	 * Handles a message received from the server
	 * 
	 * Called by the network thread (through the ConnectionLoop)
	 * 
	 * @param messageContent  
	 * @param context 
	 * @return false if the message has no type, true otherwise
	 */
	public final boolean handleMessage(HashMap messageContent, Context context) {
		
		boolean success = true;
		// Dispatch uses the TYPE field. A message without it returns false and has no other
		// effect.
		String messageType = (String) messageContent.get("TYPE");
	
		if(messageType != null){ 
			if (messageType.contentEquals("IDENT")) {
				try{
					SessionMessages.protocolVersion =  Tools.parseVersion((String) messageContent.get("SERVERVERSION"));
				} catch(NullPointerException e){
					// If parsing SERVERVERSION throws NullPointerException, as a missing field may
					// cause, version 2.0.0 is assumed, which selects client type 2.
					SessionMessages.protocolVersion = new int[] {2,0,0};
				}
				
				// Servers of major version 3 or above get client type 33 and older ones 2; for
				// example, version {3,1,0} sends TYPE=33.
				int clientType = 33;
				if(SessionMessages.protocolVersion[0]<3){
					clientType = 2;
				}

				StringBuilder identMessage = new StringBuilder("SOT");
				identMessage.append("\";\"TYPE=").append(clientType);

				identMessage.append("\";\"EOT");
				try {
					socket.send(identMessage.toString());
				} catch (IOException e) {
					Log.e("TNetwork", "Identification: Write Error", e);
				} catch (NullPointerException e) {
					Log.e("TNetwork", "Identification: Write Error", e);
				}
			}
			else if(messageType.contentEquals("ACK")){
				try {
					socket.send("SOT\";\"TYPE=ACK\";\"EOT");
				} catch (IOException e) {
					Log.e("TNetwork", "Error sending ACK", e);
				} catch (NullPointerException e) {
					Log.e("TNetwork", "Error sending ACK", e);
				}
				// Status 11 is sent even when the ACK reply could not be written.
				statusHandler.sendEmptyMessage(11);
			}
			else if(messageType.contentEquals("AUTH")){
				LoadingActivity.sendStatus(1);
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				String devicename = sp.getString("devicename", "");
				// Credentials come from the server config passed to start. The device name comes
				// from the default preferences and is empty if it was never set.
				sendAuthentication(devicename, serverConfig.getUsername(), serverConfig.getPassword());
			}
			else if(messageType.contentEquals("AUTHSUCCESS")){
				// Boolean.parseBoolean gives false for a missing USERVALIDATED or any value other
				// than "true".
				sessionValid = Boolean.parseBoolean((String) messageContent.get("USERVALIDATED"));
				LoadingActivity.sendStatus(2);
			}
			else if(messageType.contentEquals("SESSION")){
				String subType = (String) messageContent.get("MESSAGETYPE");
				if(subType.equals("STATUS")){
					sessionValid = Boolean.parseBoolean((String) messageContent.get("VALID"));
				}
				else{
					// Any subtype other than STATUS invalidates the session. In both cases
					// awaitingSession is then cleared, which releases authenticate.
					sessionValid = false;
				}
				awaitingSession = false;
			}
			else if (messageType.contentEquals("SYSTEMINFO")) {

				// A SYSTEMINFO request is ignored while an earlier system-info cycle is still
				// running (state not 0).
				if (systemInfoState == 0 ) {
					LoadingActivity.sendStatus(3);
					systemInfoState = 1;
				}
			}
			else if (messageType.contentEquals("IMAGELIST")) {
				requestMissingImages(messageContent, context);
			}
			else if(messageType.contentEquals("IMAGETRANSFERT")) {

				int size = Integer.parseInt((String) messageContent.get("SIZE"));
				String imagePath = (String) messageContent.get("PATH");
				// The progress index starts at 1: with imageCount 3 and pendingImages 3 the first
				// transfer shows 1 of 3, and the last shows 3 of 3.
				LoadingActivity.sendMessage(4, imageCount - pendingImages + 1, imageCount, imagePath);
				try {
					// The SIZE bytes are read from the socket before the path is checked, so a
					// rejected image still consumes its data.
					byte[] imageData = socket.receiveFile(size);
					ImageData image = new ImageData();
					image.setUrl(imagePath);
					String imageFullPath = context.getFilesDir().getAbsolutePath() + "/images/" + image.getDestination();

					File dir = new File(imageFullPath);
					File file = new File(imageFullPath, image.getFileName());

					// Canonical paths are compared, so a destination that uses .. or a link to
					// leave filesDir/images is logged and not written.
					if (!isInsideDirectory(new File(context.getFilesDir(), "images"), file)) {
						Log.e("TNetwork", "Image path outside image folder: " + imagePath);
					}
					else {
						dir.mkdirs();

						// Enregistrement de l'image
						try {
							Log.d("Images", "FilesDir:" + file.getAbsoluteFile());
							FileOutputStream out = new FileOutputStream(file);
							try {
								out.write(imageData);
							} finally {
								out.close();
							}
						} catch (FileNotFoundException e) {
							Log.d("Images", "Fichier non trouvé : " + imageFullPath, e);
						} catch (IOException e) {
							Log.d("Images", "Echec d'écriture de l'image : " + imageFullPath, e);
							file.delete(); // a partial image would pass for complete at the next IMAGELIST
						}
					}
				} catch (IOException e) {
					Log.e("TNetwork", "Error image upload " + imagePath, e);
				} finally {
					// Decremented even when receiving or saving failed, so READY is still sent
					// after the last transfer.
					pendingImages --;
				}

				if (pendingImages == 0) {
					try {
						socket.send("SOT\";\"TYPE=READY\";\"EOT");
					} catch (IOException e) {
						Log.e("TNetwork", "Error sending READY", e);
					} catch (NullPointerException e) {
						Log.e("TNetwork", "Error sending READY", e);
					}
				}
				
			} 
			else if (messageType.contentEquals("MSG")){
				// Server not configured
				if (((String) messageContent.get("MESSAGE")).equals("Non configuré")) {
					LoadingActivity.sendStatus(102);
				}
				// Restart requested
				else if (((String) messageContent.get("MESSAGE")).equals("Restart")) {
					LoadingActivity.sendStatus(8);
				}
				// Already connected: retry after the given duration
				else if (((String) messageContent.get("MESSAGE")).equals("Already connected")) {
					LoadingActivity.sendStatus(103);	
					// DURATION is in seconds: DURATION=5 waits 5000 ms on this thread before
					// status 0 is sent.
					sendAfterDelay(Integer.parseInt((String) messageContent.get("DURATION")) * 1000);
				}
			}
			else {
				// Every other type, SWITCHCONFIG included, goes to the UI message handler with the
				// whole map as obj. SWITCHCONFIG also advances systemInfoState.
				Message message = Message.obtain();
				message.obj = messageContent;
				messageHandler.sendMessage(message);

				if(messageType.contentEquals("SWITCHCONFIG")) {
					// In state 0 or 2 (location still pending) nothing more happens. State 3 means
					// LocationHandler has reported a location.
					switch(systemInfoState) {
					case 1:
						systemInfoState = 2;
						worker.requestLocation();
						break;
					case 3:
						// The coordinates are read from the location thread, not from the
						// LocationHandler callback.
						systemInfo = deviceInfo.toXml(worker.getLatitude(),worker.getLongitude(),worker.getAccuracy());
						StringBuilder systemInfoMessage = new StringBuilder("SOT");
						systemInfoMessage.append("\";\"TYPE=SYSTEMINFO");
						systemInfoMessage.append("\";\"DATA=").append(systemInfo);
						systemInfoMessage.append("\";\"EOT");

						try {
							socket.send(systemInfoMessage.toString());
						} catch (IOException e) {
							Log.e("TNetwork", "handleSystemInfoRequest:", e);
						} catch (NullPointerException e) {
							Log.e("TNetwork", "handleSystemInfoRequest:", e);
						}

						// Returns to 0 after the send even if it failed, so the next SYSTEMINFO
						// starts a new cycle.
						systemInfoState = 0;
						break;
					}
				}
			}
		}
		else {
			success = false;
		}
		return success;
	}
	
	/**
	 * Send TOKENUPDATE message to the server
	 */
	public final void sendTokenUpdate() {
		StringBuilder message = new StringBuilder("SOT");
		message.append("\";\"TYPE=TOKENUPDATE");
		// deviceToken is read from SessionMessages when this method is called.
		message.append("\";\"TOKENVALUE=").append(SessionMessages.deviceToken);
		message.append("\";\"EOT");
		try {
			socket.send(message.toString());
			Log.e("C2DM", "UpdateToken sent");
		} catch (IOException e) {
			Log.e("TNetwork", "Error sending UpdateToken: ", e);
		} catch (NullPointerException e) {
			Log.e("TNetwork", "Error sending UpdateToken: ", e);
		}	
	}
	
	/**
	 * Send action request to the server
	 * 
	 * @param actionData identifier of the action
	 */
	public final void sendAction(String actionData) {
		try {
			StringBuilder message = new StringBuilder("SOT");
			message.append("\";\"TYPE=ACTION");
			message.append("\";\"ACTIONUUID=").append(actionData);
			message.append("\";\"EOT");
			socket.send(message.toString());
		} catch (IOException e) {
			Log.e("TNetwork", "Error sending action request", e);
		} catch (NullPointerException e) {
			Log.e("TNetwork", "Error sending action request", e);
		}
		// Status 11 is sent even when the request could not be written.
		statusHandler.sendEmptyMessage(11);
	}

	/**
	 * 	Cancel the Network Thread stop.
	 * 
	 * @return true if it Cancel succeed
	 */
	public final synchronized boolean cancelStop() {
		boolean cancelled = false;
		// Once the deadline has passed, the read loop's condition is already false, so the stop
		// cannot be undone. A watchdog already started later sees stopRequested false and leaves
		// the socket open.
		if (connected && !isStopTimeReached()) {
			this.stopTime = null;
			stopRequested = false;
			cancelled = true;
		}
		return cancelled;
	}

	public final boolean isSessionValid() {
		return sessionValid;
	}

	/**
	 * Tells whether a file lies inside the given base directory
	 */
	private static boolean isInsideDirectory(File base, File file) throws IOException {
		// The separator is appended so that a sibling folder such as images2 does not match the
		// images prefix.
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Returns the thread from the last start call, or null before the first one.
	 */
	public final Thread getWorkerThread() {
		return workerThread;
	}

}

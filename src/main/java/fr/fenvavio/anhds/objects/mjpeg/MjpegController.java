package fr.fenvavio.anhds.objects.mjpeg;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class controls the MjpegViewThreads, one per stream URL.
 */
public final class MjpegController {
	/**
	 * Maps each URL to the one MjpegViewThread serving all views of that URL. activeUrls marks
	 * URLs whose ReadStreamTask is already launched.
	 */
	private Map streams;
	private Set activeUrls;

	
	public MjpegController() {
		streams = new HashMap();
		activeUrls = new HashSet();
	}
	
	
	/**
	 * Stops the stream with the given URL.
	 * @param url The URL.
	 */
	private synchronized void stopStream(String url) {
		if (streams.containsKey(url)) {
			MjpegViewThread streamthread = (MjpegViewThread) streams.get(url);
			streamthread.setRunning(false);
			
			// Keeps joining through interrupts so the thread has exited before it is dropped from
			// the map.
			boolean retry = true;
	        while (retry) {
				try {
					streamthread.join();
					retry = false;
				} catch (InterruptedException ex) {
					Log.e("MjpegController","Mjpeg Error:", ex);
				}				
			}
	        streams.remove(url);
	        // Clearing the mark lets a later startReader launch a new task.
	        activeUrls.remove(url);
		}
	}

	/**
	 * Starts the stream with the given URL.
	 * @param url The URL.
	 */
	public synchronized void startStream(String url) {
		if (streams.containsKey(url)) {
			MjpegViewThread streamthread = (MjpegViewThread) streams.get(url);
			// A Thread can be started only once; the running flag keeps a second onPostExecute
			// from calling start() again.
			if (!streamthread.isRunning()) {
				streamthread.setRunning(true);
				streamthread.start();
			}
		}
	}
	
	/**
	 * Sets the stream with the given URL to the given MjpegStream.
	 * @param url The URL.
	 * @param stream The new MjpegStream.
	 */
	public synchronized void setStream(String url, MjpegStream stream) {
		if (streams.containsKey(url)) {
			// First stream wins; a later stream for the same URL is not installed.
			if (((MjpegViewThread) streams.get(url)).getStream() == null)
				((MjpegViewThread) streams.get(url)).setStream(stream);
		}
	}
	
	/**
	 * Removes the view with the given ID from the stream with the given URL.
	 * @param url The URL.
	 * @param id The ID for the view in question.
	 */
	public synchronized void removeView(String url, String id) {
		if (streams.containsKey(url)) {
			MjpegViewThread streamthread = (MjpegViewThread) streams.get(url);
			streamthread.removeView(id);
	        // Once the last view is gone, the thread is stopped, joined and forgotten.
	        if (streamthread.getViews().isEmpty()) {
	        	stopStream(url);
	        	streams.remove(url);
	        }
		}
	}
	
	/**
	 * Adds a view with the given ID to the stream with the given URL.
	 * @param url The URL.
	 * @param id The ID for the view in question.
	 * @param player The MjpegPlayer which contains the new view.
	 */
	public synchronized void addView(String url, String id, MjpegPlayer player) {
		// The first view of a URL creates its thread with that player's address and credentials;
		// later players only add their view.
		if (!streams.containsKey(url)) {
			streams.put(url, new MjpegViewThread(this, player.getAddress(), player.getUsername(), player.getPassword()));
		}
		MjpegViewThread streamthread = (MjpegViewThread) streams.get(url);
		streamthread.addView(id, player.getView());
	}
	
	/**
	 * Starts an asynchronous task to get the stream from the given URL.
	 * @param url The URL.
	 * @param username The username if the connection to the URL requires authentication.
	 * @param password The password if the connection to the URL requires authentication.
	 */
	public synchronized void startReader(String url, String username, String password) {
		// At most one ReadStreamTask per URL until stopStream or restartReader clears the mark.
		// ReadStreamTask reads the parameters in the order url, username, password.
		if (!activeUrls.contains(url)) {
			activeUrls.add(url);
			String[] params = new String[3];
			params[0] = url;
			params[1] = username;
			params[2] = password;
			ReadStreamTask task = new ReadStreamTask(params[0], this);
			// Own pool thread: the task may retry for long, and must not hold up the app's other
			// AsyncTasks on the serial executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}
	
	/**
	 * Re-starts an asynchronous task to connect to the given URL and get the stream.
	 * @param url The URL.
	 * @param username The username if the connection to the URL requires authentication.
	 * @param password The password if the connection to the URL requires authentication.
	 */
	public synchronized void restartReader(String url, String username, String password) {
		// Called by MjpegViewThread after an EOFException; clearing the mark lets startReader
		// launch a fresh connection task.
		activeUrls.remove(url);
		startReader(url, username, password);	
	}
	
	/**
	 * Checks if a reader is still wanted for the given URL: startReader marks it, stopStream clears it.
	 * @param url The URL.
	 * @return boolean True while some player of the URL waits for its stream.
	 */
	public synchronized boolean isReading(String url) {
		return activeUrls.contains(url);
	}

	/**
	 * Checks if the controller has a connected stream with the given URL.
	 * @param url The URL.
	 * @return boolean True if the stream exists and has an MjpegStream, false otherwise.
	 */
	public synchronized boolean hasStream(String url) {
		// ReadStreamTask polls this to stop retrying.
		if (streams.containsKey(url))
			if ( ((MjpegViewThread) streams.get(url)).getStream() != null) {
				return true;
			}
		return false;
	}
}

package fr.fenvavio.anhds.objects.mjpeg;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * The MjpegViewThread class obtains the frame from the MjpegStream and passes it to every MjpegView.
 * A map exists which maps a unique id to each MjpegView.
 */
public final class MjpegViewThread extends Thread {
	private volatile MjpegStream stream;
	private MjpegController controller;
	private Bitmap frame;
	private Map views;
	private volatile boolean running;
	private String url, username, password; 
	/**
	 * Fair single permit guarding views between addView, removeView and run().
	 */
	private Semaphore semaphore;

	/**
	 * Constructor.
	 * @param controller The MjpegController that is controlling this MjpegViewThread.
	 * @param url The URL of the MjpegStream.
	 * @param username The username, if the MjpegStream requires authentication.
	 * @param password The password, if the MjpegStream requires authentication.
	 */
	public MjpegViewThread(MjpegController controller, String url, String username, String password) {
		this.url = url;
		this.username = username;
		this.password = password;
		this.controller = controller;
		views = new HashMap();
		running = false;
		semaphore = new Semaphore(1, true);
	}

	/**
	 * Sets the stream of this MjpegViewThread.
	 * @param stream This MjpegViewThread's new MjpegStream.
	 */
	public void setStream(MjpegStream stream) {
		this.stream = stream;
	}


	/**
	 * Removes the view with the given ID from the stream.
	 * @param id The ID of the view to remove.
	 */
	public void removeView(String id) {
		try {
			semaphore.acquire();
			views.remove(id);
		} catch (InterruptedException ex) {
			Log.e("MjpegViewThread","Error removing view from map", ex);
		} finally {
			semaphore.release();
		}
	}

	/**
	 * Adds a view to the stream.
	 * @param id The view's ID.
	 * @param view The view.
	 */
	public void addView(String id, MjpegView view) {
		try {
			semaphore.acquire();
			views.put(id, view);
		} catch (InterruptedException ex) {
			Log.e("MjpegViewThread","Error putting view in map", ex);
		} finally {
			semaphore.release();
		}
	}
	
	
	/**
	 * Sets the running status of this MjpegViewThread.
	 * @param running The new running status of this MjpegViewThread.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}
	
	/**
	 * Checks if this MjpegViewThread is running.
	 * @return boolean True if this MjpegViewThread is running, false otherwise.
	 */
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Gets this MjpegViewThread's MjpegStream.
	 * @return This MjpegViewThread's MjpegStream, or null if it doesn't have one.
	 */
	public MjpegStream getStream() {
		return stream;
	}
	
	/**
	 * Gets this MjpegViewThread's view map.
	 * @return This MjpegViewThread's map.
	 */
	public Map getViews() {
		return views;
	}
	
	/**
	 * The run method reads the stream and passes the frame to all the views
	 * in this MjpegViewThread's map.
	 */
	@Override
	public void run() {
		// draw the frame in the views
		while (running) {
			if (stream != null) {
				boolean locked = false;
				// Bad frame data surfaces as these exceptions; the loop logs it and moves on to
				// the next frame.
				try {
					// Blocks until a whole frame is read; null means BitmapFactory could not
					// decode it, and the frame is skipped.
					frame = stream.readFrame();
					if (frame==null)
						continue;
					
					// acquire the semaphore
					semaphore.acquire();
					locked = true;
						Set keys = views.keySet();
						Iterator iterator = keys.iterator();
						while (iterator.hasNext()) {
							String key = (String) iterator.next();
							// A view still holding a frame has not drawn it yet, so it skips this
							// one; MjpegView.onDraw clears the frame after drawing.
							if (((MjpegView) views.get(key)).getFrame() == null) {
								((MjpegView) views.get(key)).setFrame(frame.copy(Bitmap.Config.RGB_565, false));
								((MjpegView) views.get(key)).updateBounds();
								((MjpegView) views.get(key)).postInvalidate();
							}
						}
						// Each view got its own RGB_565 copy, so the decoded frame is freed here.
						frame.recycle();
						frame = null;
				} catch (IllegalArgumentException ex) {
					Log.e("MjpegViewThread","Mjpeg Error:", ex);
				} catch (NegativeArraySizeException ex) {
					Log.e("MjpegViewThread","Mjpeg Error:", ex);
				} catch (ArrayIndexOutOfBoundsException ex) {
					Log.e("MjpegViewThread","Mjpeg Error:", ex);
				} catch (IOException ex) {
					Log.e("MjpegViewThread","Mjpeg Error:", ex);
					// At end of stream the stream is dropped and a new connection is requested;
					// the loop then waits below until setStream installs one.
					if (ex instanceof EOFException) {
						stream = null;			
						controller.restartReader(url, username, password);
					}
				} catch (InterruptedException ex) {
					Log.e("MjpegViewThread","Mjpeg Error:", ex);
				} finally {
					// only release a permit that was acquired
					if (locked)
						semaphore.release();
				}
			} else               
				try {
					// Polls once a second for a stream while running.
					Thread.sleep(1000);
					Log.d("MjpegViewThread","reader is null, waiting for new connection...");
				} catch (InterruptedException ex) {
          Log.e("MjpegViewThread","Mjpeg Error:",ex);
				}
		} 
	}
}

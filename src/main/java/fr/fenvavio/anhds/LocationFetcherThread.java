/*
 * Runs a looper thread that handles location requests away from the caller's thread. run prepares
 * the looper and creates the LocationHandler; requestLocation and stopLocation post messages to
 * that handler, so they must be called only after the thread has started and the handler exists,
 * or the message has no target. Results come back through a LocationFetcherCallback, which stores
 * them in the package fields that the getters read.
 */
package fr.fenvavio.anhds;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.fenvavio.anhds.net.LocationResultListener;

public final class LocationFetcherThread extends Thread
{
  private Handler handler;
  double latitude;
  double longitude;
  float accuracy;
  /**
   * These values must match the cases in LocationHandler, since requestLocation and
   * stopLocation send them.
   */
  private final int MSG_STOP = 0;

  private final int MSG_REQUEST = 1;
  LocationProvider locationProvider;
  LocationCallback callback;
  boolean locating;
  public NhdsApplication application;

  public LocationFetcherThread(LocationResultListener listener, NhdsApplication application)
  {
    setName("Location fetcher");
    this.locationProvider = new LocationProvider();
    this.callback = new LocationFetcherCallback(this, listener);
    this.locating = false;
    this.application = application;
  }

  public final void requestLocation()
  {
    Message.obtain(this.handler, MSG_REQUEST).sendToTarget();
  }

  public final void stopLocation()
  {
    Message.obtain(this.handler, MSG_STOP).sendToTarget();
  }

  public final double getLatitude()
  {
    // Until a result arrives for the latest request, the getters return 0.0, 0.0 and accuracy -1.
    if (this.locating)
      return this.latitude;
    return 0.0D;
  }

  public final double getLongitude()
  {
    if (this.locating)
      return this.longitude;
    return 0.0D;
  }

  public final float getAccuracy()
  {
    if (this.locating)
      return this.accuracy;
    return -1.0F;
  }

  public final void run()
  {
    Looper.prepare();
    this.handler = new LocationHandler(this);
    Looper.loop();
  }
}

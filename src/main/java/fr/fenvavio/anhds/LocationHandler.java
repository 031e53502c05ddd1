/*
 * Handles fetcher messages on the looper thread: 1 starts the location provider, 0 quits the
 * looper, and any other code is logged and ignored.
 */
package fr.fenvavio.anhds;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class LocationHandler extends Handler
{
  final LocationFetcherThread fetcher;

  LocationHandler(LocationFetcherThread fetcher)
  {
    this.fetcher = fetcher;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      Log.i("LocationFetcherThread", "unhandled message type : msg.what=" + msg.what);
      return;
    case 1:
      // Clears the previous result so the getters report defaults until the new fix arrives.
      this.fetcher.locating = false;

      boolean started = this.fetcher.locationProvider.start(this.fetcher.application.getApplicationContext(), this.fetcher.callback);
      Log.d("LocationFetcherThread", "location requested");
      if (!started)
      {
        // When no provider is enabled, the callback still fires once, with null.
        this.fetcher.callback.onLocation(null);
        return;
      }
      return;
    case 0:
    }
    // Reached only for message 0; quitting the looper ends the fetcher thread's run method.
    Looper.myLooper().quit();
  }
}

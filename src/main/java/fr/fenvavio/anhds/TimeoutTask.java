/*
 * Fires when no fix arrived in time: it unregisters both listeners and reports the newer last
 * known location, which may be null.
 */
package fr.fenvavio.anhds;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask
{
  final LocationProvider provider;

  TimeoutTask(LocationProvider provider)
  {
    this.provider = provider;
  }

  public final void run()
  {
    LocationProvider.locationManager.removeUpdates(this.provider.gpsListener);
    LocationProvider.locationManager.removeUpdates(this.provider.networkListener);
    // Runs on the Timer's own thread, so the callback is called from there and not from the looper
    // thread.
    this.provider.callback.onLocation(LocationProvider.getLastKnownLocation());
  }
}

package fr.fenvavio.anhds;

import android.location.Location;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask
{
  final LocationProvider provider;

  TimeoutTask(LocationProvider paramLocationProvider)
  {
    this.provider = paramLocationProvider;
  }

  /**
   * Stops both listeners, then reports the newest cached fix, which may be null.
   */
  public final void run()
  {
    LocationProvider.locationManager.removeUpdates(this.provider.gpsListener);
    LocationProvider.locationManager.removeUpdates(this.provider.networkListener);
    Location localLocation = LocationProvider.getLastKnownLocation();
    this.provider.callback.onLocation(localLocation);
  }
}

package fr.fenvavio.anhds;

import android.location.Location;
import android.util.Log;

import fr.fenvavio.anhds.net.LocationListener2;

final class LocationFetcherCallback extends LocationCallback
{
  final LocationFetcherThread fetcher;
  final LocationListener2 listener;

  LocationFetcherCallback(LocationFetcherThread paramLocationFetcherThread, LocationListener2 paramLocationListener2)
  {
    this.fetcher = paramLocationFetcherThread;
    this.listener = paramLocationListener2;
  }

  /**
   * Runs on the fetcher thread, or on the Timer's thread after a timeout.
   */
  public final void onLocation(Location paramLocation)
  {
    Log.d("LocationFetcherThread", "on location changed");
    // Set even for a null location. The getters then report the 0, 0 and -1 written below rather
    // than stale values.
    this.fetcher.locating = true;

    if (paramLocation == null)
    {
      this.fetcher.latitude = 0.0D;
      this.fetcher.longitude = 0.0D;
      this.fetcher.accuracy = -1.0F;
      this.listener.onLocation(this.fetcher.latitude, this.fetcher.longitude, this.fetcher.accuracy);
      return;
    }

    this.fetcher.latitude = paramLocation.getLatitude();
    this.fetcher.longitude = paramLocation.getLongitude();
    this.fetcher.accuracy = paramLocation.getAccuracy();
    this.listener.onLocation(this.fetcher.latitude, this.fetcher.longitude, this.fetcher.accuracy);
  }
}

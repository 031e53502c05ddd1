/*
 * Copies a delivered location into the fetcher's fields and forwards latitude, longitude and
 * accuracy to the result listener.
 */
package fr.fenvavio.anhds;

import android.location.Location;
import android.util.Log;

import fr.fenvavio.anhds.net.LocationResultListener;

final class LocationFetcherCallback extends LocationCallback
{
  final LocationFetcherThread fetcher;
  final LocationResultListener listener;

  LocationFetcherCallback(LocationFetcherThread fetcher, LocationResultListener listener)
  {
    this.fetcher = fetcher;
    this.listener = listener;
  }

  public final void onLocation(Location location)
  {
    Log.d("LocationFetcherThread", "on location changed");
    // Marks a result as present, so the fetcher's getters return the stored fields instead of
    // their defaults.
    this.fetcher.locating = true;

    // A missing location, from no enabled provider or no last known fix, is reported as 0.0, 0.0
    // with accuracy -1, the same values the getters return when there is no result.
    if (location == null)
    {
      this.fetcher.latitude = 0.0D;
      this.fetcher.longitude = 0.0D;
      this.fetcher.accuracy = -1.0F;
      this.listener.onLocation(this.fetcher.latitude, this.fetcher.longitude, this.fetcher.accuracy);
      return;
    }

    this.fetcher.latitude = location.getLatitude();
    this.fetcher.longitude = location.getLongitude();
    this.fetcher.accuracy = location.getAccuracy();
    this.listener.onLocation(this.fetcher.latitude, this.fetcher.longitude, this.fetcher.accuracy);
  }
}

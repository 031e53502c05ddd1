/*
 * Handles the first network fix of a request by cancelling the timeout, reporting the fix, and
 * unregistering both the network and GPS listeners, so a request gets one result.
 */
package fr.fenvavio.anhds;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NetworkListener
implements LocationListener
{
  final LocationProvider provider;

  NetworkListener(LocationProvider provider)
  {
    this.provider = provider;
  }

  public final void onLocationChanged(Location location)
  {
    // Cancels the pending timeout so it does not later report a last known location as a second
    // result.
    this.provider.timer.cancel();
    this.provider.callback.onLocation(location);
    LocationProvider.locationManager.removeUpdates(this);
    LocationProvider.locationManager.removeUpdates(this.provider.gpsListener);
  }

  public final void onProviderDisabled(String providerName)
  {
  }

  public final void onProviderEnabled(String providerName)
  {
  }

  public final void onStatusChanged(String providerName, int status, Bundle extras)
  {
  }
}

package fr.fenvavio.anhds;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NetworkListener
implements LocationListener
{
  final LocationProvider provider;

  NetworkListener(LocationProvider paramLocationProvider)
  {
    this.provider = paramLocationProvider;
  }

  public final void onLocationChanged(Location paramLocation)
  {
    // Cancels the timeout before reporting, then unregisters both listeners, since one fix ends
    // the request.
    this.provider.timer.cancel();
    this.provider.callback.onLocation(paramLocation);
    LocationProvider.locationManager.removeUpdates(this);
    LocationProvider.locationManager.removeUpdates(this.provider.gpsListener);
  }

  public final void onProviderDisabled(String paramString)
  {
  }

  public final void onProviderEnabled(String paramString)
  {
  }

  public final void onStatusChanged(String paramString, int paramInt, Bundle paramBundle)
  {
  }
}

package fr.fenvavio.anhds;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Timer;

public final class LocationProvider
{
  /**
   * Static, so all instances share one manager and the enabled flags set by the latest start().
   */
  static LocationManager locationManager;
  static boolean gpsEnabled = false;
  static boolean networkEnabled = false;
  LocationCallback callback;
  Timer timer = new Timer();

  LocationListener gpsListener = new GpsListener(this);

  LocationListener networkListener = new NetworkListener(this);

  /**
   * Picks the newer of the two fixes, and network wins on equal times: GPS time 5000 and network
   * time 5000 returns network. Returns null when neither is available.
   */
  public static Location getLastKnownLocation()
  {
    Location localLocation1 = null;
    Location localLocation2;
    if (gpsEnabled)
      localLocation2 = locationManager.getLastKnownLocation("gps");
    else
      localLocation2 = null;
    if (networkEnabled)
      localLocation1 = locationManager.getLastKnownLocation("network");
    if ((localLocation2 != null) && (localLocation1 != null))
    {
      if (localLocation2.getTime() <= localLocation1.getTime())
        localLocation2 = localLocation1;
      return localLocation2;
    }
    if (localLocation2 != null)
      return localLocation2;
    return localLocation1;
  }

  public final boolean start(Context paramContext, LocationCallback paramLocationCallback)
  {
    this.callback = paramLocationCallback;

    if (locationManager == null)
      locationManager = (LocationManager)paramContext.getSystemService("location");
    // If a check throws, its flag keeps the value from the previous call.
    try
    {
      gpsEnabled = locationManager.isProviderEnabled("gps");
    }
    catch (Exception localException1)
    {
    }
    try
    {
      networkEnabled = locationManager.isProviderEnabled("network");
    }
    catch (Exception localException2)
    {
    }
    if ((!gpsEnabled) && (!networkEnabled))
      return false;
    // Zero time and distance ask for updates as often as possible. The listeners unregister after
    // the first fix.
    if (gpsEnabled)
      locationManager.requestLocationUpdates("gps", 0L, 0.0F, this.gpsListener);
    if (networkEnabled)
      locationManager.requestLocationUpdates("network", 0L, 0.0F, this.networkListener);
    // A listener cancels the timer on a fix, so each request gets a fresh one.
    this.timer.cancel();
    this.timer = new Timer();
    // Without a fix within 20 s, the last known location is reported instead.
    this.timer.schedule(new TimeoutTask(this), 20000L);
    return true;
  }
}

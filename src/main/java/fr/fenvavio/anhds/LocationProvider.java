/*
 * Requests one location from the GPS and network providers, taking whichever answers first, and
 * falls back after 20 seconds to the newer last known fix. start registers a listener for each
 * enabled provider and arms a timer; the first listener to fire, or the timeout task, delivers the
 * result to the stored callback and unregisters both listeners. The location manager and the
 * provider-enabled flags are static, so every instance shares them and they reflect the latest
 * start call.
 */
package fr.fenvavio.anhds;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Timer;

public final class LocationProvider
{
  static LocationManager locationManager;
  static boolean gpsEnabled = false;
  static boolean networkEnabled = false;
  LocationCallback callback;
  Timer timer = new Timer();

  LocationListener gpsListener = new GpsListener(this);

  LocationListener networkListener = new NetworkListener(this);

  public static Location getLastKnownLocation()
  {
    Location networkLocation = null;
    Location bestLocation;
    if (gpsEnabled)
      bestLocation = locationManager.getLastKnownLocation("gps");
    else
      bestLocation = null;
    if (networkEnabled)
      networkLocation = locationManager.getLastKnownLocation("network");
    // With both fixes present, the one with the later fix time wins and a tie goes to the network
    // fix; for example, GPS time 1000 against network time 1000 returns the network fix.
    if ((bestLocation != null) && (networkLocation != null))
    {
      if (bestLocation.getTime() <= networkLocation.getTime())
        bestLocation = networkLocation;
      return bestLocation;
    }
    if (bestLocation != null)
      return bestLocation;
    return networkLocation;
  }

  public final boolean start(Context context, LocationCallback callback)
  {
    this.callback = callback;

    // Fetched once and kept, because the listeners and the timeout task reach it through the
    // static field.
    if (locationManager == null)
      locationManager = (LocationManager)context.getSystemService("location");
    try
    {
      gpsEnabled = locationManager.isProviderEnabled("gps");
    }
    catch (Exception ignored)
    {
    }
    try
    {
      networkEnabled = locationManager.isProviderEnabled("network");
    }
    catch (Exception ignored)
    {
    }
    // Returning false leaves the caller to report a null location; no listener or timer is set up.
    if ((!gpsEnabled) && (!networkEnabled))
      return false;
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

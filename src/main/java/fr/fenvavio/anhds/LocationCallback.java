/*
 * Single-method callback through which the location code delivers a result, which may be null when
 * no location is available.
 */
package fr.fenvavio.anhds;

import android.location.Location;

public abstract class LocationCallback
{
  public abstract void onLocation(Location location);
}

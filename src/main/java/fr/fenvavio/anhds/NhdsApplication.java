/*
 * Application subclass that builds the dependency component at startup and holds a location
 * service reference that other code can set and read.
 */
package fr.fenvavio.anhds;

import android.app.Application;

import fr.fenvavio.anhds.g.Server;

public class NhdsApplication extends Application
{
  private Server locationService;

  public final Server getLocationService()
  {
    return this.locationService;
  }

  public final void setLocationService(Server server)
  {
    this.locationService = server;
  }

  public void onCreate()
  {
    super.onCreate();
    // Runs after super.onCreate, so the component exists before any activity asks ComponentHolder
    // for it.
    ComponentHolder.INSTANCE.init(this);
  }
}

/*
 * Builds the app's object graph from a ComponentBuilder and injects dependencies into the
 * activities and the push receiver. The constructor wires providers in dependency order:
 * application, then system info and the network client built on it, plus tools, the MJPEG
 * controller and the config list, and finally one members injector per injectable class. The
 * tools, network client, MJPEG controller and config list providers are wrapped in DoubleCheck, so
 * each object is created at most once per component and shared by every injector. Each inject
 * method only forwards to its stored injector.
 */
package fr.fenvavio.anhds;

import app.inject.DoubleCheck;
import app.inject.Injection;
import fr.fenvavio.anhds.inject.ApplicationFactory;
import fr.fenvavio.anhds.net.NetworkClientFactory;
import fr.fenvavio.anhds.objects.mjpeg.MjpegControllerSingleton;
import fr.fenvavio.anhds.push.PushReceiver;
import fr.fenvavio.anhds.push.PushReceiverInjector;
import fr.fenvavio.anhds.system.SystemInfoProvider;
import fr.fenvavio.anhds.system.ToolsFactory;
import fr.fenvavio.anhds.ui.ActivityMembersInjector;
import fr.fenvavio.anhds.ui.ConfigListProvider;
import fr.fenvavio.anhds.ui.DetailsActivity;
import fr.fenvavio.anhds.ui.DetailsActivityInjector;
import fr.fenvavio.anhds.ui.FullScreenActivity;
import fr.fenvavio.anhds.ui.FullScreenActivityInjector;
import fr.fenvavio.anhds.ui.LoadingActivity;
import fr.fenvavio.anhds.ui.LoadingActivityInjector;
import fr.fenvavio.anhds.ui.NhdsActivity;
import fr.fenvavio.anhds.ui.UpdateActivity;
import fr.fenvavio.anhds.ui.UpdateActivityInjector;

public final class ActivityComponent
implements ActivityInjector
{
  private javax.inject.Provider applicationProvider;
  private javax.inject.Provider systemInfoProvider;
  private javax.inject.Provider toolsProvider;
  private javax.inject.Provider networkClientProvider;
  private javax.inject.Provider mjpegControllerProvider;
  private javax.inject.Provider configListProvider;
  private dagger.MembersInjector activityMembersInjector;
  private dagger.MembersInjector loadingActivityInjector;
  private dagger.MembersInjector detailsActivityInjector;
  private dagger.MembersInjector fullScreenActivityInjector;
  private dagger.MembersInjector updateActivityInjector;
  private dagger.MembersInjector pushReceiverInjector;

  private ActivityComponent(ComponentBuilder builder)
  {
    assert (builder != null);
    // System info, the network client and several injectors take this provider, so it has to be
    // built before them.
    this.applicationProvider = ApplicationFactory.create(builder.nhdsContextModule);
    this.systemInfoProvider = SystemInfoProvider.create(this.applicationProvider);
    // Cached, so the network client and every injector that takes tools share one instance.
    this.toolsProvider = DoubleCheck.provider(ToolsFactory.getInstance());
    // Takes the three providers above, so it must come after them; moving it earlier would pass
    // fields that are still null.
    this.networkClientProvider = DoubleCheck.provider(NetworkClientFactory.create(this.applicationProvider, this.systemInfoProvider, this.toolsProvider));
    this.mjpegControllerProvider = DoubleCheck.provider(MjpegControllerSingleton.getInstance());
    // The config list factory gets the null-checking injector, which only rejects a null target.
    this.configListProvider = DoubleCheck.provider(ConfigListProvider.create(Injection.getChecker()));
    // The injectors are created last because they take the providers built above.
    this.activityMembersInjector = ActivityMembersInjector.create(Injection.getChecker(), this.applicationProvider, this.networkClientProvider, this.toolsProvider, this.mjpegControllerProvider, this.configListProvider);
    this.loadingActivityInjector = LoadingActivityInjector.create(Injection.getChecker(), this.applicationProvider, this.networkClientProvider, this.configListProvider);
    this.detailsActivityInjector = DetailsActivityInjector.create(Injection.getChecker(), this.toolsProvider);
    this.fullScreenActivityInjector = FullScreenActivityInjector.create(Injection.getChecker(), this.networkClientProvider, this.toolsProvider, this.mjpegControllerProvider);
    this.updateActivityInjector = UpdateActivityInjector.create(Injection.getChecker(), this.applicationProvider);
    this.pushReceiverInjector = PushReceiverInjector.create(Injection.getChecker(), this.networkClientProvider);
  }

  /**
   * Package-level entry point used by ComponentBuilder.build; the byte argument is ignored.
   */
  ActivityComponent(ComponentBuilder builder, byte unused)
  {
    this(builder);
  }

  /**
   * Returns a new builder; the module must be set on it before build is called.
   */
  public static ComponentBuilder builder()
  {
    return new ComponentBuilder((byte)0);
  }

  public final void inject(DetailsActivity activity)
  {
    this.detailsActivityInjector.injectMembers(activity);
  }

  public final void inject(FullScreenActivity activity)
  {
    this.fullScreenActivityInjector.injectMembers(activity);
  }

  public final void inject(LoadingActivity activity)
  {
    this.loadingActivityInjector.injectMembers(activity);
  }

  public final void inject(NhdsActivity activity)
  {
    this.activityMembersInjector.injectMembers(activity);
  }

  public final void inject(UpdateActivity activity)
  {
    this.updateActivityInjector.injectMembers(activity);
  }

  public final void inject(PushReceiver receiver)
  {
    this.pushReceiverInjector.injectMembers(receiver);
  }
}

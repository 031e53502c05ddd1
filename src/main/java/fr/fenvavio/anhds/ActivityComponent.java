package fr.fenvavio.anhds;

import app.inject.DoubleCheck;
import app.inject.Injection;
import fr.fenvavio.anhds.inject.ApplicationFactory;
import fr.fenvavio.anhds.net.NetworkClientFactory;
import fr.fenvavio.anhds.objects.mjpeg.MjpegControllerSingleton;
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
  private javax.a.a_2 applicationProvider;
  private javax.a.a_2 systemInfoProvider;
  private javax.a.a_2 toolsProvider;
  private javax.a.a_2 networkClientProvider;
  private javax.a.a_2 mjpegControllerProvider;
  private javax.a.a_2 configListProvider;
  private b.a_2 activityMembersInjector;
  private b.a_2 loadingActivityInjector;
  private b.a_2 detailsActivityInjector;
  private b.a_2 fullScreenActivityInjector;
  private b.a_2 updateActivityInjector;

  /**
   * Field order matters. Each provider is built from ones assigned above it, so moving a line
   * passes a null field into a factory.
   */
  private ActivityComponent(ComponentBuilder paramComponentBuilder)
  {
    assert (paramComponentBuilder != null);
    this.applicationProvider = ApplicationFactory.create(paramComponentBuilder.nhdsContextModule);
    this.systemInfoProvider = SystemInfoProvider.create(this.applicationProvider);
    // DoubleCheck gives one tools, network client, MJPEG controller and config list per component.
    // The application and system info providers get no caching here.
    this.toolsProvider = DoubleCheck.provider(ToolsFactory.getInstance());
    this.networkClientProvider = DoubleCheck.provider(NetworkClientFactory.get(this.applicationProvider, this.systemInfoProvider, this.toolsProvider));
    this.mjpegControllerProvider = DoubleCheck.provider(MjpegControllerSingleton.getInstance());
    this.configListProvider = DoubleCheck.provider(ConfigListProvider.create(Injection.getChecker()));
    // NhdsActivity takes the widest set of providers. Each other activity gets only the ones its
    // injector takes.
    this.activityMembersInjector = ActivityMembersInjector.create(Injection.getChecker(), this.applicationProvider, this.networkClientProvider, this.toolsProvider, this.mjpegControllerProvider, this.configListProvider);
    this.loadingActivityInjector = LoadingActivityInjector.create(Injection.getChecker(), this.applicationProvider, this.networkClientProvider, this.configListProvider);
    this.detailsActivityInjector = DetailsActivityInjector.create(Injection.getChecker(), this.toolsProvider);
    this.fullScreenActivityInjector = FullScreenActivityInjector.create(Injection.getChecker(), this.networkClientProvider, this.toolsProvider, this.mjpegControllerProvider);
    this.updateActivityInjector = UpdateActivityInjector.create(Injection.getChecker(), this.applicationProvider);
  }

  /**
   * Package-private entry used by ComponentBuilder.build(). The byte is ignored and only keeps
   * this signature distinct from the private one.
   */
  ActivityComponent(ComponentBuilder paramComponentBuilder, byte paramByte)
  {
    this(paramComponentBuilder);
  }

  public static ComponentBuilder builder()
  {
    return new ComponentBuilder((byte)0);
  }

  public final void inject(DetailsActivity paramDetailsActivity)
  {
    this.detailsActivityInjector.a(paramDetailsActivity);
  }

  public final void inject(FullScreenActivity paramFullScreenActivity)
  {
    this.fullScreenActivityInjector.a(paramFullScreenActivity);
  }

  public final void inject(LoadingActivity paramLoadingActivity)
  {
    this.loadingActivityInjector.a(paramLoadingActivity);
  }

  /**
   * NhdsActivity goes through the general members injector, not one named after it.
   */
  public final void inject(NhdsActivity paramNhdsActivity)
  {
    this.activityMembersInjector.a(paramNhdsActivity);
  }

  public final void inject(UpdateActivity paramUpdateActivity)
  {
    this.updateActivityInjector.a(paramUpdateActivity);
  }
}

/*
 * Collects the application module and builds an ActivityComponent, refusing to build without the
 * module.
 */
package fr.fenvavio.anhds;

import fr.fenvavio.anhds.inject.ApplicationModule;

public final class ComponentBuilder
{
  ApplicationModule nhdsContextModule;

  private ComponentBuilder()
  {
  }

  ComponentBuilder(byte unused)
  {
    this();
  }

  public final ComponentBuilder withNhdsContextModule(ApplicationModule module)
  {
    this.nhdsContextModule = module;
    return this;
  }

  public final ActivityInjector build()
  {
    // Failing here keeps the component's constructor from ever receiving a null module.
    if (this.nhdsContextModule == null)
      throw new IllegalStateException("nhdsContextModule must be set");
    return new ActivityComponent(this, (byte)0);
  }
}

/*
 * Enum singleton that holds the process's one component; getComponent returns null until
 * NhdsApplication.onCreate has called init.
 */
package fr.fenvavio.anhds;

import fr.fenvavio.anhds.inject.ApplicationModule;

public enum ComponentHolder
{
  INSTANCE;

  private ActivityInjector component;

  public final ActivityInjector getComponent()
  {
    return this.component;
  }

  final void init(NhdsApplication application)
  {
    this.component = ActivityComponent.builder().withNhdsContextModule(new ApplicationModule(application)).build();
  }
}

package app.inject;

/**
 * Enum singleton: one stateless instance shared by every caller.
 */
enum NullChecker
implements dagger.MembersInjector
{
  INSTANCE;

  public final void injectMembers(Object paramObject)
  {
    if (paramObject == null)
      throw new NullPointerException();
  }
}

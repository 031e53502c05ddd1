package app.inject;

/**
 * Enum singleton: one stateless instance shared by every caller.
 */
enum NullChecker
implements b.a_2
{
  INSTANCE;

  public final void a(Object paramObject)
  {
    if (paramObject == null)
      throw new NullPointerException();
  }
}

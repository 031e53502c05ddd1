/*
 * Wraps a factory in a provider that calls the factory at most once and returns that same object
 * on every later get, even when threads race on the first call.
 */
package app.inject;

public final class DoubleCheck
implements javax.inject.Provider
{
  /**
   * A sentinel distinct from any factory result, so a null result is cached too and the factory is
   * not called again.
   */
  private static final Object UNINITIALIZED = new Object();
  /**
   * volatile so that a thread reading it outside the lock sees a fully published instance.
   */
  private volatile Object instance = UNINITIALIZED;
  private final dagger.internal.Factory provider;

  private DoubleCheck(dagger.internal.Factory provider)
  {
    assert (provider != null);
    this.provider = provider;
  }

  public static javax.inject.Provider provider(dagger.internal.Factory provider)
  {
    if (provider == null)
      throw new NullPointerException();
    return new DoubleCheck(provider);
  }

  // Creates the instance once, using double-checked locking.
  public final Object get()
  {
    Object result = this.instance;
    if (result == UNINITIALIZED)
    {
      synchronized (this)
      {
        // Read again under the lock, because another thread may have created the instance while
        // this one waited.
        result = this.instance;
        if (result == UNINITIALIZED)
        {
          result = this.provider.get();
          this.instance = result;
        }
      }
    }
    return result;
  }
}

package app.inject;

public final class DoubleCheck
implements javax.inject.Provider
{
  private static final Object UNINITIALIZED = new Object();
  /**
   * Volatile, so a thread that skips the lock still sees a fully published instance. The private
   * sentinel lets a null result be cached too.
   */
  private volatile Object instance = UNINITIALIZED;
  private final dagger.internal.Factory provider;

  private DoubleCheck(dagger.internal.Factory paramProvider)
  {
    assert (paramProvider != null);
    this.provider = paramProvider;
  }

  public static javax.inject.Provider provider(dagger.internal.Factory paramProvider)
  {
    if (paramProvider == null)
      throw new NullPointerException();
    return new DoubleCheck(paramProvider);
  }

  // Creates the instance once, using double-checked locking.
  public final Object get()
  {
    Object localObject1 = this.instance;
    if (localObject1 == UNINITIALIZED)
    {
      synchronized (this)
      {
        localObject1 = this.instance;
        if (localObject1 == UNINITIALIZED)
        {
          // If the provider throws, the sentinel stays in place and the next call tries again.
          localObject1 = this.provider.get();
          this.instance = localObject1;
        }
      }
    }
    return localObject1;
  }
}

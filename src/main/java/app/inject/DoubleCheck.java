package app.inject;

public final class DoubleCheck
implements javax.a.a_2
{
  private static final Object UNINITIALIZED = new Object();
  /**
   * Volatile, so a thread that skips the lock still sees a fully published instance. The private
   * sentinel lets a null result be cached too.
   */
  private volatile Object instance = UNINITIALIZED;
  private final b.a.a_2 provider;

  private DoubleCheck(b.a.a_2 paramProvider)
  {
    assert (paramProvider != null);
    this.provider = paramProvider;
  }

  public static javax.a.a_2 provider(b.a.a_2 paramProvider)
  {
    if (paramProvider == null)
      throw new NullPointerException();
    return new DoubleCheck(paramProvider);
  }

  // Creates the instance once, using double-checked locking.
  public final Object a()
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
          localObject1 = this.provider.a();
          this.instance = localObject1;
        }
      }
    }
    return localObject1;
  }
}

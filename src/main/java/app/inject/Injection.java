package app.inject;

public final class Injection
{
  // Injector that only rejects null targets.
  public static dagger.MembersInjector getChecker()
  {
    // Returns the same enum constant on every call, so callers can share it.
    return NullChecker.INSTANCE;
  }
}

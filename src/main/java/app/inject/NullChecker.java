/*
 * Members injector with no members to inject; it only throws NullPointerException for a null
 * target.
 */
package app.inject;

enum NullChecker
implements dagger.MembersInjector
{
  INSTANCE;

  public final void injectMembers(Object target)
  {
    if (target == null)
      throw new NullPointerException();
  }
}

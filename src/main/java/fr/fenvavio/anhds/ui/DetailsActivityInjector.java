/*
 * Injects a DetailsActivity in two steps and can only be built through create. A cast of null
 * succeeds in Java, so the explicit check is what turns null into a NullPointerException. An
 * instance of any other type fails at the cast with ClassCastException.
 */
package fr.fenvavio.anhds.ui;

import dagger.MembersInjector;
import fr.fenvavio.anhds.system.Tools;
import javax.inject.Provider;

/**
 * Dagger members injector for DetailsActivity. Superclass members are injected first, then
 * tools from toolsProvider.
 */
public final class DetailsActivityInjector
    implements MembersInjector
{

    private DetailsActivityInjector(MembersInjector membersInjector, Provider toolsProvider)
    {
        // These checks run only when the JVM has assertions enabled. Otherwise a null argument
        // shows up later as a NullPointerException inside injectMembers.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert toolsProvider != null;
        this.toolsProvider = toolsProvider;
    }

    public static MembersInjector create(MembersInjector membersInjector, Provider toolsProvider)
    {
        return new DetailsActivityInjector(membersInjector, toolsProvider);
    }

    @Override
    public final void injectMembers(Object instance)
    {
        DetailsActivity activity = (DetailsActivity)instance;
        if(activity == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else
        {
            membersInjector.injectMembers(activity);
            // The provider is asked again at every injection, and its result must be a Tools or
            // the cast throws.
            activity.tools = (Tools)toolsProvider.get();
            return;
        }
    }

    private final MembersInjector membersInjector;
    private final Provider toolsProvider;

}

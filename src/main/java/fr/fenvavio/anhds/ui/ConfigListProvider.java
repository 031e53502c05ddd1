/*
 * Dagger factory that builds a new ConfigList on each get() and runs the members injector on it
 * before returning it. Each call therefore hands out a separate, injected list rather than a
 * shared one.
 */
package fr.fenvavio.anhds.ui;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class ConfigListProvider
    implements Factory
{

    private ConfigListProvider(MembersInjector membersInjector)
    {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    public static Factory create(MembersInjector membersInjector)
    {
        return new ConfigListProvider(membersInjector);
    }

    @Override
    public final Object get()
    {
        ConfigList configs = new ConfigList();
        membersInjector.injectMembers(configs);
        return configs;
    }

    private final MembersInjector membersInjector;

}

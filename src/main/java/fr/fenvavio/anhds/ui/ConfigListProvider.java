package fr.fenvavio.anhds.ui;

import dagger.MembersInjector;
import dagger.internal.Factory;

/**
 * Dagger factory that returns a new ConfigList on every get(), with its members injected before it
 * is returned.
 */
public final class ConfigListProvider
    implements Factory
{

    private ConfigListProvider(MembersInjector checker)
    {
        assert checker != null;
        membersInjector = checker;
    }

    public static Factory create(MembersInjector checker)
    {
        return new ConfigListProvider(checker);
    }

    @Override
    public final Object get()
    {
        ConfigList configlist = new ConfigList();
        membersInjector.injectMembers(configlist);
        return configlist;
    }

    private final MembersInjector membersInjector;

}

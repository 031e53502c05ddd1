package fr.fenvavio.anhds.ui;

import dagger.MembersInjector;
import fr.fenvavio.anhds.NhdsApplication;
import fr.fenvavio.anhds.net.NetworkClient;
import javax.inject.Provider;

/**
 * Dagger members injector for LoadingActivity. Fields are filled by argument position, not by
 * provider name: provider sets application, provider1 sets network and provider2 sets
 * configs with a ConfigList.
 */
public final class LoadingActivityInjector
    implements MembersInjector
{

    private LoadingActivityInjector(MembersInjector checker, Provider provider, Provider provider1, Provider provider2)
    {
        assert checker != null;
        membersInjector = checker;
        assert provider != null;
        applicationProvider = provider;
        assert provider1 != null;
        preferencesProvider = provider1;
        assert provider2 != null;
        itemsProvider = provider2;
    }

    public static MembersInjector create(MembersInjector checker, Provider provider, Provider provider1, Provider provider2)
    {
        return new LoadingActivityInjector(checker, provider, provider1, provider2);
    }

    @Override
    public final void injectMembers(Object obj)
    {
        LoadingActivity loadingactivity = (LoadingActivity)obj;
        if(loadingactivity == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else
        {
            // Superclass members are injected before the three fields of this class.
            membersInjector.injectMembers(loadingactivity);
            loadingactivity.application = (NhdsApplication)applicationProvider.get();
            loadingactivity.network = (NetworkClient)preferencesProvider.get();
            loadingactivity.configs = (ConfigList)itemsProvider.get();
            return;
        }
    }

    private final MembersInjector membersInjector;
    private final Provider applicationProvider;
    private final Provider preferencesProvider;
    private final Provider itemsProvider;

}

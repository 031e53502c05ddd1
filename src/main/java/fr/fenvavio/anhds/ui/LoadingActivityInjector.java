/*
 * Runs the superclass injector before its own three assignments. A null instance throws
 * NullPointerException before any provider is used, and a non-LoadingActivity fails at the cast.
 * When configListProvider is a ConfigListProvider, each injection gets a fresh ConfigList.
 */
package fr.fenvavio.anhds.ui;

import dagger.MembersInjector;
import fr.fenvavio.anhds.NhdsApplication;
import fr.fenvavio.anhds.net.NetworkClient;
import javax.inject.Provider;

/**
 * Dagger members injector for LoadingActivity. Fields are filled by argument position:
 * applicationProvider sets application, networkClientProvider sets network and
 * configListProvider sets configs with a ConfigList.
 */
public final class LoadingActivityInjector
    implements MembersInjector
{

    /**
     * Private, so create is the only way to build one.
     */
    private LoadingActivityInjector(MembersInjector membersInjector, Provider applicationProvider, Provider networkClientProvider, Provider configListProvider)
    {
        // Checked only with assertions enabled. Otherwise a null provider fails later, inside
        // injectMembers.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert networkClientProvider != null;
        this.networkClientProvider = networkClientProvider;
        assert configListProvider != null;
        this.configListProvider = configListProvider;
    }

    public static MembersInjector create(MembersInjector membersInjector, Provider applicationProvider, Provider networkClientProvider, Provider configListProvider)
    {
        return new LoadingActivityInjector(membersInjector, applicationProvider, networkClientProvider, configListProvider);
    }

    @Override
    public final void injectMembers(Object instance)
    {
        // A cast of null succeeds, so the check below is what rejects null.
        LoadingActivity activity = (LoadingActivity)instance;
        if(activity == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else
        {
            membersInjector.injectMembers(activity);
            // Providers are asked in the order application, network, configs. If one throws, the
            // fields after it keep their previous values.
            activity.application = (NhdsApplication)applicationProvider.get();
            activity.network = (NetworkClient)networkClientProvider.get();
            // The provider must return a ConfigList, or this cast throws ClassCastException.
            activity.configs = (ConfigList)configListProvider.get();
            return;
        }
    }

    private final MembersInjector membersInjector;
    private final Provider applicationProvider;
    private final Provider networkClientProvider;
    private final Provider configListProvider;

}

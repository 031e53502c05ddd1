package fr.fenvavio.anhds.ui;

import dagger.MembersInjector;
import fr.fenvavio.anhds.system.Tools;
import javax.inject.Provider;

/**
 * Dagger members injector for DetailsActivity. Superclass members are injected first, then
 * repository from dataStoreProvider.
 */
public final class DetailsActivityInjector
    implements MembersInjector
{

    private DetailsActivityInjector(MembersInjector membersInjector, Provider dataStoreProvider)
    {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert dataStoreProvider != null;
        this.dataStoreProvider = dataStoreProvider;
    }

    public static MembersInjector create(MembersInjector membersInjector, Provider dataStoreProvider)
    {
        return new DetailsActivityInjector(membersInjector, dataStoreProvider);
    }

    @Override
    public final void injectMembers(Object obj)
    {
        DetailsActivity detailsactivity = (DetailsActivity)obj;
        if(detailsactivity == null)
        {
            // A null target fails at once instead of being partly injected.
            throw new NullPointerException("Cannot inject members into a null reference");
        } else
        {
            membersInjector.injectMembers(detailsactivity);
            detailsactivity.repository = (Tools)dataStoreProvider.get();
            return;
        }
    }

    private final MembersInjector membersInjector;
    private final Provider dataStoreProvider;

}

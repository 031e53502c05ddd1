/*
 * Dagger members injector for UpdateActivity. After the superclass injector runs, it sets app from
 * the application provider; DownloadUpdateListener passes that field to ApkDownloadTask. A null
 * instance throws NullPointerException and any other type fails at the cast.
 */
package fr.fenvavio.anhds.ui;

import dagger.MembersInjector;
import fr.fenvavio.anhds.NhdsApplication;
import javax.inject.Provider;

public final class UpdateActivityInjector
    implements MembersInjector
{

    private UpdateActivityInjector(MembersInjector membersInjector, Provider applicationProvider)
    {
        // Checked only when assertions are enabled. Otherwise a null provider fails inside
        // injectMembers.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    public static MembersInjector create(MembersInjector membersInjector, Provider applicationProvider)
    {
        return new UpdateActivityInjector(membersInjector, applicationProvider);
    }

    @Override
    public final void injectMembers(Object instance)
    {
        UpdateActivity activity = (UpdateActivity)instance;
        if(activity == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else
        {
            membersInjector.injectMembers(activity);
            // The provider must return an NhdsApplication, or this cast throws ClassCastException.
            activity.app = (NhdsApplication)applicationProvider.get();
            return;
        }
    }

    private final MembersInjector membersInjector;
    private final Provider applicationProvider;

}

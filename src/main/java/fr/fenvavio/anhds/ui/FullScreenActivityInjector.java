package fr.fenvavio.anhds.ui;

import dagger.MembersInjector;
import fr.fenvavio.anhds.net.NetworkClient;
import fr.fenvavio.anhds.objects.mjpeg.MjpegController;
import fr.fenvavio.anhds.system.Tools;
import javax.inject.Provider;

/**
 * Dagger members injector for FullScreenActivity. Fields are filled by argument position, not by
 * provider name: authProvider sets network, dataStoreProvider sets repository and cacheProvider
 * sets cameraProvider.
 */
public final class FullScreenActivityInjector
    implements MembersInjector
{

    private FullScreenActivityInjector(MembersInjector checker, Provider provider, Provider provider1, Provider provider2)
    {
        assert checker != null;
        membersInjector = checker;
        assert provider != null;
        authProvider = provider;
        assert provider1 != null;
        dataStoreProvider = provider1;
        assert provider2 != null;
        cacheProvider = provider2;
    }

    /**
     * Callers must pass the providers in that order: network, repository, camera.
     */
    public static MembersInjector create(MembersInjector checker, Provider provider, Provider provider1, Provider provider2)
    {
        return new FullScreenActivityInjector(checker, provider, provider1, provider2);
    }

    @Override
    public final void injectMembers(Object obj)
    {
        FullScreenActivity fullscreenactivity = (FullScreenActivity)obj;
        if(fullscreenactivity == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else
        {
            // Superclass members are injected before this class's three fields.
            membersInjector.injectMembers(fullscreenactivity);
            fullscreenactivity.network = (NetworkClient)authProvider.get();
            fullscreenactivity.repository = (Tools)dataStoreProvider.get();
            fullscreenactivity.cameraProvider = (MjpegController)cacheProvider.get();
            return;
        }
    }

    private final MembersInjector membersInjector;
    private final Provider authProvider;
    private final Provider dataStoreProvider;
    private final Provider cacheProvider;

}

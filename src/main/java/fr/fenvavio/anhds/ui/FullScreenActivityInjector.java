package fr.fenvavio.anhds.ui;

import dagger.MembersInjector;
import fr.fenvavio.anhds.net.NetworkClient;
import fr.fenvavio.anhds.objects.mjpeg.MjpegController;
import fr.fenvavio.anhds.system.Tools;
import javax.inject.Provider;

/**
 * Dagger members injector for FullScreenActivity. Fields are filled by argument position:
 * networkClientProvider sets network, toolsProvider sets tools and
 * mjpegControllerProvider sets mjpegController.
 */
public final class FullScreenActivityInjector
    implements MembersInjector
{

    private FullScreenActivityInjector(MembersInjector membersInjector, Provider networkClientProvider, Provider toolsProvider, Provider mjpegControllerProvider)
    {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert networkClientProvider != null;
        this.networkClientProvider = networkClientProvider;
        assert toolsProvider != null;
        this.toolsProvider = toolsProvider;
        assert mjpegControllerProvider != null;
        this.mjpegControllerProvider = mjpegControllerProvider;
    }

    /**
     * Callers must pass the providers in that order: network, tools, camera.
     */
    public static MembersInjector create(MembersInjector membersInjector, Provider networkClientProvider, Provider toolsProvider, Provider mjpegControllerProvider)
    {
        return new FullScreenActivityInjector(membersInjector, networkClientProvider, toolsProvider, mjpegControllerProvider);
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
            fullscreenactivity.network = (NetworkClient)networkClientProvider.get();
            fullscreenactivity.tools = (Tools)toolsProvider.get();
            fullscreenactivity.mjpegController = (MjpegController)mjpegControllerProvider.get();
            return;
        }
    }

    private final MembersInjector membersInjector;
    private final Provider networkClientProvider;
    private final Provider toolsProvider;
    private final Provider mjpegControllerProvider;

}

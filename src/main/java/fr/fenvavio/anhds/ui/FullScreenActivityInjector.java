/*
 * Injection has two stages: the superclass injector runs first, then each provider is asked once,
 * in the order network, tools, camera, and its result is cast and stored. A cast of null succeeds,
 * so the explicit check is what rejects null. An instance of another type fails with
 * ClassCastException before any provider is called.
 */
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

    /**
     * Private, so create is the only way to build one.
     */
    private FullScreenActivityInjector(MembersInjector membersInjector, Provider networkClientProvider, Provider toolsProvider, Provider mjpegControllerProvider)
    {
        // Active only with assertions enabled. Without them a null provider surfaces later as a
        // NullPointerException in injectMembers.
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
    public final void injectMembers(Object instance)
    {
        FullScreenActivity activity = (FullScreenActivity)instance;
        if(activity == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else
        {
            membersInjector.injectMembers(activity);
            // If a provider throws or returns the wrong type, the fields after it stay unset.
            activity.network = (NetworkClient)networkClientProvider.get();
            activity.tools = (Tools)toolsProvider.get();
            activity.mjpegController = (MjpegController)mjpegControllerProvider.get();
            return;
        }
    }

    private final MembersInjector membersInjector;
    private final Provider networkClientProvider;
    private final Provider toolsProvider;
    private final Provider mjpegControllerProvider;

}

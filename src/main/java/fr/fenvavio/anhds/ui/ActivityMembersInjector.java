/*
 * Fills the injected fields of an NhdsActivity. `create` stores a parent members injector and five
 * providers. `injectMembers` first runs the parent injector on the same activity, then takes one
 * value from each provider and casts it into the matching field. The providers are untyped, so a
 * provider that yields the wrong type only shows up as a ClassCastException when `injectMembers`
 * runs.
 */
package fr.fenvavio.anhds.ui;

import dagger.MembersInjector;
import fr.fenvavio.anhds.NhdsApplication;
import fr.fenvavio.anhds.net.NetworkClient;
import fr.fenvavio.anhds.objects.mjpeg.MjpegController;
import fr.fenvavio.anhds.system.Tools;
import javax.inject.Provider;

public final class ActivityMembersInjector implements MembersInjector {
    /**
     * Runs on the activity before any of this class's fields are assigned, so anything it sets is
     * already in place when the providers are asked.
     */
    private final MembersInjector membersInjector;
    private final Provider applicationProvider;
    private final Provider networkClientProvider;
    private final Provider toolsProvider;
    private final Provider mjpegControllerProvider;
    private final Provider configListProvider;

    private ActivityMembersInjector(final MembersInjector membersInjector,
                                    final Provider applicationProvider,
                                    final Provider networkClientProvider,
                                    final Provider toolsProvider,
                                    final Provider mjpegControllerProvider,
                                    final Provider configListProvider) {
        // These asserts only run when assertions are enabled; otherwise a null provider is stored
        // and surfaces as a NullPointerException at the first injection.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert networkClientProvider != null;
        this.networkClientProvider = networkClientProvider;
        assert toolsProvider != null;
        this.toolsProvider = toolsProvider;
        assert mjpegControllerProvider != null;
        this.mjpegControllerProvider = mjpegControllerProvider;
        assert configListProvider != null;
        this.configListProvider = configListProvider;
    }

    /**
     * The argument order fixes which provider fills which field, so keep the positions as they are.
     */
    public static MembersInjector create(final MembersInjector membersInjector,
                                         final Provider applicationProvider,
                                         final Provider networkClientProvider,
                                         final Provider toolsProvider,
                                         final Provider mjpegControllerProvider,
                                         final Provider configListProvider) {
        return new ActivityMembersInjector(membersInjector,
                applicationProvider,
                networkClientProvider,
                toolsProvider,
                mjpegControllerProvider,
                configListProvider);
    }

    @Override
    public final void injectMembers(final Object instance) {
        // Casting null succeeds, so the explicit check below is what reports a null instance. A
        // non-NhdsActivity throws ClassCastException here instead.
        NhdsActivity nhdsActivity = (NhdsActivity) instance;
        if (nhdsActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        this.membersInjector.injectMembers(nhdsActivity);
        // Each `get()` is called once per injection; whether the activity receives a shared or a
        // fresh object is up to the provider.
        nhdsActivity.application = (NhdsApplication) this.applicationProvider.get();
        nhdsActivity.networkThread = (NetworkClient) this.networkClientProvider.get();
        nhdsActivity.tools = (Tools) this.toolsProvider.get();
        nhdsActivity.mjpegController = (MjpegController) this.mjpegControllerProvider.get();
        nhdsActivity.configs = (ConfigList) this.configListProvider.get();
    }
}

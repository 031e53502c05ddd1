/*
 * Builds NetworkClient instances for dagger from three providers. create stores the providers, and
 * each get call takes an application, a SystemInfo and a Tools value from them and passes them to
 * a new NetworkClient. The providers are raw types, so get casts their results. Each get also
 * starts a new location thread through the client's constructor.
 */
package fr.fenvavio.anhds.net;

import dagger.internal.Factory;
import fr.fenvavio.anhds.NhdsApplication;
import fr.fenvavio.anhds.system.SystemInfo;
import fr.fenvavio.anhds.system.Tools;

import javax.inject.Provider;

public final class NetworkClientFactory implements Factory {
	
	private final Provider applicationProvider;
	private final Provider systemInfoProvider;
	private final Provider toolsProvider;
	
	private NetworkClientFactory(Provider applicationProvider,
                                 Provider systemInfoProvider,
                                 Provider toolsProvider)
	{
		// These null checks are Java asserts and run only when assertions are enabled.
		assert applicationProvider != null;
		this.applicationProvider = applicationProvider;
		assert systemInfoProvider != null;
		this.systemInfoProvider = systemInfoProvider;
		assert toolsProvider != null;
		this.toolsProvider = toolsProvider;
	}
	
	public static Factory create(Provider applicationProvider,
                                 Provider systemInfoProvider,
                                 Provider toolsProvider)
	{
		return new NetworkClientFactory(applicationProvider, systemInfoProvider, toolsProvider);
	}

	@Override
	public final Object get()
	{
		// A provider returning another type fails here with ClassCastException.
		return new NetworkClient((NhdsApplication) applicationProvider.get(),
                                 (SystemInfo) systemInfoProvider.get(),
                                 (Tools) toolsProvider.get());
	}

}

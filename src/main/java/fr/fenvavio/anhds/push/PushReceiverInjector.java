/*
 * Fills PushReceiver's injected fields when Dagger passes it an instance: the injector for its
 * superclass runs first, then network is set from the provider.
 */
package fr.fenvavio.anhds.push;

import dagger.MembersInjector;
import fr.fenvavio.anhds.net.NetworkClient;
import javax.inject.Provider;

/**
 * Dagger members injector for PushReceiver. Superclass members are injected first, then network
 * from networkProvider.
 */
public final class PushReceiverInjector
    implements MembersInjector
{

    private PushReceiverInjector(MembersInjector checker, Provider provider)
    {
        // These asserts run only with assertions enabled; otherwise a null argument surfaces
        // later, in injectMembers.
        assert checker != null;
        membersInjector = checker;
        assert provider != null;
        networkProvider = provider;
    }

    public static MembersInjector create(MembersInjector checker, Provider provider)
    {
        return new PushReceiverInjector(checker, provider);
    }

    @Override
    public final void injectMembers(Object instance)
    {
        // An instance of another type fails here with ClassCastException; a null passes the cast
        // and is rejected just below.
        PushReceiver receiver = (PushReceiver)instance;
        if(receiver == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else
        {
            membersInjector.injectMembers(receiver);
            // get is called on every injection, so whether receivers share a client depends on the
            // provider.
            receiver.network = (NetworkClient)networkProvider.get();
            return;
        }
    }

    private final MembersInjector membersInjector;
    private final Provider networkProvider;

}

/*
 * Dagger factory for SystemInfo: create wraps the application provider, since the constructor is
 * private, and each get builds a new SystemInfo around the NhdsApplication that provider returns.
 */
package fr.fenvavio.anhds.system;

import dagger.internal.Factory;

import javax.inject.Provider;

import fr.fenvavio.anhds.NhdsApplication;

public final class SystemInfoProvider implements Factory {

    private final Provider application;

    private SystemInfoProvider(Provider application) {
        assert application != null;
        this.application = application;
    }

    public static Factory create(Provider application) {
        return new SystemInfoProvider(application);
    }

    @Override
    public final Object get() {
        return new SystemInfo((NhdsApplication) application.get());
    }
}

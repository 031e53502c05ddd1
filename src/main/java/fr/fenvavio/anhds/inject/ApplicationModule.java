package fr.fenvavio.anhds.inject;

import fr.fenvavio.anhds.NhdsApplication;

/**
 * Holds the application instance that ApplicationFactory hands out.
 */
public final class ApplicationModule {

	// The Application instance provided by this module.
	private final NhdsApplication application;


	public ApplicationModule(NhdsApplication app) {
		application = app;
	}

	public final NhdsApplication getApplication() {
		return application;
	}
}

package fr.fenvavio.anhds.objects.mjpeg;

import app.inject.Provider;

/**
 * Provides MjpegController instances.
 */
public enum MjpegControllerSingleton implements Provider {
	
	INSTANCE;
	
	public static Provider getInstance() {
		return INSTANCE;
	}
	
	@Override
	public final Object create() {
		return new MjpegController();
	}

}

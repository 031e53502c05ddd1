/*
 * Dagger factory held in a one-value enum; each get call builds a new MjpegController, not a
 * shared one.
 */
package fr.fenvavio.anhds.objects.mjpeg;

import dagger.internal.Factory;

/**
 * Provides MjpegController instances.
 */
public enum MjpegControllerSingleton implements Factory {
	
	INSTANCE;
	
	public static Factory getInstance() {
		return INSTANCE;
	}
	
	@Override
	public final Object get() {
		return new MjpegController();
	}

}

/*
 * Singleton factory whose get returns a new Tools instance on each call.
 */
package fr.fenvavio.anhds.system;

import dagger.internal.Factory;

/**
 * ToolsFactory return the Tools instance
 *
 */
public enum ToolsFactory implements Factory {
	
	/**
	 * Instance
	 */
	INSTANCE;
	
	
	public static Factory getInstance() {
		return INSTANCE;
	}

	@Override
	public final  Object get() {
		return new Tools();
	}

}

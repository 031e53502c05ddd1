package fr.fenvavio.anhds.system;

import app.inject.a_2;

/**
 * ToolsFactory return the Tools instance
 *
 */
public enum ToolsFactory implements a_2 {
	
	/**
	 * Instance
	 */
	INSTANCE;
	
	
	public static a_2 getInstance() {
		return INSTANCE;
	}

	@Override
	public final  Object a() {
		// Each call builds a new Tools. Only the factory itself is a single instance.
		return new Tools();
	}

}

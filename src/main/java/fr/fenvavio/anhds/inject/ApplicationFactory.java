/*
 * Adapts an ApplicationModule to Dagger's Factory interface: create wraps the module, and each get
 * call asks that module for its application.
 */
package fr.fenvavio.anhds.inject;

import dagger.internal.Factory;
import fr.fenvavio.anhds.NhdsApplication;

public final class ApplicationFactory implements Factory
{
private ApplicationFactory(ApplicationModule module) {
	assert module != null;
	this.module = module;
}

public static Factory create(ApplicationModule module) {
	return new ApplicationFactory(module);
}

@Override
public final Object get() {
	NhdsApplication provided = module.getApplication();
	// A null application fails here instead of reaching whatever depends on it.
	if (provided == null) {
		throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
	}
	return provided;
}

private final ApplicationModule module;
}

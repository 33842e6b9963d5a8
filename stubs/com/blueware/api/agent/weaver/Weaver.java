// Stand-in for the monitoring agent's API, the host that loads this module.
package com.blueware.api.agent.weaver;

import java.util.concurrent.Callable;

public final class Weaver {
	private static final ThreadLocal<Callable<?>> ORIGINAL = new ThreadLocal<>();

	/** The host binds the woven method's original body for the calling thread. */
	public static void bind(Callable<?> original) {
		ORIGINAL.set(original);
	}

	public static Object callOriginal() {
		try {
			return ORIGINAL.get().call();
		} catch (Exception e) {
			throw Weaver.<RuntimeException>passThrough(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <E extends Exception> E passThrough(Exception e) throws E {
		throw (E) e;
	}
}

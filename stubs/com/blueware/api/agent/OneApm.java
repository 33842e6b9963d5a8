// Stand-in for the monitoring agent's API, the host that loads this module.
package com.blueware.api.agent;

import java.util.logging.Logger;

public class OneApm {
	private static final OneApm AGENT = new OneApm();

	public static OneApm getAgent() {
		return AGENT;
	}

	public Logger getLogger() {
		return Logger.getLogger("com.blueware.agent");
	}
}

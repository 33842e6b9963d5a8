// Stand-in for the monitoring agent's API, the host that loads this module.
package com.blueware.api.agent;

public @interface Trace {
}

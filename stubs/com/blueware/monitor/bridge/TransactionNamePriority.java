// Stand-in for the monitoring agent's API, the host that loads this module.
package com.blueware.monitor.bridge;

public enum TransactionNamePriority {
	CUSTOM_HIGH
}

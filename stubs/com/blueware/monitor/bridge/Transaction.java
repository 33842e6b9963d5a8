// Stand-in for the monitoring agent's API, the host that loads this module.
package com.blueware.monitor.bridge;

import java.util.concurrent.atomic.AtomicInteger;

public class Transaction {
	private static final AtomicInteger IDS = new AtomicInteger();
	public final int id = IDS.incrementAndGet();
	public String caller, name;
	public TransactionNamePriority priority;
	public boolean web, ignored;

	public Transaction getCrossProcessState() {
		return this;
	}

	public String getRequestMetadata() {
		return "txn-" + id;
	}

	public void processRequestMetadata(String metadata) {
		caller = metadata;
	}

	public void setTransactionName(TransactionNamePriority priority, boolean override, String category, String... parts) {
		this.priority = priority;
		name = category + "/" + String.join("/", parts);
	}

	public void convertToWebTransaction() {
		web = true;
	}

	public void ignore() {
		ignored = true;
	}
}

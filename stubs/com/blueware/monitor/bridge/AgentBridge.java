// Stand-in for the monitoring agent's API, the host that loads this module.
package com.blueware.monitor.bridge;

public class AgentBridge {
	/** Handed in by the host. */
	public static PrivateApi privateApi;
	private static final AgentBridge AGENT = new AgentBridge();
	private static final ThreadLocal<Transaction> TRANSACTION = ThreadLocal.withInitial(Transaction::new);

	public interface PrivateApi {
		boolean ignoreEbj2Method(String methodName);
	}

	public static AgentBridge getAgent() {
		return AGENT;
	}

	public Transaction getTransaction() {
		return TRANSACTION.get();
	}
}

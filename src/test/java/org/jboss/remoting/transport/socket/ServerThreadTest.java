/*
 * Tests the woven ServerThread.versionedRead on the receiving side. Each read binds the original
 * to return a prepared object, runs it on a fresh thread and keeps that thread's transaction for
 * the assertions. With both keys in the payload, the transaction is linked to the caller, named at
 * CUSTOM_HIGH and made a web transaction. The private API can mark it ignored. Without both keys,
 * it stays untouched, and the read result always passes through unchanged.
 */
package org.jboss.remoting.transport.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.blueware.api.agent.weaver.Weaver;
import com.blueware.monitor.bridge.AgentBridge;
import com.blueware.monitor.bridge.Transaction;
import com.blueware.monitor.bridge.TransactionNamePriority;

import java.util.HashMap;
import java.util.concurrent.FutureTask;

import org.jboss.remoting.InvocationRequest;
import org.junit.Test;

public class ServerThreadTest {
	private static final String META = "__BW_REQUEST_METADATA__", KEY = "__BW_REQUEST_KEY__";
	/**
	 * The server thread writes this and the test thread reads it only after server.get returns,
	 * which orders the two.
	 */
	private Transaction transaction;

	// Each read runs on a server thread of its own, so in a transaction of its own.
	private Object read(Object sent) throws Exception {
		FutureTask<Object> server = new FutureTask<>(() -> {
			// The original hands back the prepared object itself, which lets assertSame prove
			// pass-through.
			Weaver.bind(() -> sent);
			Object read = new ServerThread() {
			}.versionedRead(null, null, null, 22);
			transaction = AgentBridge.getAgent().getTransaction();
			return read;
		});
		new Thread(server).start();
		return server.get();
	}

	private static InvocationRequest request(String... keys) {
		HashMap<String, String> payload = new HashMap<>();
		for (String key : keys) {
			// For example, META maps to "txn-caller", which becomes transaction.caller. KEY maps
			// to "com.acme.CartBean/checkout", which the Transaction stub joins into
			// "EJB/com.acme.CartBean/checkout".
			payload.put(key, KEY.equals(key) ? "com.acme.CartBean/checkout" : "txn-caller");
		}
		return new InvocationRequest(null, null, null, payload, null, null);
	}

	@Test
	public void linksNamesAndConvertsTheServerTransaction() throws Exception {
		AgentBridge.privateApi = method -> false;
		InvocationRequest sent = request(META, KEY);
		assertSame(sent, read(sent));
		assertEquals("txn-caller", transaction.caller);
		assertEquals("EJB/com.acme.CartBean/checkout", transaction.name);
		assertEquals(TransactionNamePriority.CUSTOM_HIGH, transaction.priority);
		assertTrue(transaction.web);
		assertFalse(transaction.ignored);
	}

	@Test
	public void dropsTheTransactionOfAnIgnoredMethod() throws Exception {
		// Only "checkout" is reported as ignored, so the check receives the method part after the
		// slash.
		AgentBridge.privateApi = "checkout"::equals;
		read(request(META, KEY));
		assertTrue(transaction.ignored);
	}

	@Test
	public void leavesTheTransactionAloneWithoutBothKeys() throws Exception {
		// The private API ignores everything here, so a false ignored flag shows that no naming
		// step ran.
		AgentBridge.privateApi = method -> true;
		assertSame(KEY, read(KEY));
		// These cover only metadata, only the key, and a null payload.
		for (InvocationRequest sent : new InvocationRequest[] { request(META), request(KEY), new InvocationRequest(null, null, null, null, null, null) }) {
			assertSame(sent, read(sent));
			assertNull(transaction.caller);
			assertNull(transaction.name);
			assertFalse(transaction.web || transaction.ignored);
		}
	}
}

/*
 * These tests check that the woven MicroRemoteClientInvoker.invoke adds tracing tags to a
 * request's payload before the original body runs. Each test sends an InvocationRequest with a
 * null payload and gets back the payload the original saw: null means no tags were added. Tags are
 * expected for a StatefulRemoteInvocation and for a plain Invocation, but not for a method named
 * create or for a subclass of Invocation.
 */
package org.jboss.remoting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.blueware.api.agent.weaver.Weaver;
import com.blueware.monitor.bridge.AgentBridge;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.jboss.ejb3.proxy.impl.invocation.StatefulRemoteInvocation;
import org.jboss.invocation.Invocation;
import org.junit.Test;

public class MicroRemoteClientInvokerTest {
	/**
	 * The expected tags are this thread's transaction metadata and the request key, built as
	 * declaring class, slash, method name.
	 */
	private static final HashMap<String, String> TAGS = new HashMap<>();
	static {
		// AgentBridge keeps one transaction per thread, so this metadata matches the transaction
		// that invoke sees on the same test thread.
		TAGS.put("__BW_REQUEST_METADATA__", AgentBridge.getAgent().getTransaction().getRequestMetadata());
		TAGS.put("__BW_REQUEST_KEY__", "java.util.List/size");
	}

	// The original returns the payload as it stood when it ran.
	private static Object send(Object parameter) throws Throwable {
		InvocationRequest request = new InvocationRequest(null, null, parameter, null, null, null);
		Weaver.bind(request::getRequestPayload);
		return new MicroRemoteClientInvoker().invoke(request);
	}

	/**
	 * This sets the method on a legacy Invocation and returns it, so the call can sit inline.
	 */
	private static Invocation ejb2(Invocation invocation, Method method) {
		invocation.setMethod(method);
		return invocation;
	}

	@Test
	public void tagsAStatefulEjb3CallBeforeTheOriginalRuns() throws Throwable {
		assertEquals(TAGS, send(new StatefulRemoteInvocation(List.class.getMethod("size"))));
	}

	@Test
	public void tagsEjb2CallsButNotCreateNorSubclasses() throws Throwable {
		assertEquals(TAGS, send(ejb2(new Invocation(), List.class.getMethod("size"))));
		assertNull(send(ejb2(new Invocation(), URI.class.getMethod("create", String.class))));
		// An anonymous subclass of Invocation gets no tags, so matching is on the exact class.
		assertNull(send(ejb2(new Invocation() {
		}, List.class.getMethod("size"))));
	}
}

/*
 * Woven into MicroRemoteClientInvoker and its subclasses, so each client call to invoke first tags
 * the outgoing request payload. The tags are the current transaction's cross-process metadata and
 * a "declaringClass/methodName" key. ServerThread.versionedRead reads them on the receiving side.
 * Only two parameter types are tagged, and each exposes its target Method through a private field
 * read by reflection.
 */
package org.jboss.remoting;

import com.blueware.api.agent.OneApm;
import com.blueware.api.agent.Trace;
import com.blueware.api.agent.weaver.MatchType;
import com.blueware.api.agent.weaver.Weave;
import com.blueware.api.agent.weaver.Weaver;
import com.blueware.monitor.bridge.AgentBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.logging.Level;

import org.jboss.ejb3.proxy.impl.invocation.StatefulRemoteInvocation;
import org.jboss.invocation.Invocation;

/**
 * Client Socket invocation - Trace
 */
@Weave(type = MatchType.BaseClass)
public class MicroRemoteClientInvoker {
	@Trace
	public Object invoke(InvocationRequest invocationReq) throws Throwable {
        // The metadata is read before the type check, so it is fetched even for requests that end
        // up untagged.
        String metadata = AgentBridge.getAgent().getTransaction().getCrossProcessState().getRequestMetadata();
        Field advisedMethodField = null;
        Method advisedMethod = null;

        // Exact class equality is used, so subclasses of either parameter type are not tagged.
        if (invocationReq.getParameter().getClass().equals(StatefulRemoteInvocation.class)) {
            // The field is declared on the superclass, hence getSuperclass; if it is absent,
            // NoSuchFieldException propagates out of invoke and the original call never runs.
            advisedMethodField = invocationReq.getParameter().getClass().getSuperclass().getDeclaredField("advisedMethod");
            advisedMethodField.setAccessible(true);
            advisedMethod = (Method) advisedMethodField.get(invocationReq.getParameter());

            // A null payload is replaced with an empty map so the puts below cannot fail.
            if (invocationReq.getRequestPayload() == null) {
                invocationReq.setRequestPayload(new HashMap());
            }

            invocationReq.getRequestPayload().put("__BW_REQUEST_METADATA__", metadata);
            OneApm.getAgent().getLogger().log(Level.FINEST, "JBoss EJB: Custom method invoke.");

            // For a method add declared in com.example.Cart this gives "com.example.Cart/add".
            String key = advisedMethod.getDeclaringClass().getName() + "/" + advisedMethod.getName();
            invocationReq.getRequestPayload().put("__BW_REQUEST_KEY__", key);

            OneApm.getAgent().getLogger().log(Level.FINEST, "JBoss EJB: RequestMetaData: " + metadata);

        } else if (invocationReq.getParameter().getClass().equals(Invocation.class)) {
            advisedMethodField = invocationReq.getParameter().getClass().getDeclaredField("method");
            advisedMethodField.setAccessible(true);
            advisedMethod = (Method) advisedMethodField.get(invocationReq.getParameter());

            // Calls to methods named create are sent with no metadata or key.
            if (!advisedMethod.getName().equals("create")) {
                if (invocationReq.getRequestPayload() == null) {
                    invocationReq.setRequestPayload(new HashMap());
                }

                invocationReq.getRequestPayload().put("__BW_REQUEST_METADATA__", metadata);
                OneApm.getAgent().getLogger().log(Level.FINEST, "JBoss EJB: Custom method invoke.");

                String key = advisedMethod.getDeclaringClass().getName() + "/" + advisedMethod.getName();
                invocationReq.getRequestPayload().put("__BW_REQUEST_KEY__", key);

                OneApm.getAgent().getLogger().log(Level.FINEST, "JBoss EJB: RequestMetaData: " + metadata);
            }

        }

		// The original invoke runs only after tagging, so the tags travel with this request.
		return Weaver.callOriginal();
	}
}

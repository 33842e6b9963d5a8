/*
 * Wraps the server-side read of each incoming request so the receiving transaction can continue
 * the caller's trace. After the original read returns, the code checks for an InvocationRequest
 * whose payload holds both tags set by MicroRemoteClientInvoker. If both are present, it applies
 * the caller's metadata, names the transaction under "EJB" with the key, and makes it a web
 * transaction. It then ignores the transaction when the agent reports the method as one to skip.
 * The deserialized object is returned unchanged either way.
 */
package org.jboss.remoting.transport.socket;

import com.blueware.api.agent.OneApm;
import com.blueware.api.agent.Trace;
import com.blueware.api.agent.weaver.Weave;
import com.blueware.api.agent.weaver.Weaver;
import com.blueware.monitor.bridge.AgentBridge;
import com.blueware.monitor.bridge.TransactionNamePriority;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import org.jboss.remoting.InvocationRequest;
import org.jboss.remoting.ServerInvoker;

@Weave
public abstract class ServerThread {
	@Trace
	protected Object versionedRead(InputStream inputStream, ServerInvoker invoker, ClassLoader classLoader, int version)
			throws IOException, ClassNotFoundException {
        OneApm.getAgent().getLogger().log(Level.FINEST, "JBoss EJB: ServerThread.versionedRead");
        Object obj = Weaver.callOriginal();
        if (obj instanceof InvocationRequest) {
            InvocationRequest req = (InvocationRequest) obj;
            // With a null payload, or either tag missing, the transaction is left as it is.
            if (req.getRequestPayload() != null) {
                if (req.getRequestPayload().containsKey("__BW_REQUEST_METADATA__") &&
                        req.getRequestPayload().containsKey("__BW_REQUEST_KEY__")) {
                    String metadata = (String) req.getRequestPayload().get("__BW_REQUEST_METADATA__");
                    String key = (String) req.getRequestPayload().get("__BW_REQUEST_KEY__");
                    // The text after the first '/' is the method name, so "com.example.Cart/add"
                    // gives "add".
                    String methodName = key.substring(key.indexOf('/') + 1);
                    OneApm.getAgent().getLogger().log(Level.FINEST, "JBoss EJB: __BW_REQUEST_METADATA__: " + metadata);
                    AgentBridge.getAgent().getTransaction().getCrossProcessState().processRequestMetadata(metadata);
                    AgentBridge.getAgent().getTransaction().setTransactionName(TransactionNamePriority.CUSTOM_HIGH, true, "EJB", key);
                    AgentBridge.getAgent().getTransaction().convertToWebTransaction();
                    // The ignore check comes after naming and conversion, so an ignored call has
                    // already been named.
                    if (AgentBridge.privateApi.ignoreEbj2Method(methodName)) {
                        AgentBridge.getAgent().getTransaction().ignore();
                    }
                }
            }
        }
		return obj;
	}

}

/*
 * Plays both ends of a remote call in one process to show metadata crossing the wire. The client
 * side resolves a method, wraps it in the chosen invocation type and runs the woven invoke. That
 * invoke's original body serializes the payload into a byte buffer. A second thread, which has a
 * transaction of its own, rebuilds a request from those bytes inside the woven versionedRead. It
 * then prints that transaction's fields next to the client's metadata.
 */
package org.jboss.remoting.transport.socket;

import com.blueware.api.agent.weaver.Weaver;
import com.blueware.monitor.bridge.AgentBridge;
import com.blueware.monitor.bridge.Transaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.jboss.ejb3.proxy.impl.invocation.StatefulRemoteInvocation;
import org.jboss.invocation.Invocation;
import org.jboss.remoting.InvocationRequest;
import org.jboss.remoting.MicroRemoteClientInvoker;

/** Plays the agent's part. Arguments: ejb3|ejb2, a class, a method, then the methods the host ignores. */
public class Example {
	public static void main(String[] args) throws Throwable {
		// This takes the first public method with that name, so overloads are not told apart, and
		// get throws if none matches.
		Method method = Arrays.stream(Class.forName(args[1]).getMethods()).filter(m -> m.getName().equals(args[2])).findFirst().get();
		// A method counts as ignored when its name appears among the arguments after the third.
		AgentBridge.privateApi = Arrays.asList(args).subList(3, args.length)::contains;
		Invocation ejb2 = new Invocation();
		ejb2.setMethod(method);
		// Any first argument other than "ejb2" sends the EJB3 invocation, and the ejb2 object then
		// goes unused.
		InvocationRequest request = new InvocationRequest(null, null,
				args[0].equals("ejb2") ? ejb2 : new StatefulRemoteInvocation(method), null, null, null);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// This body runs inside invoke after the tags are added, so the serialized map carries
		// them.
		Weaver.bind(() -> {
			new ObjectOutputStream(wire).writeObject(request.getRequestPayload());
			return null;
		});
		new MicroRemoteClientInvoker().invoke(request);
		System.out.println("sent: " + request.getRequestPayload());

		ByteArrayInputStream in = new ByteArrayInputStream(wire.toByteArray());
		FutureTask<Transaction> server = new FutureTask<>(() -> {
			// The bytes are only read on the server thread, so that thread sees the map that the
			// client wrote.
			Weaver.bind(() -> new InvocationRequest(null, null, null, (Map) new ObjectInputStream(in).readObject(), null, null));
			new ServerThread() {
			}.versionedRead(in, null, null, 22);
			return AgentBridge.getAgent().getTransaction();
		});
		new Thread(server).start();
		// This blocks until the server read is done and rethrows its failure wrapped in an
		// ExecutionException.
		Transaction t = server.get();
		// When the call is linked, caller matches the client metadata printed here.
		System.out.println("server: " + t.name + " web=" + t.web + " ignored=" + t.ignored + " caller=" + t.caller
				+ " client=" + AgentBridge.getAgent().getTransaction().getRequestMetadata());
	}
}

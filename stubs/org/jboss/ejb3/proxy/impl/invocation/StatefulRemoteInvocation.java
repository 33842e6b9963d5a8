// Stand-in for the EJB3 proxy library, which the registry does not serve.
package org.jboss.ejb3.proxy.impl.invocation;

import java.lang.reflect.Method;

import org.jboss.aop.joinpoint.MethodInvocation;

public class StatefulRemoteInvocation extends MethodInvocation {
	public StatefulRemoteInvocation(Method advisedMethod) {
		super(advisedMethod);
	}
}

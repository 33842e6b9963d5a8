// Stand-in for JBoss AOP's method invocation, which the registry does not serve.
package org.jboss.aop.joinpoint;

import java.lang.reflect.Method;

public class MethodInvocation {
	protected Method advisedMethod;

	public MethodInvocation(Method advisedMethod) {
		this.advisedMethod = advisedMethod;
	}
}

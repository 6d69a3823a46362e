/*
 * Stubs a mock so that calling the given method with arguments fitting the meta matchers returns a
 * fixed result.
 */
package xgi.ut.dsl.utl.mock;

import static org.mockito.Mockito.when;
import static xgi.ut.dsl.utl.ReflectionUtil.autoBox;
import static xgi.ut.dsl.utl.ReflectionUtil.boxMatchers;
import static xgi.ut.dsl.utl.ReflectionUtil.matchArgs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import xgi.ut.dsl.utl.matching.MetaMatcher;

public class SetMockResult implements MockInvocation {
	
	private final Object result;

	public SetMockResult(Object result) {
		this.result = result;
	}

	@Override
	public Object invoke(Object target, Method m, List<? extends MetaMatcher> params) 
			throws InvocationTargetException, IllegalAccessException {
		// The reflective call on the mock inside when() is what Mockito records. The matchers are
		// built by boxMatchers against the method's parameter types and then matchArgs, and the
		// result goes through autoBox for the return type before thenReturn.
		when(m.invoke(target, matchArgs(boxMatchers(params, m.getParameterTypes())).toArray()))
						.thenReturn(autoBox(result, m.getReturnType()));
		// The stored result is returned as given, not the autoBoxed form.
		return result;
	}
}

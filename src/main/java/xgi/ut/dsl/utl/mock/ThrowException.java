/*
 * Stubs a mock so that calling the given method with arguments fitting the meta matchers throws a
 * preset throwable.
 */
package xgi.ut.dsl.utl.mock;

import static org.mockito.Mockito.when;
import static xgi.ut.dsl.utl.ReflectionUtil.boxMatchers;
import static xgi.ut.dsl.utl.ReflectionUtil.matchArgs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import xgi.ut.dsl.utl.matching.MetaMatcher;

public class ThrowException implements MockInvocation {
	
	private final Throwable result;

	public ThrowException(Throwable result) {
		this.result = result;
	}

	@Override
	public Object invoke(Object target, Method m, List<? extends MetaMatcher> params) 
			throws InvocationTargetException, IllegalAccessException {
		// Calling the method on the mock inside when() registers the stub. Mockito rejects a
		// checked throwable that the method does not declare.
		when(m.invoke(target, matchArgs(boxMatchers(params, m.getParameterTypes())).toArray()))
						.thenThrow(result);
		// There is no result value, so null is returned.
		return null;
	}

}

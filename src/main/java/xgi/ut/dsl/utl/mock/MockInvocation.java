/*
 * Applies an action to one method of a target, with a list of meta matchers standing for its
 * arguments; both implementations use it to stub a mock.
 */
package xgi.ut.dsl.utl.mock;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import xgi.ut.dsl.utl.matching.MetaMatcher;

public interface MockInvocation {
	
	Object invoke(Object target, Method m, List<? extends MetaMatcher> params) throws InvocationTargetException, IllegalAccessException;

}

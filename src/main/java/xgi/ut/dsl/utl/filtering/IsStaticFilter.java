/*
 * Passes a reflected method only when its modifiers include static; toString gives the readable
 * label "is static".
 */
package xgi.ut.dsl.utl.filtering;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class IsStaticFilter implements Filter<Method> {

	@Override
	public boolean isCompliant(Method m) {
		return Modifier.isStatic(m.getModifiers());
	}

	@Override
	public String toString() {
		return "is static";
	}

}

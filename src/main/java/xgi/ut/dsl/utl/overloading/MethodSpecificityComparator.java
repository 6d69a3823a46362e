package xgi.ut.dsl.utl.overloading;

import static xgi.ut.dsl.utl.ReflectionUtil.isAssignableFrom;

import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Orders methods so more specific overloads sort first, using the same position-by-position test
 * as the constructor comparator.
 */
public class MethodSpecificityComparator implements Comparator<Method> {

	@Override
	public int compare(Method m1, Method m2) {
		
		if (isMoreSpecific(m1, m2)) return -1;
		if (isMoreSpecific(m2, m1)) return 1;
		
		return 0;
	}
	
	public static boolean isMoreSpecific(Method m1, Method m2) {
		Class<?>[] args1 = m1.getParameterTypes();
		Class<?>[] args2 = m2.getParameterTypes();
		
		int count = 0;
		// m2 needs at least as many parameters as m1, and a method with no parameters counts as
		// more specific.
		for (int i = 0; i < args1.length; i++)
			if (isAssignableFrom(args2[i], args1[i])) count++;
		
		return count == args1.length;
	}

}

/*
 * Orders constructors so more specific ones sort first. c1 counts as more specific than c2 when
 * isAssignableFrom(c2's type, c1's type) holds at every position of c1's parameters, and compare
 * returns 0 only when neither constructor is more specific.
 */
package xgi.ut.dsl.utl.overloading;

import static xgi.ut.dsl.utl.ReflectionUtil.isAssignableFrom;

import java.lang.reflect.Constructor;
import java.util.Comparator;

public class ConstructorSpecificityComparator implements Comparator<Constructor<?>> {

	@Override
	public int compare(Constructor<?> c1, Constructor<?> c2) {
		
		if (isMoreSpecific(c1, c2)) return -1;
		if (isMoreSpecific(c2, c1)) return 1;
		
		return 0;
	}
	
	public static boolean isMoreSpecific(Constructor<?> c1, Constructor<?> c2) {
		Class<?>[] args1 = c1.getParameterTypes();
		Class<?>[] args2 = c2.getParameterTypes();
		
		int count = 0;
		// c2 needs at least as many parameters as c1. A c1 with no parameters counts as more
		// specific than any other constructor.
		for (int i = 0; i < args1.length; i++)
			if (isAssignableFrom(args2[i], args1[i])) count++;
		
		return count == args1.length;
	}
}

/*
 * Checks how ReflectionUtil resolves overloads: assignability with widening and boxing, choosing
 * the most specific method or constructor, and the error messages when a call is ambiguous or fits
 * nothing.
 */
package xgi.ut.dsl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import xgi.ut.dsl.utl.ReflectionUtil;

public class OverloadingTest {

	private static Class<?>[] chosen(Class<?> clazz, String name, Object... args) {
		return ReflectionUtil.getMostSpecificMatch(clazz, name, Arrays.asList(args), null).getParameterTypes();
	}

	private static String errorOf(Class<?> clazz, String name, Object... args) {
		try {
			ReflectionUtil.getMostSpecificMatch(clazz, name, Arrays.asList(args), null);
		} catch (RuntimeException e) {
			return e.getMessage();
		}
		// Reached only when resolution succeeded, which none of these error cases may do.
		throw new AssertionError("a method was chosen");
	}

	@Test
	public void widensAndBoxesAsJavaDoes() {
		assertEquals(true, ReflectionUtil.isAssignableFrom(long.class, int.class));
		assertEquals(false, ReflectionUtil.isAssignableFrom(int.class, long.class));
		// Long unboxes to long, which does not narrow to int.
		assertEquals(false, ReflectionUtil.isAssignableFrom(int.class, Long.class));
		// Integer unboxes to int, which then widens to double.
		assertEquals(true, ReflectionUtil.isAssignableFrom(double.class, Integer.class));
		assertEquals(false, ReflectionUtil.isAssignableFrom(int.class, String.class));
		assertEquals(true, ReflectionUtil.isAssignableFrom(Object.class, int.class));
		assertEquals(false, ReflectionUtil.isAssignableFrom(int.class, Object.class));
	}

	@Test
	public void choosesTheMostSpecificOverload() throws Exception {
		assertEquals("x", ReflectionUtil.instanciate(StringBuilder.class, Collections.singletonList("x")).toString());
		// append(int) is chosen over the wider append(long) and the boxed append(Object).
		assertArrayEquals(new Class<?>[] { int.class }, chosen(StringBuilder.class, "append", 3));
		assertArrayEquals(new Class<?>[] { long.class }, chosen(Math.class, "abs", 3L));
		// The int 2 widens to long, and max(long, long) is more specific than the float and double
		// versions, which also apply.
		assertArrayEquals(new Class<?>[] { long.class, long.class }, chosen(Math.class, "max", 2, 7L));
	}

	@Test
	public void reportsAmbiguityAndMissingOverloads() {
		assertThat(errorOf(Fixtures.class, "pick", 1, 2), containsString("ambiguous"));
		// The message lists the runtime classes of the arguments, so the int 1 appears boxed as
		// Integer.
		assertThat(errorOf(StringBuilder.class, "append", 1, "a"),
				containsString("append(java.lang.Integer, java.lang.String) not found in class"));
		// A null argument is shown as null in the message.
		assertThat(errorOf(StringBuilder.class, "insert", (Object) null), containsString("insert(null) not found"));
	}
}

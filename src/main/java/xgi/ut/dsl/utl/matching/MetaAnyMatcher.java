/*
 * Produces a Mockito matcher that accepts any argument of a declared type, holding no value of its
 * own.
 */
package xgi.ut.dsl.utl.matching;

import static org.mockito.Matchers.*;

import xgi.ut.dsl.utl.ReflectionUtil;

public class MetaAnyMatcher implements MetaMatcher {

	private Class<?> clazz;
	
	public MetaAnyMatcher(Class<?> clazz) {
		this.clazz = clazz;
	}
	
	@Override
	public Class<?> getDeclaredType() {
		return clazz;
	}

	@Override
	public Object getActualValue() {
		return null;
	}

	@Override
	public Object match() {
		// The checks run on the result of ReflectionUtil.unwrap, so any primitive class it returns
		// selects the matching any<Primitive>() call, whose non-null default can fill a primitive
		// parameter.
		Class<?> unwrapped = ReflectionUtil.unwrap(getDeclaredType());
		if (char.class.equals(unwrapped)) {
			return anyChar();
		} else if (byte.class.equals(unwrapped)) {
			return anyByte();
		} else if (short.class.equals(unwrapped)) {
			return anyShort();
		} else if (int.class.equals(unwrapped)) {
			return anyInt();
		} else if (long.class.equals(unwrapped)) {
			return anyLong();
		} else if (float.class.equals(unwrapped)) {
			return anyFloat();
		} else if (double.class.equals(unwrapped)) {
			return anyDouble();
		} else if (boolean.class.equals(unwrapped)) {
			return anyBoolean();
		} else {
			// Every other type falls through to any() with the declared type as stored, not the
			// unwrapped one.
			return any(clazz);
		}
	}

	@Override
	public void setDeclaredType(Class<?> clazz) {
		this.clazz = clazz;
	}

	@Override
	public void setActualValue(Object o) {
		// has no actual value
	}

}

/*
 * Passes a reflected method when its name equals the expected name, its parameter types match the
 * expected list by ReflectionUtil.argumentsTypeMatch, and, if a result type was given,
 * ReflectionUtil.isAssignableFrom accepts its return type against it. toString renders the
 * expected signature for messages.
 */
package xgi.ut.dsl.utl.filtering;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import xgi.ut.dsl.utl.ReflectionUtil;

public class SignatureMatchFilter implements Filter<Method> {
	
	private final String name;
	private final List<Class<?>> argsType;
	/**
	 * Null means the return type is not checked and is left out of toString.
	 */
	private final Class<?> resultType;
	
	
	public SignatureMatchFilter(String name, List<Class<?>> argsType, Class<?> resultType) {
		this.name = name;
		this.argsType = argsType;
		this.resultType = resultType;
	}


	@Override
	public boolean isCompliant(Method m) {
		return signatureMatch(m, name, argsType, resultType);
	}
	
	@Override
	public String toString() {
		// Example: resultType int, name "foo" and argsType [String] give "int
		// foo(java.lang.String)"; a null resultType gives "foo(java.lang.String)".
		return String.format("%1$s%2$s(%3$s)", resultType == null ? "" : resultType.getCanonicalName() + " ", name, argsString());
	}
	
	
//	========================================[ PRIVATE ]===========================================
	
	private boolean signatureMatch(Method m, String name, List<Class<?>> argsType, Class<?> resultType) {
		// The cheap name comparison runs first, so the type checks run only for methods with the
		// requested name.
		return m.getName().equals(name) && 
			   ReflectionUtil.argumentsTypeMatch(m.getParameterTypes(), argsType) && 
			   (resultType == null || ReflectionUtil.isAssignableFrom(m.getReturnType(), resultType));
	}
	
	/**
	 * Joins canonical parameter type names with ", ", e.g. int and java.lang.String give "int,
	 * java.lang.String"; a null type gives "null". An empty list gives "".
	 */
	private String argsString() {
		StringBuffer args = new StringBuffer();
		for (Iterator<Class<?>> it = argsType.iterator(); it.hasNext();) {
			Class<?> type = it.next();
			args.append(type == null ? "null" : type.getCanonicalName());
			if (it.hasNext()) args.append(", ");
		}
		return args.toString();
	}

}

/*
 * Deferred argument matcher: a declared type, a value, and match() producing the Mockito matcher.
 */
package xgi.ut.dsl.utl.matching;

public interface MetaMatcher {
	
	Class<?> getDeclaredType();
	void setDeclaredType(Class<?> clazz);
	
	Object getActualValue();
	void setActualValue(Object value);	
	
	Object match();
}

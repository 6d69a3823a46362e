/*
 * Holds the value and declared type for the value-based meta matchers, so each subclass only turns
 * the value into a Mockito matcher in match(). The one-argument constructor takes the declared
 * type from the value's runtime class, or null for a null value, and the setters can replace
 * either later.
 */
package xgi.ut.dsl.utl.matching;

public abstract class AbstractMetaMatcher implements MetaMatcher {
	
	private Object value;
	private Class<?> clazz;
	
	public AbstractMetaMatcher(Object value) {
		this.value = value;
		clazz = value == null ? null : value.getClass();
	}
	
	public AbstractMetaMatcher(Object value, Class<?> clazz) {
		this.value = value;
		this.clazz = clazz;
	}

	@Override
	final public Class<?> getDeclaredType() {
		return clazz;
	}

	@Override
	final public Object getActualValue() {
		return value;
	}

	@Override
	final public void setDeclaredType(Class<?> clazz) {
		this.clazz = clazz;
	}

	@Override
	final public void setActualValue(Object o) {
		this.value = o;
	}
	
	@Override
	abstract public Object match();
}

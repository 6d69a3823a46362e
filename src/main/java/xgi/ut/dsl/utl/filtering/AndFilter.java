/*
 * Combines two filters so an object passes only when both do; the second filter is consulted only
 * if the first passes.
 */
package xgi.ut.dsl.utl.filtering;

public class AndFilter<T> implements Filter<T> {
	
	private final Filter<T> a;
	private final Filter<T> b;

	public AndFilter(Filter<T> a, Filter<T> b) {
		this.a = a;
		this.b = b;
	}

	@Override
	public boolean isCompliant(T obj) {
		return a.isCompliant(obj) && b.isCompliant(obj);
	}
	
	@Override
	public String toString() {
		return a.toString() + " and " + b.toString();
	}
}

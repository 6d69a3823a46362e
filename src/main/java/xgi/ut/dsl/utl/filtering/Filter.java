/*
 * A single yes-or-no test applied to one object of type T.
 */
package xgi.ut.dsl.utl.filtering;

public interface Filter<T> {
	
	boolean isCompliant(T obj);

}

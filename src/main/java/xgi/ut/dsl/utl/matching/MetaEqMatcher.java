/*
 * Yields Mockito's eq matcher, which accepts arguments equal to the held value.
 */
package xgi.ut.dsl.utl.matching;

import static org.mockito.Matchers.eq;

public class MetaEqMatcher extends AbstractMetaMatcher implements MetaMatcher {

	public MetaEqMatcher(Object value) {
		super(value);
	}

	@Override
	public Object match() {
		return eq(getActualValue());
	}

}

/*
 * Yields Mockito's same matcher, which accepts only the held instance itself, by identity.
 */
package xgi.ut.dsl.utl.matching;

import static org.mockito.Matchers.same;

public class MetaSameMatcher extends AbstractMetaMatcher implements MetaMatcher {

	public MetaSameMatcher(Object value) {
		super(value);
	}

	@Override
	public Object match() {
		return same(getActualValue());
	}

}

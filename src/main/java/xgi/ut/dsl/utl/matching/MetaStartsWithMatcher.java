/*
 * Yields Mockito's startsWith matcher for the held prefix; the value is typed Object but must be a
 * String when match() runs.
 */
package xgi.ut.dsl.utl.matching;

import static org.mockito.Matchers.startsWith;

public class MetaStartsWithMatcher extends AbstractMetaMatcher implements MetaMatcher {

	public MetaStartsWithMatcher(Object value) {
		super(value);
	}

	@Override
	public Object match() {
		return startsWith((String)getActualValue());
	}

}

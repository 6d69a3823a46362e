/*
 * Wraps a string so that match() yields Mockito's endsWith matcher for arguments ending with it.
 */
package xgi.ut.dsl.utl.matching;

import static org.mockito.Matchers.endsWith;

public class MetaEndsWithMatcher extends AbstractMetaMatcher implements MetaMatcher {

	public MetaEndsWithMatcher(String value) {
		super(value);
	}

	@Override
	public Object match() {
		return endsWith((String)getActualValue());
	}

}

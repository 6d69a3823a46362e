/*
 * Treats the held value as a regular expression and yields Mockito's matches matcher, so the value
 * must be a String.
 */
package xgi.ut.dsl.utl.matching;

import static org.mockito.Matchers.matches;

public class MetaMatchesMatcher extends AbstractMetaMatcher implements MetaMatcher {

	public MetaMatchesMatcher(Object value) {
		super(value);
	}

	@Override
	public Object match() {
		return matches((String)getActualValue());
	}

}

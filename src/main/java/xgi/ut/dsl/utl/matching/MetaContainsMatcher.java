/*
 * Wraps a string so that match() yields Mockito's contains matcher for arguments holding that
 * substring.
 */
package xgi.ut.dsl.utl.matching;

import static org.mockito.Matchers.contains;

public class MetaContainsMatcher extends AbstractMetaMatcher implements MetaMatcher {

	public MetaContainsMatcher(String value) {
		super(value);
	}

	@Override
	public Object match() {
		return contains((String)getActualValue());
	}

}

/*
 * Yields Mockito's refEq matcher, which compares arguments field by field with the held value
 * while skipping the named fields.
 */
package xgi.ut.dsl.utl.matching;

import static org.mockito.Matchers.refEq;

import java.util.List;

public class MetaRefEqMatcher extends AbstractMetaMatcher implements MetaMatcher {
	
	private List<String> exclusions;

	public MetaRefEqMatcher(Object value, List<String> exclusions) {
		super(value);
		this.exclusions = exclusions;
	}

	@Override
	public Object match() {
		// An empty exclusion list compares every field.
		return refEq(getActualValue(), exclusions.toArray(new String[0]));
	}
}

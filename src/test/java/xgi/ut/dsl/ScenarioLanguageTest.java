/*
 * Lets ScenarioRule run each test's scenario file before the body, then reads the variables the
 * script set through rule.get and checks the context fields it wrote.
 */
package xgi.ut.dsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Point;

import org.junit.Rule;
import org.junit.Test;

import xgi.ut.dsl.junit.annot.Context;
import xgi.ut.dsl.junit.annot.Scenario;
import xgi.ut.dsl.junit.rule.ScenarioRule;

public class ScenarioLanguageTest {

	@Rule
	public ScenarioRule rule = new ScenarioRule();

	/**
	 * Marked as the context, so the scripts can read and set this holder's fields; count is
	 * expected to be 42 afterwards.
	 */
	@Context
	public Fixtures.Holder holder = new Fixtures.Holder();

	@Test
	@Scenario(scriptFile = "objects.scenario")
	public void buildsObjectsAndCallsMethods() {
		assertEquals("ab3true\n", rule.get("text", String.class));
		// The cast unboxes the Long; otherwise both assertEquals(long, long) and
		// assertEquals(Object, Object) would apply and the call would be ambiguous.
		assertEquals(7L, (long) rule.get("max", Long.class));
	}

	@Test
	@Scenario(scriptFile = "mocks.scenario")
	public void stubsMocksThroughMatchers() {
		Fixtures.Service service = rule.get("service", Fixtures.Service.class);
		assertEquals("found", service.find("abc"));
		assertEquals("plain", service.find("x"));
		// A key that no stub matches yields null.
		assertEquals(null, service.find("zzz"));
		assertEquals(5, service.count(9L));
		try {
			service.find("boom");
			fail("stubbed to throw");
		} catch (IllegalStateException e) {
			assertEquals("boom", e.getMessage());
		}
	}

	@Test
	@Scenario(scriptFile = "conversion.scenario")
	public void convertsTextWithParserClass() {
		assertEquals(new Point(3, 4), rule.get("point", Point.class));
	}

	@Test
	@Scenario(scriptFile = "context.scenario")
	public void readsAndSetsContextFields() {
		assertEquals("hello world", rule.get("reply", String.class));
		assertEquals(42, holder.count);
	}
}

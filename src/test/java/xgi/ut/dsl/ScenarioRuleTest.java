/*
 * Checks the order in which ScenarioRule runs scripts, that they share variables, and what a test
 * without @Scenario sees.
 */
package xgi.ut.dsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import xgi.ut.dsl.junit.annot.Scenario;
import xgi.ut.dsl.junit.rule.ScenarioRule;

public class ScenarioRuleTest {

	@Rule
	public ScenarioRule rule = new ScenarioRule();

	@Test
	@Scenario(description = "file, then scripts", scriptFile = "first.scenario", scripts = { "second.scenario" })
	public void runsScriptFileThenScriptsSharingVariables() {
		// first,second shows both the run order and that the second script saw the variable left
		// by the first.
		assertEquals("first,second", rule.get("order", String.class));
	}

	@Test
	public void testWithoutScenarioSeesNoVariables() {
		assertTrue(rule.getVariables().isEmpty());
	}
}

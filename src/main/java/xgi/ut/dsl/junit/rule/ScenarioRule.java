/*
 * A JUnit method rule that, for a test method annotated with @Scenario, builds a
 * ScenarioInterpretation before running the test; other tests run untouched. The interpretation
 * gets the annotation's script resources (scriptFile first, then scripts) and a context object.
 * The context is the value of a @Context field of the test instance, or else the instance itself.
 * The interpretation is kept per rule instance, so getVariables and get see the test that ran
 * last.
 */
package xgi.ut.dsl.junit.rule;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.rules.MethodRule;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;

import scala.collection.JavaConversions;

import xgi.ut.dsl.interpreters.ext.ScenarioInterpretation;
import xgi.ut.dsl.junit.annot.Context;
import xgi.ut.dsl.junit.annot.Scenario;
import xgi.ut.dsl.utl.ReflectionUtil;

public class ScenarioRule implements MethodRule {

	/**
	 * Matches an empty or whitespace-only string, so a blank scriptFile adds nothing.
	 */
	private static final String BLANK = "\\s*";

	private ScenarioInterpretation currentInterpretation = null;

	@Override
	public Statement apply(
			final Statement base,
			final FrameworkMethod method,
			final Object target) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {

				// Cleared first so a test without @Scenario, or one whose setup throws, never sees
				// an earlier test's variables.
				currentInterpretation = null;

				Scenario scenarioAnnot = method.getAnnotation(Scenario.class);

				if (scenarioAnnot == null) {
					base.evaluate();
					return;
				}

				System.out.println(String.format("Initializing test '%s' with '%s'", method.getName(), scenarioAnnot.description()));

				ArrayList<String> resourcesToLoad = new ArrayList<String>();

				if (!scenarioAnnot.scriptFile().matches(BLANK)) {
					resourcesToLoad.add(scenarioAnnot.scriptFile());
				}
				resourcesToLoad.addAll(Arrays.asList(scenarioAnnot.scripts()));

				// Built before base.evaluate, so the test body can already read variables through
				// getVariables or get.
				currentInterpretation = new ScenarioInterpretation(
						getContext(target),
						getFiles(resourcesToLoad, target),
						new HashMap<String, Object>());

				base.evaluate();
			}
		};
	}

	/**
	 * A new empty map when no scenario has run; otherwise a Java view over the interpretation's
	 * Scala map.
	 */
	public Map<String, ?> getVariables() {
		if (currentInterpretation == null) {
			return new HashMap<String, Object>();
		}
		return JavaConversions.mutableMapAsJavaMap(currentInterpretation.variables());
	}

	private Object getContext(Object target) throws IllegalAccessException {
		for (Field f : ReflectionUtil.getAllFields(target.getClass()).values()) {
			if (f.isAnnotationPresent(Context.class)) {
				return f.get(target);
			}
		}
		return target;
	}

	private File[] getFiles(ArrayList<String> fnames, Object target) throws URISyntaxException {
		File[] ret = new File[fnames.size()];
		for (int i = 0; i < fnames.size(); i++) {
			// Names resolve against the test class's package unless they start with '/'; a missing
			// resource yields null, and toURI then throws NullPointerException.
			URL scriptURL = target.getClass().getResource(fnames.get(i));
			ret[i] = new File(scriptURL.toURI());
		}
		return ret;
	}
	
	public <T> T get(String variable, Class<T> type) {
		// The cast is unchecked, so a wrong type shows up as a ClassCastException where the caller
		// uses the value.
		return (T) getVariables().get(variable);
	}

}

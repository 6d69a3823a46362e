/*
 * Checks that errors from ScenarioInterpretation name the failing script and line and say what
 * went wrong.
 */
package xgi.ut.dsl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xgi.ut.dsl.interpreters.ext.ScenarioInterpretation;

public class ScenarioErrorsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the lines to a fresh temporary script, interprets it with a new Holder as context and
	 * an empty variable map, and returns the message of the exception that must follow.
	 */
	private String errorOf(String... lines) throws IOException {
		File script = folder.newFile("broken.scenario");
		Files.write(script.toPath(), Arrays.asList(lines));
		try {
			new ScenarioInterpretation(new Fixtures.Holder(), new File[] { script }, new HashMap<String, Object>());
		} catch (RuntimeException e) {
			return e.getMessage();
		}
		throw new AssertionError("the scenario ran without an error");
	}

	@Test
	public void parseErrorNamesFileLineAndWhatWasExpected() throws IOException {
		String message = errorOf("a = 1", "", "b = new java.lang.StringBuilder(");
		assertThat(message, containsString("broken.scenario, line 3"));
		assertThat(message, containsString("expected"));
	}

	@Test
	public void unknownNameIsNamed() throws IOException {
		assertThat(errorOf("a = greeting", "b = missing"), containsString("line 2: Unknown name missing"));
	}

	@Test
	public void stubbingAnObjectThatIsNoMockIsRefused() throws IOException {
		assertThat(errorOf("list = new java.util.ArrayList()", "when list.size() return 3"),
				containsString("You cannot configure a result on an object that is not a mock"));
	}

	@Test
	public void parserClassWithoutConversionMethodIsRefused() throws IOException {
		// String has no public static method marked @ConversionMethod, so it cannot serve as a
		// parser class.
		assertThat(errorOf("n = \"1\" as java.lang.String"),
				containsString("contains no public static method annotated with @ConversionMethod"));
	}
}

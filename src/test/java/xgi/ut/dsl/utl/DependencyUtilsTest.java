package xgi.ut.dsl.utl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DependencyUtilsTest {

	@Test
	public void resolvesTheShippedIvyFileAgainstMavenCentral() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			DependencyUtils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertThat(printed.toString(), containsString("ivy.xml were successfully resolved"));
	}
}

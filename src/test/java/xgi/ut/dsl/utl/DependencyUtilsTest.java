/*
 * Runs DependencyUtils.main with System.out captured and checks its report that ivy.xml was
 * resolved, once from the normal class path and once from a folder whose path contains a space.
 */
package xgi.ut.dsl.utl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ivy.Ivy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DependencyUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String printedBy(Class<?> program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is redirected only for the reflective call and restored in finally, even when
		// main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			program.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void resolvesTheShippedIvyFileAgainstMavenCentral() throws Exception {
		assertThat(printedBy(DependencyUtils.class), containsString("ivy.xml were successfully resolved"));
	}

	@Test
	public void findsTheIvyFileInAFolderWithASpace() throws Exception {
		Path spaced = folder.newFolder("with space").toPath();
		Files.copy(new File(DependencyUtils.class.getResource("/ivy.xml").toURI()).toPath(), spaced.resolve("ivy.xml"));
		// With the platform class loader as parent, the application class path is left out, so
		// DependencyUtils is loaded afresh from these locations and finds ivy.xml in the spaced
		// folder, which comes first in the URL list.
		URLClassLoader loader = new URLClassLoader(new URL[] { spaced.toUri().toURL(),
				DependencyUtils.class.getProtectionDomain().getCodeSource().getLocation(),
				Ivy.class.getProtectionDomain().getCodeSource().getLocation() }, ClassLoader.getPlatformClassLoader());
		// The expected path keeps the space as written, not percent-encoded.
		assertThat(printedBy(loader.loadClass(DependencyUtils.class.getName())),
				containsString("with space/ivy.xml were successfully resolved"));
	}
}

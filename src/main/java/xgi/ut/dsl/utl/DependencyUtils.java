/*
 * Resolves the dependencies declared in the classpath resource /ivy.xml with Apache Ivy. Ivy's
 * base directory is ~/.lch, and a chain resolver set as the default holds one Maven 2 compatible
 * repository. resolveDependencies prints the report's problem messages on standard error, or a
 * success line on standard output. main runs it and prints the stack trace of any throwable.
 */
package xgi.ut.dsl.utl;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.util.List;

import org.apache.ivy.Ivy;
import org.apache.ivy.core.report.ResolveReport;
import org.apache.ivy.core.settings.IvySettings;
import org.apache.ivy.plugins.resolver.ChainResolver;
import org.apache.ivy.plugins.resolver.IBiblioResolver;

public class DependencyUtils {

	public static void main(String[] args) {
		try {
			resolveDependencies();
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	public static void resolveDependencies() throws ParseException, IOException {

		Ivy ivy = Ivy.newInstance(getIvySettings());

		File dependencyFile = getIvyDependencyFile();

		// Resolution problems come back in the report rather than as exceptions, hence the
		// hasError check.
		ResolveReport resolveReport = ivy.resolve(dependencyFile);

		if (resolveReport.hasError()) {
			System.err.println(getErrorString(resolveReport));
		} else {
			System.out.println("Dependencies in file " + dependencyFile +
					" were successfully resolved");
		}

	}

	private static String getErrorString(ResolveReport resolveReport) {
		StringBuffer errorMsgs = new StringBuffer();
		@SuppressWarnings("unchecked")
		List<String> problems = resolveReport.getAllProblemMessages();
		// With no problem messages the result is an empty string, printed as a blank line.
		if (problems != null && !problems.isEmpty()) {
			for (String problem : problems) {
				errorMsgs.append(problem);
				errorMsgs.append("\n");
			}
		}

		return errorMsgs.toString();
	}

	/**
	 * The URL is read as a URI, so escapes such as %20 for spaces are decoded. A missing ivy.xml
	 * throws NullPointerException.
	 */
	private static File getIvyDependencyFile() {
		return new File(
				URI.create(DependencyUtils.class.getResource("/ivy.xml").toString()));
	}

	private static IvySettings getIvySettings() {
		IvySettings ivySettings = new IvySettings();

		ivySettings.setBaseDir(getLchFolder());

		ChainResolver resolver = new ChainResolver();
		// This name must equal the one given to setDefaultResolver below.
		resolver.setName("chained");

		IBiblioResolver maven2 = new IBiblioResolver();
		// Maven 2 layout, so dotted organisation names map to slash-separated directories under
		// the root.
		maven2.setM2compatible(true);
		maven2.setName("java-net-maven2");
		maven2.setRoot("https://repo.maven.apache.org/maven2");

		resolver.add(maven2);

		ivySettings.setBaseDir(getLchFolder());
		ivySettings.addResolver(resolver);
		ivySettings.setDefaultResolver("chained");

		return ivySettings;
	}

	private static File getLchFolder() {
		// mkdir creates only this last directory, and its result is not checked.
		File baseDir = new File(System.getProperty("user.home") +
				"/.lch");
		if (!baseDir.exists()) {
			baseDir.mkdir();
		}
		return baseDir;
	}
}

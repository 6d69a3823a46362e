/*
 * Supplies a mockable interface, a text-to-Point parser, a context object and an ambiguous pair of
 * overloads for the scenario tests.
 */
package xgi.ut.dsl;

import java.awt.Point;

import xgi.ut.dsl.annot.ConversionMethod;

/**
 * Classes that the test scenarios build, mock and convert with.
 */
public class Fixtures {

	public interface Service {
		String find(String key);

		int count(long from);
	}

	public static class PointParser {
		@ConversionMethod
		public static Point parse(String text) {
			String[] xy = text.split(",");
			return new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
		}
	}

	public static class Holder {
		public String greeting = "hello";
		public int count;
	}

	/**
	 * Two Integer arguments fit both overloads and neither is more specific, so such a call is
	 * ambiguous.
	 */
	public static void pick(Integer a, Object b) {
	}

	public static void pick(Object a, Integer b) {
	}
}

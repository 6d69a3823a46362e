/*
 * Chooses a constructor or method for a call from the runtime classes of its arguments, much like
 * Java overload resolution. It then invokes that member with Number arguments converted to the
 * parameter types. Fields and methods, inherited ones included, are collected up the superclass
 * chain, made accessible and cached per class in static maps. Method selection runs getAllMethods,
 * then a Filter, then a specificity sort, and fails when nothing passes or the first two tie. The
 * same lookup configures results or exceptions on cglib-enhanced mocks from MetaMatcher lists, and
 * @ConversionMethod methods turn text into values.
 */
package xgi.ut.dsl.utl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mockito.cglib.proxy.Enhancer;

import xgi.ut.dsl.annot.ConversionMethod;
import xgi.ut.dsl.utl.filtering.AndFilter;
import xgi.ut.dsl.utl.filtering.Filter;
import xgi.ut.dsl.utl.filtering.IsStaticFilter;
import xgi.ut.dsl.utl.filtering.SignatureMatchFilter;
import xgi.ut.dsl.utl.matching.MetaMatcher;
import xgi.ut.dsl.utl.mock.MockInvocation;
import xgi.ut.dsl.utl.mock.SetMockResult;
import xgi.ut.dsl.utl.mock.ThrowException;
import xgi.ut.dsl.utl.overloading.ConstructorSpecificityComparator;
import xgi.ut.dsl.utl.overloading.MethodSpecificityComparator;

public class ReflectionUtil {

	/**
	 * Per class, every field from the class up to but excluding Object, keyed by name; a subclass
	 * field replaces a same-named superclass field. The cached maps are handed out directly, so
	 * callers must not modify them.
	 */
	private static final Map<Class<?>, Map<String, Field>> FIELD_CACHE = new HashMap<Class<?>, Map<String, Field>>();
	/**
	 * Per class, the declared methods of the class and all its superclasses, grouped by name; an
	 * overriding method and the one it overrides both stay in the list. These maps are also
	 * returned as stored.
	 */
	private static final Map<Class<?>, Map<String, List<Method>>> METHOD_CACHE = new HashMap<Class<?>, Map<String, List<Method>>>();

	/**
	 * For each primitive target, the primitive sources it accepts, itself included, following Java
	 * widening: long takes int, but int does not take long, and short does not take char. char has
	 * no entry, so isAssignableFrom falls back to equality for it.
	 */
	private static final Map<Class, List<Class>> BOXING_MATRIX;

	static {
		BOXING_MATRIX = new HashMap<Class, List<Class>>();
		BOXING_MATRIX.put(double.class, Arrays.<Class>asList(char.class, byte.class, short.class, int.class, long.class, float.class, double.class));
		BOXING_MATRIX.put(float.class, Arrays.<Class>asList(char.class, byte.class, short.class, int.class, long.class, float.class));
		BOXING_MATRIX.put(long.class, Arrays.<Class>asList(char.class, byte.class, short.class, int.class, long.class));
		BOXING_MATRIX.put(int.class, Arrays.<Class>asList(char.class, byte.class, short.class, int.class));
		BOXING_MATRIX.put(short.class, Arrays.<Class>asList(byte.class, short.class));
		BOXING_MATRIX.put(byte.class, Arrays.<Class>asList(byte.class));
		BOXING_MATRIX.put(boolean.class, Arrays.<Class>asList(boolean.class));
	}

	/**
	 * Chooses a constructor from the runtime classes of args and opens it even if private. Number
	 * arguments are converted to the parameter types before the call; e.g. an Integer 3 passed to
	 * a long parameter arrives as Long 3.
	 */
	public static final Object instanciate(
			Class<?> clazz,
			List<?> args)
					throws IllegalArgumentException,
					InstantiationException,
					IllegalAccessException,
					InvocationTargetException {

		Constructor<?> constr = ReflectionUtil.getMostSpecificConstructor(
				clazz,
				args);

		constr.setAccessible(true);

		return constr.newInstance(boxArgs(args.toArray(), constr.getParameterTypes()));
	}

	public static Constructor<?> getMostSpecificConstructor(Class<?> clazz, List<?> args) {
		// Only constructors declared on clazz itself count; the array is empty for interfaces,
		// arrays and primitive types, which leads to the first error.
		Constructor<?>[] all = clazz.getDeclaredConstructors();

		if (all == null || all.length == 0) {
			throw new RuntimeException("No such constructor " + clazz.getCanonicalName() + "(" + Arrays.asList(args.toArray()) + ")");
		}

		List<Constructor<?>> matching = new ArrayList<Constructor<?>>();

		for (Constructor<?> constr : all) {
			Class<?>[] paramTypes = constr.getParameterTypes();
			// A null argument is accepted for any parameter type, since it has no class.
			if (argumentsMatch(paramTypes, args)) {
				matching.add(constr);
			}
		}

		if (matching.isEmpty()) {
			throw new RuntimeException("No such constructor " + clazz.getCanonicalName() + "(" + Arrays.asList(args.toArray()) + ")");
		}

		ConstructorSpecificityComparator cmp = new ConstructorSpecificityComparator();
		// The most specific constructor sorts first; only the first two are compared, and a tie
		// between them means the choice is ambiguous.
		Collections.sort(matching, cmp);

		if (matching.size() > 1) {
			Constructor<?> _1st = matching.get(0), _2nd = matching.get(1);
			if (cmp.compare(_1st, _2nd) == 0) {
				throw new RuntimeException(String.format("I cannot choose the proper constructor to execute : it's ambiguous between at least \n%1$s\n%2$s ", _1st, _2nd));
			}
		}
		return matching.get(0);
	}


	/**
	 * The lookup uses the target's runtime class, so private and inherited methods are candidates;
	 * result is passed as null, so no result class goes to the filter.
	 */
	public static final Object invoke(
			Object target,
			String name,
			List<?> params)
					throws NoSuchMethodException,
					IllegalAccessException,
					InvocationTargetException {

		Class<?> clazz = target.getClass();

		Method m = ReflectionUtil.getMostSpecificMatch(
				clazz,
				name,
				params,
				null);
		return m.invoke(
				target,
				boxArgs(params.toArray(),
						m.getParameterTypes()));
	}

	public static final Object invokeStatic(
			Class<?> clazz,
			String name,
			List<?> params)
					throws NoSuchMethodException,
					IllegalAccessException,
					InvocationTargetException {

		// Checked first so that a class with no method of this name at all gets its own message; a
		// name used only by instance methods fails later, in getMostSpecificMatchFromFilter.
		List<Method> possibles = ReflectionUtil.getAllMethods(clazz).get(name);
		if (possibles == null || possibles.isEmpty()) {
			throw new RuntimeException(String.format(
					"No static method is found in class %s with name %s (at all)",
					clazz.getCanonicalName(),
					name));
		}

		Method m = getMostSpecificStaticMatch(
				clazz,
				name,
				params,
				null);
		// Invoked with a null receiver, as a static call.
		return m.invoke(
				null,
				boxArgs(params.toArray(),
						m.getParameterTypes()));
	}

	/**
	 * Delegates to invokeOnMock with result wrapped in a SetMockResult and returns whatever that
	 * invocation returns.
	 */
	public static final Object invokeResult(
			Object target,
			String name,
			List<? extends MetaMatcher> params,
			Object result)
					throws NoSuchMethodException,
					IllegalAccessException,
					InvocationTargetException {

		return invokeOnMock(
				target,
				name,
				params,
				new SetMockResult(result),
				"You cannot configure a result on an object that is not a mock");
	}

	/**
	 * Same path as invokeResult, with the throwable wrapped in a ThrowException; the invocation's
	 * return value is discarded.
	 */
	public static final void invokeException(
			Object target,
			String name,
			List<? extends MetaMatcher> params,
			Throwable result)
					throws NoSuchMethodException,
					IllegalAccessException,
					InvocationTargetException {

		invokeOnMock(target,
				name,
				params,
				new ThrowException(result),
				"You cannot configure an exception on an object that is not a mock");
	}

	/**
	 * Matches the signature on the matchers' declared types, not their values. The method is
	 * looked up before the mock check, so an unknown method is reported first. Exceptions from the
	 * invocation reach the caller.
	 */
	private static final Object invokeOnMock(
			Object target,
			String name,
			List<? extends MetaMatcher> params,
			MockInvocation invocation,
			String errorText) throws InvocationTargetException, IllegalAccessException {

		Class<?> clazz = target.getClass();

		// The overload is chosen from each matcher's declared type, in order, one per parameter.
		List<Class<?>> actualArgsType = new ArrayList<Class<?>>();
		for (MetaMatcher matcher : params) {
			actualArgsType.add(matcher.getDeclaredType());
		}

		Method m = ReflectionUtil.getMostSpecificMatchFromFilter(
				clazz,
				name,
				new SignatureMatchFilter(
						name,
						actualArgsType,
						null));

		// Enhancer.isEnhanced is true only for classes generated by this cglib Enhancer, so a
		// plain object is rejected here even though its method was found.
		if (!Enhancer.isEnhanced(clazz)) {
			throw new IllegalStateException(errorText);
		}

		return invocation.invoke(
				target,
				m,
				params);
	}

	/**
	 * Uses annotated methods in getMethods order, which is unspecified. If one throws while being
	 * invoked, the next one is tried; if none converts the text, the last failure is the cause of
	 * the exception thrown. An annotated method not taking a single String still throws
	 * IllegalArgumentException from invoke.
	 */
	public static final Object invokeConversion(
			String text,
			Class<?> conversionClass) throws IllegalArgumentException {

		Method[] methods = conversionClass.getMethods();
		InvocationTargetException failure = null;

		for (Method m : methods) {
			ConversionMethod annotation = m.getAnnotation(ConversionMethod.class);
			if (annotation != null) {
				// These checks throw on the first annotated method that fails them, before any
				// later annotated method is tried.
				if (!Modifier.isStatic(m.getModifiers())) {
					throw new RuntimeException("The conversion method must be static");
				}
				if (!Modifier.isPublic(m.getModifiers())) {
					throw new RuntimeException("The conversion method must be public");
				}
				try {
					// The text is the one argument; the first call that returns ends the search,
					// even if it returns null.
					return m.invoke(
							null,
							text);
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
					failure = e;
				}
			}
		}

		if (failure != null) {
			throw new RuntimeException("The parser class " +
					conversionClass.getCanonicalName() +
					" could not convert \"" + text + "\": " + failure.getCause(), failure.getCause());
		}

		// getMethods lists only public methods, inherited ones included, so a class whose
		// annotated method is not public also ends up here.
		throw new RuntimeException("The parser class " +
				conversionClass.getCanonicalName() +
				" contains no public static method annotated with @ConversionMethod");
	}

	/**
	 * Recurses up the superclass chain and copies the parent's map before adding this class's
	 * fields, so the parent's cached entry stays unchanged. Object gets a new empty map on each
	 * call and is not cached; for a class directly under Object the result holds just its own
	 * declared fields.
	 */
	public static Map<String, Field> getAllFields(Class<?> clazz) {
		Map<String, Field> results = FIELD_CACHE.get(clazz);

		if (results != null) {
			return results;
		}

		if (clazz.equals(Object.class)) {
			return new HashMap<String, Field>();
		}

		Class<?> parent = clazz.getSuperclass();

		results = new HashMap<String, Field>(getAllFields(parent));

		for (Field f : clazz.getDeclaredFields()) {
			// Opened so callers can read private fields, as ScenarioRule does when it looks for a
			// context field.
			f.setAccessible(true);
			results.put(f.getName(), f);
		}

		FIELD_CACHE.put(
				clazz,
				results);

		return results;
	}

	public static Map<String, List<Method>> getAllMethods(Class<?> clazz) {
		Map<String, List<Method>> results = METHOD_CACHE.get(clazz);

		if (results != null) {
			return results;
		}

		// Null for Object, interfaces and primitive types, which ends the recursion; for ordinary
		// classes, Object's own declared methods are included.
		Class<?> parent = clazz.getSuperclass();

		results = new HashMap<String, List<Method>>();

		if (parent != null) {
			// copy the lists so the parent's cached entries are not modified below
			for (Map.Entry<String, List<Method>> entry : getAllMethods(parent).entrySet()) {
				results.put(entry.getKey(), new ArrayList<Method>(entry.getValue()));
			}
		}

		for (Method m : clazz.getDeclaredMethods()) {
			List<Method> methods = results.get(m.getName());

			if (methods == null) {
				methods = new ArrayList<Method>();
				results.put(m.getName(), methods);
			}

			// Opened so that private and protected methods can later be invoked without an access
			// error.
			m.setAccessible(true);
			methods.add(m);
		}

		METHOD_CACHE.put(
				clazz,
				results);
		return results;
	}

	public static Method getMostSpecificMatch(Class<?> clazz, String name, List<?> args, Object result) {
		// Argument classes come from runtime values, so a null argument contributes a null class;
		// the result's class, when a result is given, goes to the filter as well.
		Filter<Method> filter = new SignatureMatchFilter(name, classesOf(args), result == null ? null : result.getClass());
		return getMostSpecificMatchFromFilter(clazz, name, filter);
	}

	public static Method getMostSpecificStaticMatch(Class<?> clazz, String name, List<?> args, Object result) {
		Filter<Method> matches = new SignatureMatchFilter(name, classesOf(args), result == null ? null : result.getClass());
		Filter<Method> isStatic = new IsStaticFilter();
		// A method must pass both filters.
		return getMostSpecificMatchFromFilter(clazz, name, new AndFilter<Method>(matches, isStatic));
	}

	private static Method getMostSpecificMatchFromFilter(Class<?> clazz, String name, Filter<Method> matchFilter) {
		// filterMethods throws when the name is unknown; a known name with no accepted overload
		// reaches the empty check below, whose message shows the filter.
		List<Method> applicables = filterMethods(clazz, name, matchFilter);
		Comparator<Method> cmp = new MethodSpecificityComparator();
		Collections.sort(applicables, cmp);

		if (applicables.size() == 0) {
			String message = "%s not found in class %s\nYou might want to double check : \n* spelling mistakes \n* wrong arguments type\n* wrong return type\n";
			throw new RuntimeException(String.format(message, matchFilter.toString(), clazz));
		}

		if (applicables.size() > 1) {
			Method _1st = applicables.get(0), _2nd = applicables.get(1);
			// Only the top two are compared after sorting; equal specificity means there is no
			// single best method.
			if (cmp.compare(_1st, _2nd) == 0) {
				throw new RuntimeException(String.format("I cannot choose the proper method to execute : it's ambiguous between at least \n%1$s\n%2$s ", _1st, _2nd));
			}
		}
		return applicables.get(0);
	}

	private static List<Method> filterMethods(Class<?> clazz, String name, Filter<Method> filter) {
		List<Method> ret = new ArrayList<Method>();

		List<Method> possibilities = getAllMethods(clazz).get(name);

		if (possibilities == null || possibilities.isEmpty()) {
			throw new RuntimeException("Method " + name + " not found in " + clazz);
		}

		for (Method m : possibilities) {
			if (filter.isCompliant(m)) {
				ret.add(m);
			}
		}
		return ret;
	}

	private static List<Class<?>> classesOf(List<?> actualParams) {
		List<Class<?>> actualParamTypes = new ArrayList<Class<?>>();
		for (Object param : actualParams) {
			// A null argument stays as a null entry, so positions keep lining up with parameters.
			actualParamTypes.add(param == null ? null : param.getClass());
		}
		return actualParamTypes;
	}

	/**
	 * Calls match() on each matcher in order and collects the returned values at the same
	 * positions.
	 */
	public static List<Object> matchArgs(List<? extends MetaMatcher> args) {
		List<Object> matchedArgs = new ArrayList<Object>();

		for (MetaMatcher matcher : args) {
			matchedArgs.add(matcher.match());
		}

		return matchedArgs;
	}

	public static boolean argumentsMatch(Class<?>[] paramTypes, List<?> actualParams) {
		List<Class<?>> actualParamTypes = classesOf(actualParams);

		return argumentsTypeMatch(paramTypes, actualParamTypes);
	}

	public static boolean argumentsTypeMatch(
			Class<?>[] expectedParamTypes,
			List<Class<?>> actualParamTypes) {

		// Counts must be equal, so a varargs parameter matches only a single array argument; e.g.
		// (int...) against two Integers gives false.
		if (actualParamTypes.size() != expectedParamTypes.length) {
			return false;
		}

		boolean isMatch = true;

		for (int i = 0; i < expectedParamTypes.length; i++) {
			Class<?> arg = actualParamTypes.get(i);
			// A null entry matches any parameter, primitive ones included.
			if (arg != null) {
				isMatch &= isAssignableFrom(expectedParamTypes[i], arg);
			}
		}

		return isMatch;
	}

	public static boolean isAssignableFrom(Class<?> target, Class<?> source) {
		boolean assignable = false;

		// Primitive to primitive uses the widening table; e.g. (long, int) is true and (int, long)
		// is false, while char, absent from the table, matches only char.
		if (target.isPrimitive() && source.isPrimitive()) {
			List<Class> widenable = BOXING_MATRIX.get(target);
			assignable = widenable != null ? widenable.contains(source) : target.equals(source);
		} else if (Number.class.equals(target) || Number.class.equals(source)) {
			assignable = target.isAssignableFrom(wrap(source));
		} else if ((target.isPrimitive() ^ source.isPrimitive())
				|| (Number.class.isAssignableFrom(target)
				&& Number.class.isAssignableFrom(source))) {
			// Covers a wrapper against a primitive and two Number subclasses, both compared as
			// primitives; e.g. (double, Integer) is true. Where a side is no wrapper, boxing
			// decides; e.g. (Object, int) is true, (int, String) and (int, Object) are false.
			Class<?> t = unwrap(target), s = unwrap(source);
			assignable = t.isPrimitive() && s.isPrimitive() ? isAssignableFrom(t, s) : wrap(t).isAssignableFrom(wrap(s));
		} else {
			// Remaining reference types use the ordinary subtype check; e.g. (Object, String) is
			// true and (String, Object) false.
			assignable = target.isAssignableFrom(source);
		}

		return assignable;
	}

	/**
	 * Maps each of the eight wrapper classes to its primitive; any other type, Void included,
	 * comes back unchanged.
	 */
	public static Class<?> unwrap(Class<?> type) {
		if (Character.class.equals(type)) {
			return char.class;
		}
		if (Byte.class.equals(type)) {
			return byte.class;
		}
		if (Short.class.equals(type)) {
			return short.class;
		}
		if (Integer.class.equals(type)) {
			return int.class;
		}

		if (Long.class.equals(type)) {
			return long.class;
		}
		if (Float.class.equals(type)) {
			return float.class;
		}
		if (Double.class.equals(type)) {
			return double.class;
		}
		if (Boolean.class.equals(type)) {
			return boolean.class;
		}
		return type;
	}

	/**
	 * Inverse of unwrap: each primitive becomes its wrapper, and other types come back unchanged,
	 * so callers may pass either kind.
	 */
	public static Class<?> wrap(Class<?> type) {
		if (char.class.equals(type)) {
			return Character.class;
		}
		if (byte.class.equals(type)) {
			return Byte.class;
		}
		if (short.class.equals(type)) {
			return Short.class;
		}
		if (int.class.equals(type)) {
			return Integer.class;
		}

		if (long.class.equals(type)) {
			return Long.class;
		}
		if (float.class.equals(type)) {
			return Float.class;
		}
		if (double.class.equals(type)) {
			return Double.class;
		}
		if (boolean.class.equals(type)) {
			return Boolean.class;
		}
		return type;
	}

	/**
	 * Converts only a Number value bound for a primitive or Number type; anything else is returned
	 * as given. Narrowing truncates: Integer 300 to byte gives 44, and Double 2.9 to int gives 2.
	 * For a target of char, boolean, Number or another Number subclass such as BigDecimal, the
	 * number comes back unchanged.
	 */
	public static Object autoBox(Object value, Class<?> targetType) {
		if (!Number.class.isAssignableFrom(targetType)
				&& !targetType.isPrimitive()) {
			return value;
		}

		if (!(value instanceof Number)) {
			return value;
		}

		Number number = (Number) value;

		if (byte.class.equals(unwrap(targetType))) {
			return number.byteValue();
		} else if (short.class.equals(unwrap(targetType))) {
			return number.shortValue();
		} else if (int.class.equals(unwrap(targetType))) {
			return number.intValue();
		} else if (long.class.equals(unwrap(targetType))) {
			return number.longValue();
		} else if (float.class.equals(unwrap(targetType))) {
			return number.floatValue();
		} else if (double.class.equals(unwrap(targetType))) {
			return number.doubleValue();
		}
		return number;
	}

	/**
	 * Pairs arguments with parameter types by position; the chosen constructor or method matched
	 * the argument count, so the arrays line up.
	 */
	private static Object[] boxArgs(Object[] args, Class<?>[] paramTypes) {
		Object[] ret = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			ret[i] = autoBox(args[i], paramTypes[i]);
		}
		return ret;
	}

	/**
	 * Mutates and returns the given matchers: each takes its parameter's type as its declared type
	 * and gets its actual value converted by autoBox. paramTypes must be at least as long as the
	 * list.
	 */
	public static List<MetaMatcher> boxMatchers(List<? extends MetaMatcher> matchers, Class<?>[] paramTypes) {
		List<MetaMatcher> ret = new ArrayList<MetaMatcher>();
		for (int i = 0; i < matchers.size(); i++) {
			ret.add(boxMatcher(matchers.get(i), paramTypes[i]));
		}
		return ret;
	}

	private static MetaMatcher boxMatcher(MetaMatcher metaMatcher, Class<?> targetType) {
		metaMatcher.setDeclaredType(targetType);
		metaMatcher.setActualValue(autoBox(metaMatcher.getActualValue(), targetType));
		return metaMatcher;
	}

}

/*
 * Runs a small scripting language for unit-test setup. Each non-blank line of the given files is
 * parsed by ScenarioParser into a Statement and run at once by the ScenarioInterpretation
 * constructor. A name resolves first in the shared variable map, then in the context object's
 * fields, and otherwise as a class name for a static call. Assignments write into the map and also
 * into a same-named context field. When statements turn their arguments into matchers and hand
 * them, with a result or a throwable, to ReflectionUtil for stubbing.
 */
package xgi.ut.dsl.interpreters.ext

import java.io.File
import java.lang.reflect.InvocationTargetException

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.io.Source
import scala.util.matching.Regex
import scala.util.parsing.combinator.JavaTokenParsers

import org.mockito.Mockito

import xgi.ut.dsl.utl.ReflectionUtil
import xgi.ut.dsl.utl.matching._

/**
 * Interprets the scenario files in order, one statement a line, all sharing the variables.
 * Any error stops the scenario with a RuntimeException that names the file and line.
 */
class ScenarioInterpretation(context: Any, files: Array[File], vars: java.util.Map[String, Any]) {

	import ScenarioParser._

	/** A view over the map given to the constructor, not a copy. */
	val variables: mutable.Map[String, Any] = vars.asScala

	/**
	 * Empty when there is no context, so names then resolve only through the variable map.
	 */
	private val fields =
		if (context == null) Map.empty[String, java.lang.reflect.Field]
		else ReflectionUtil.getAllFields(context.getClass).asScala

	/**
	 * Used only by any(...), because Class.forName cannot load primitive names; any(int), for
	 * example, yields a matcher for classOf[Int], which is the primitive int class.
	 */
	private val primitives: Map[String, Class[_]] = Map(
		"boolean" -> classOf[Boolean], "char" -> classOf[Char], "byte" -> classOf[Byte], "short" -> classOf[Short],
		"int" -> classOf[Int], "long" -> classOf[Long], "float" -> classOf[Float], "double" -> classOf[Double])

	// All interpretation happens in the constructor, so a statement sees the variables set by
	// earlier lines and by earlier files.
	for (file <- files) {
		val source = Source.fromFile(file, "UTF-8")
		// The whole file is read and the source closed before any statement runs, so a failing
		// statement leaves no file open.
		val lines = try source.getLines.toList finally source.close()
		for ((line, index) <- lines.zipWithIndex if line.trim.nonEmpty) {
			val where = file.getPath + ", line " + (index + 1)
			parseAll(statement, line) match {
				case Success(parsed, _) =>
					try run(parsed) catch {
						case e: Exception => throw new RuntimeException(where + ": " + describe(e), e)
					}
				// After a keyword, "=" or "(", commit turns a failure into an Error, which
				// NoSuccess also matches; the column then points at the missing token.
				case NoSuccess(message, next) =>
					throw new RuntimeException(where + ", column " + next.pos.column + ": " + message)
			}
		}
	}

	/**
	 * Unwraps reflection wrappers down to the thrown exception. A plain RuntimeException, such as
	 * one from fail, gives its bare message; anything else gives toString, which includes the
	 * class name.
	 */
	private def describe(e: Throwable): String = e match {
		case i: InvocationTargetException => describe(i.getTargetException)
		case _ if e.getClass == classOf[RuntimeException] => e.getMessage
		case _ => e.toString
	}

	private def fail(message: String) = throw new RuntimeException(message)

	private def run(statement: Statement): Unit = statement match {
		case Assign(name, expr) =>
			val value = eval(expr)
			vars.put(name, value)
			// The field receives the value converted to its type by autoBox, while the variable
			// keeps the unconverted value.
			fields.get(name).foreach(f => f.set(context, ReflectionUtil.autoBox(value, f.getType)))
		case Evaluate(expr) =>
			eval(expr)
		case When(call, result, throws) =>
			val (target, method, args) = call match {
				case Call(t, m, a) => (eval(t), m, a)
				// A dotted path with arguments, such as a.b.foo(x), splits into target a.b,
				// evaluated as an argument-less path, and method foo.
				case Path(names, Some(a)) if names.size > 1 => (eval(Path(names.init, None)), names.last, a)
				case _ => fail("when needs EXPR.METHOD(MATCHER, ...)")
			}
			val matchers = args.map(toMatcher).asJava
			if (throws) ReflectionUtil.invokeException(target, method, matchers, eval(result).asInstanceOf[Throwable])
			else ReflectionUtil.invokeResult(target, method, matchers, eval(result))
	}

	private def isKnown(name: String) = vars.containsKey(name) || fields.contains(name)

	private def lookup(name: String): Any =
		if (vars.containsKey(name)) vars.get(name)
		else fields.get(name).map(_.get(context)).getOrElse(fail("Unknown name " + name))

	private def evalAll(args: List[Expr]) = args.map(eval).asJava

	private def eval(expr: Expr): Any = expr match {
		case Literal(value) => value
		case Conversion(text, parser) => ReflectionUtil.invokeConversion(text, load(parser))
		case New(typeName, args) => ReflectionUtil.instanciate(load(typeName), evalAll(args))
		case MockOf(typeName) => Mockito.mock(load(typeName))
		case Call(target, method, args) => ReflectionUtil.invoke(eval(target), method, evalAll(args))
		// The order decides the meaning of a path. A single name is a lookup. Two names with
		// arguments on a known head make an instance call. Arguments on an unknown head make a
		// static call on the class named by all names but the last. Any other form fails.
		case Path(List(name), None) => lookup(name)
		case Path(List(name, method), Some(args)) if isKnown(name) => ReflectionUtil.invoke(lookup(name), method, evalAll(args))
		case Path(names, Some(args)) if names.size > 1 && !isKnown(names.head) =>
			ReflectionUtil.invokeStatic(load(names.init.mkString(".")), names.last, evalAll(args))
		case Path(names, _) if isKnown(names.head) => fail(names.mkString(".") + " is no method call")
		case Path(names, _) => fail("Unknown name " + names.head)
		// Matchers only get here outside a when, because toMatcher handles them first inside one.
		case _ => fail("A matcher stands only in the arguments of a when statement")
	}

	private def toMatcher(expr: Expr): MetaMatcher = expr match {
		case AnyOf(typeName) => new MetaAnyMatcher(primitives.getOrElse(typeName, load(typeName)))
		case Matcher("eq", value, _) => new MetaEqMatcher(eval(value))
		case Matcher("same", value, _) => new MetaSameMatcher(eval(value))
		case Matcher("contains", value, _) => new MetaContainsMatcher(eval(value).asInstanceOf[String])
		case Matcher("startsWith", value, _) => new MetaStartsWithMatcher(eval(value))
		case Matcher("endsWith", value, _) => new MetaEndsWithMatcher(eval(value).asInstanceOf[String])
		case Matcher("matches", value, _) => new MetaMatchesMatcher(eval(value))
		// Only refEq reaches this case, since the parser builds Matcher with no other kind.
		case Matcher(_, value, exclusions) => new MetaRefEqMatcher(eval(value), exclusions.asJava)
		// A plain argument matches by equality, so foo(3) in a when acts as foo(eq(3)).
		case _ => new MetaEqMatcher(eval(expr))
	}

	private def load(typeName: String): Class[_] =
		Class.forName(typeName, true, Thread.currentThread.getContextClassLoader)
}

/**
 * The scenario language's grammar. A dotted name is kept whole as a Path, since only the
 * variables and the context tell a call on a variable from a static call. Past a keyword, "=" or
 * "(" the parse is committed, so that an error tells what was expected there.
 */
private object ScenarioParser extends JavaTokenParsers {

	sealed trait Expr
	case class Literal(value: Any) extends Expr
	case class Conversion(text: String, parser: String) extends Expr
	case class New(typeName: String, args: List[Expr]) extends Expr
	case class MockOf(typeName: String) extends Expr
	case class Path(names: List[String], args: Option[List[Expr]]) extends Expr
	case class Call(target: Expr, method: String, args: List[Expr]) extends Expr
	case class AnyOf(typeName: String) extends Expr
	case class Matcher(kind: String, value: Expr, exclusions: List[String]) extends Expr

	sealed trait Statement
	case class Assign(name: String, expr: Expr) extends Statement
	case class Evaluate(expr: Expr) extends Statement
	case class When(call: Expr, result: Expr, throws: Boolean) extends Statement

	/**
	 * The \b keeps a keyword from matching the start of a longer identifier, so "newer" is not
	 * read as "new"; the group makes \b apply to every alternative.
	 */
	private def keyword(words: String): Parser[String] = ("(" + words + ")\\b").r

	/**
	 * The alternatives are tried in order. An identifier not followed by "=" backtracks to a plain
	 * expression.
	 */
	def statement: Parser[Statement] =
		keyword("when") ~> commit(expr ~ keyword("return|throw") ~ expr) ^^ { case c ~ k ~ r => When(c, r, k == "throw") } |
		ident ~ ("=" ~> commit(expr)) ^^ { case n ~ e => Assign(n, e) } |
		expr ^^ Evaluate

	/**
	 * Trailing calls fold left. In a.b(1).c(2), primary takes a.b(1) as a Path, and .c(2) wraps it
	 * in a Call.
	 */
	def expr: Parser[Expr] = primary ~ rep("." ~> ident ~ args) ^^ {
		case p ~ calls => calls.foldLeft(p) { case (target, m ~ a) => Call(target, m, a) }
	}

	/**
	 * The decimal form is tried before L, and L before the plain integer, so "1.5" is not cut at 1
	 * and "5L" does not leave a stray L.
	 */
	def primary: Parser[Expr] =
		text ~ opt(keyword("as") ~> commit(typeName)) ^^ { case t ~ p => p.map(Conversion(t, _)).getOrElse(Literal(t)) } |
		"""-?\d+\.\d+""".r ^^ (d => Literal(d.toDouble)) |
		"""-?\d+L""".r ^^ (l => Literal(l.init.toLong)) |
		"""-?\d+""".r ^^ (i => Literal(i.toInt)) |
		keyword("true|false") ^^ (b => Literal(b.toBoolean)) |
		keyword("null") ^^^ Literal(null) |
		keyword("new") ~> commit(typeName ~ args) ^^ { case t ~ a => New(t, a) } |
		keyword("mock") ~> "(" ~> commit(typeName <~ ")") ^^ MockOf |
		keyword("any") ~> "(" ~> commit(typeName <~ ")") ^^ AnyOf |
		keyword("refEq") ~> "(" ~> commit(expr ~ rep("," ~> text) <~ ")") ^^ { case v ~ x => Matcher("refEq", v, x) } |
		keyword("eq|same|contains|startsWith|endsWith|matches") ~ ("(" ~> commit(expr <~ ")")) ^^ { case k ~ v => Matcher(k, v, Nil) } |
		rep1sep(ident, ".") ~ opt(args) ^^ { case n ~ a => Path(n, a) }

	/**
	 * Past "(" the argument list is committed, so a missing ")" is reported there.
	 */
	def args: Parser[List[Expr]] = "(" ~> commit(repsep(expr, ",") <~ ")")

	def typeName: Parser[String] = rep1sep(ident, ".") ^^ (_.mkString("."))

	/** A double-quoted string with the escapes \" \\ \n \t. */
	def text: Parser[String] = "\"([^\"\\\\]|\\\\[\"\\\\nt])*\"".r ^^ { quoted =>
		"\\\\(.)".r.replaceAllIn(quoted.substring(1, quoted.length - 1), m => Regex.quoteReplacement(m.group(1) match {
			// The quotes are stripped, \n and \t become control characters, and \" and \\ yield
			// the character itself. quoteReplacement stops a backslash result from being read as a
			// group reference.
			case "n" => "\n"
			case "t" => "\t"
			case other => other
		}))
	}
}

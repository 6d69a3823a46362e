package xgi.ut.dsl.junit.annot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the scenario scripts that ScenarioRule runs before the test method's body: scriptFile
 * first, then scripts in order.
 */
@Target(value = { ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Scenario {

	String description() default "";

	String scriptFile() default "";

	String[] scripts() default {};

}

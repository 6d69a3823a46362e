/*
 * Runtime-retained marker for the public static methods that ReflectionUtil.invokeConversion calls
 * with a single String to turn text into a value.
 */
package xgi.ut.dsl.annot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ConversionMethod {

}

/*
 * Runtime-visible marker for fields, carrying required, read-only and hidden flags plus an
 * ordering number that defaults to 1.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ApiParam {

    boolean required() default false;

    boolean readOnly() default false;

    boolean hidden() default false;

    int order() default 1;

}

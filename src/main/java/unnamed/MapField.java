/*
 * Runtime annotation on fields or methods whose name becomes the map key in ParamsBase.toMap
 * instead of the field name.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface MapField {
    String name();
}

/*
 * Marker annotation allowed on parameters, methods and fields, itself annotated with
 * AnnotationTypeTarget.
 */
package obfuscated;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
@AnnotationTypeTarget
public @interface TargetMarker {}

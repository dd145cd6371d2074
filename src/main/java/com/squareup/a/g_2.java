/*
 * Declares a marker annotation with no members, kept at runtime and allowed only on methods.
 */
package com.squareup.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface g_2 {
}

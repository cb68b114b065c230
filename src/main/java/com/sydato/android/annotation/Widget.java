/*
 * Marks types only. With SOURCE retention the compiler discards it, so it cannot be read by
 * reflection at run time.
 */
package com.sydato.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface Widget {
}

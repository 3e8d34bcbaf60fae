/*
 * Read by InjectionUtils.injectViews, which looks up a view for each marked field.
 */
package com.miritix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field filled with the view found by id: value() when set, else the id named name(), else the id
 * named like the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {

	/**
	 * -1 means unset, so the name lookup is used.
	 */
	int value() default -1;

	String name() default "";
}

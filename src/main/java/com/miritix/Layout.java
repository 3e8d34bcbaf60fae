/*
 * Read by InjectionUtils.getLayoutId; InjectionUtils.getAnnotation also finds it on a base class.
 */
package com.miritix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Layout of an activity or fragment: a layout id, or else a layout resource name.
 * See InjectionUtils.getLayoutId.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {

	/**
	 * -1 means unset, so name() is used instead.
	 */
	int value() default -1;

	String name() default "";
}

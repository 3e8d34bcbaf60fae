/*
 * Field injection by reflection. The public entry points pick a ViewFinder for an activity, a
 * fragment root or a custom view and hand it to injectViews. injectViews walks the class
 * hierarchy, resolves each annotated field's id and assigns the view through set. Services come
 * from a ServiceContainer, keyed by the field's type.
 */
package com.miritix;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.miritix.app.App;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * Fills annotated fields by reflection: @InjectView from the view tree, @InjectService from a
 * ServiceContainer. Fields of the class and its superclasses are filled; framework classes
 * (android.*) are not searched.
 */
public class InjectionUtils {

	/**
	 * Sets every @InjectService field of target, up to (not including) stopAt, to the service
	 * registered for the field's type.
	 */
	public static void injectServices(Object target, ServiceContainer container, Class<?> stopAt) {
		// stopAt and its superclasses are skipped; a null stopAt climbs all the way to Object.
		for (Class<?> c = target.getClass(); c != null && c != stopAt; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(InjectService.class))
					set(target, f, container.getService(f.getType()));
			}
		}
	}

	/**
	 * The annotation on cls or on the nearest superclass that has it, searching up to (not
	 * including) stopAt; null when none has it.
	 */
	public static <A extends Annotation> A getAnnotation(Class<?> cls, Class<A> annotation, Class<?> stopAt) {
		// The explicit climb finds a Layout on a base class, since Layout is not marked
		// @Inherited.
		for (Class<?> c = cls; c != null && c != stopAt; c = c.getSuperclass()) {
			A a = c.getAnnotation(annotation);
			if (a != null)
				return a;
		}
		return null;
	}

	/**
	 * value() when set, else the layout resource named name().
	 */
	public static int getLayoutId(Layout layout) {
		// Example: @Layout(name = "main") resolves the layout resource called main; an explicit
		// value takes precedence over name.
		return layout.value() != -1 ? layout.value() : App.resByName("layout", layout.name());
	}

	public static void injectActivity(final Activity activity) {
		injectViews(activity, new ViewFinder() {
			@Override
			public View find(int id) {
				return activity.findViewById(id);
			}
		});
	}

	/**
	 * root must be the fragment's inflated view, since views are looked up under it.
	 */
	public static void injectFragment(Fragment fragment, final View root) {
		injectViews(fragment, new ViewFinder() {
			@Override
			public View find(int id) {
				return root.findViewById(id);
			}
		});
	}

	/**
	 * Injects a custom view's fields from its own children.
	 */
	public static void injectView(final View view) {
		injectViews(view, new ViewFinder() {
			@Override
			public View find(int id) {
				return view.findViewById(id);
			}
		});
	}

	private interface ViewFinder {
		View find(int id);
	}

	/**
	 * Each @InjectView field gets the view with id value(), else the id named name(), else the id
	 * named like the field. An id that is not found leaves the field null.
	 */
	private static void injectViews(Object target, ViewFinder finder) {
		// Stops at the first framework class, so the fields of an Activity subclass and of app
		// base classes are filled, but Activity itself is never scanned.
		for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				InjectView anno = f.getAnnotation(InjectView.class);
				if (anno == null)
					continue;
				int id = anno.value();
				if (id == -1) {
					String name = StringUtils.isNotEmpty(anno.name()) ? anno.name() : f.getName();
					id = App.resByName("id", name);
					// An id of 0 counts as not found: the miss is logged and the field is set to
					// null.
					if (id == 0)
						App.log().warn(target, "no view id named %s for field %s", name, f.getName());
				}
				set(target, f, id != 0 ? finder.find(id) : null);
			}
		}
	}

	private static void set(Object target, Field f, Object value) {
		// Lets private fields be set.
		f.setAccessible(true);
		try {
			f.set(target, value);
		} catch (IllegalAccessException e) {
			// Wrapped as unchecked, so callers of injection need not handle it.
			throw new RuntimeException(e);
		}
	}
}

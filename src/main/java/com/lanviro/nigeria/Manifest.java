/*
 * Holds the app's custom cloud-messaging permission name as a constant.
 */
package com.lanviro.nigeria;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE="com.lanviro.nigeria.permission.C2D_MESSAGE";
	}
}

/*
 * Declares the permission name the app uses to receive push messages.
 */
package com.evverex.she.topcars;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.evverex.she.topcars.permission.C2D_MESSAGE";
	}
}

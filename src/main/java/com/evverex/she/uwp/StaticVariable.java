/*
 * Holds a process-wide ConfigurationPreferences reference in a static field.
 */
package com.evverex.she.uwp;

public class StaticVariable {	
	public static ConfigurationPreferences configuration;
}

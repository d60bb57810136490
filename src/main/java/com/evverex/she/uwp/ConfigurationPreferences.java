/*
 * Wraps the private "Conf" preferences file with typed getters and setters, and exposes the first
 * instance ever built as a process-wide shared object through StaticVariable.configuration.
 * Callers construct one with a Context before calling getMe, which returns null until then. Every
 * setter commits synchronously, so the value is written when the call returns.
 */
package com.evverex.she.uwp;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigurationPreferences
{
	SharedPreferences preferences;
	
	
	public ConfigurationPreferences( Context ctx )
	{
		// Later instances still open the same file, but they never replace the shared one.
		if( StaticVariable.configuration == null )
			StaticVariable.configuration = this;
		preferences = ctx.getSharedPreferences("Conf", Context.MODE_PRIVATE );
		
	}
	
	/** Returns the shared instance */
	public static ConfigurationPreferences getMe()
	{
		return StaticVariable.configuration;
	}
	
	/** Generic methods */
	public boolean getGenericBooleanPreferences( String preferenceKey  )
	{
		return preferences.getBoolean( preferenceKey, false);
	}
	public void setGenericBooleanPreferences( String preferenceKey, boolean value )
	{
		SharedPreferences.Editor preferences_editor = preferences.edit();
		preferences_editor.putBoolean( preferenceKey , value );
		preferences_editor.commit();
	}
	
	public int getGenericIntPreferences( String preferenceKey  )
	{
		// An absent int key reads as 2, while absent booleans read as false and absent strings as
		// null.
		return preferences.getInt( preferenceKey, 2);
	}
	public void setGenericIntPreferences( String preferenceKey, int value )
	{
		SharedPreferences.Editor preferences_editor = preferences.edit();
		preferences_editor.putInt( preferenceKey , value );
		preferences_editor.commit();
	}
	
	
	
	public String getGenericStringPreferences( String preferenceKey  )
	{
		return preferences.getString( preferenceKey, null);
	}
	public void setGenericStringPreferences( String preferenceKey, String value )
	{
		SharedPreferences.Editor preferences_editor = preferences.edit();
		preferences_editor.putString( preferenceKey , value );
		preferences_editor.commit();
	}
	
	
	/** Items methods */
	public String getUniqueIdentifier( String key )
	{
		// Shares one key space with the generic string methods, so the same key reaches the same
		// stored value through either pair.
		return preferences.getString( key, null);
	}
	public void setUniqueIdentifier( String key, String UniqueIdentifier )
	{
		SharedPreferences.Editor preferences_editor = preferences.edit();
		preferences_editor.putString( key , UniqueIdentifier );
		preferences_editor.commit();
	}
}
